/*
 * Base RecyclerView adapter that holds profile items and reports each item's exposure once. While
 * attached to a RecyclerView it registers an observer for full data-set changes, so setData ends
 * in exposure() for the new list. resetExposure() lets the same items be reported again on the
 * next pass.
 */
package com.taptap.sdk.profile.support.internal.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.profile.support.internal.adapter.items.UserProfileItem

abstract class CustomAdapter<DATA : UserProfileItem, VH : CustomViewHolder> : RecyclerView.Adapter<VH>() {

    protected val dataList: MutableList<DATA> = arrayListOf()

    /**
     * Exposure history survives setData. After setData([A, B]) then setData([B, C]), only C's
     * onExposure runs.
     */
    private val exposedList = mutableListOf<DATA>()

    private var bindingRecyclerView: RecyclerView? = null

    fun exposure() {
        dataList.forEach {
            // contains uses equals, so an item equal to one already reported is skipped. Every
            // item in the list is checked, whether it is on screen or not.
            if (!exposedList.contains(it)) {
                it.onExposure()
                exposedList.add(it)
            }
        }
    }

    fun resetExposure() {
        exposedList.clear()
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    abstract override fun getItemViewType(position: Int): Int

    abstract override fun onBindViewHolder(holder: VH, position: Int)

    abstract override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        bindingRecyclerView = recyclerView
        // The observer only reacts while attached. It overrides only onChanged, so range
        // notifications such as notifyItemInserted do not trigger exposure.
        registerAdapterDataObserver(dataSetObserver)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        bindingRecyclerView = null
        unregisterAdapterDataObserver(dataSetObserver)
    }

    fun setData(data: List<DATA>) {
        dataList.clear()
        dataList.addAll(data)
        notifyDataSetChanged()
    }

    // Reports exposure of newly shown items whenever the data set changes
    private val dataSetObserver : RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            exposure()
        }
    }
}
