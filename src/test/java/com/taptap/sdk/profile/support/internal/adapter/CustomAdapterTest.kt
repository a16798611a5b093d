/*
 * Checks the exposure bookkeeping of UserProfileAdapter, using a Row item that records its name
 * when exposed. setData before the adapter is attached to a RecyclerView exposes nothing. While
 * attached, exposure reports each current item once, and resetExposure lets them report again.
 * After detaching, setData exposes nothing more.
 */
package com.taptap.sdk.profile.support.internal.adapter

import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.profile.support.internal.adapter.items.UserProfileItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CustomAdapterTest {
    private data class Row(val name: String, val exposed: MutableList<String>) : UserProfileItem {
        /**
         * Every row uses the header view type, and bind does nothing, because only exposure is
         * observed.
         */
        override val viewType = CustomViewHolder.TYPE_HEADER
        override fun bind(holder: CustomViewHolder) {}
        override fun onExposure() {
            exposed.add(name)
        }
    }

    @Test
    fun exposesEachItemOnceWhileAttachedUntilReset() {
        val exposed = mutableListOf<String>()
        val adapter = UserProfileAdapter()
        adapter.setData(listOf(Row("a", exposed)))
        assertEquals(emptyList<String>(), exposed)

        val list = RecyclerView(RuntimeEnvironment.getApplication()).also { it.adapter = adapter }
        adapter.setData(listOf(Row("a", exposed), Row("b", exposed)))
        adapter.setData(listOf(Row("a", exposed), Row("b", exposed), Row("c", exposed)))
        adapter.exposure()
        // After two refills and an explicit exposure, each of a, b and c appears exactly once, so
        // no item is reported twice.
        assertEquals(listOf("a", "b", "c"), exposed)

        adapter.resetExposure()
        adapter.exposure()
        assertEquals(listOf("a", "b", "c", "a", "b", "c"), exposed)

        list.adapter = null
        adapter.setData(listOf(Row("d", exposed)))
        // With the adapter detached, setting d adds no exposure, and the count stays at 6.
        assertEquals(6, exposed.size)
    }
}
