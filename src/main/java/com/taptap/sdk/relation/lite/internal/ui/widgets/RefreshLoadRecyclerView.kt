/*
 * A vertical list that calls onLoadMore when scrolled to its end and onRefresh on a downward drag
 * while the first item is fully visible. Each trigger sets a busy flag, so its callback fires only
 * once until the owner calls finishLoadMore or finishRefresh. Both actions stay off until
 * setActionEnable turns them on. The scroll and touch code cast the layout manager to
 * LinearLayoutManager.
 */
package com.taptap.sdk.relation.lite.internal.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 分页自定义 RecyclerView
 */
internal class RefreshLoadRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var isLoading = false

    private var isRefreshing = false

    /**
     * Once finishLoadMore passes false, scroll checks stop until a later call passes true.
     */
    private var hasMore = true

    private var isRefreshEnable = false

    private var isLoadMoreEnable = false

    private var lastY = 0f

    var onLoadMore: (() -> Unit)? = null

    var onRefresh: (() -> Unit)? = null

    init {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (hasMore && !isLoading) {
                    val layoutManager = layoutManager as LinearLayoutManager
                    val visibleItemCount = layoutManager.childCount
                    val totalItemCount = layoutManager.itemCount
                    val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

                    // For example, with 5 rows visible starting at position 15 out of 20 items,
                    // 5+15=20 is at least 20, so the next page is requested.
                    if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                        triggerLoadMore()
                    }
                }
            }
        })
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                lastY = e.y
            }

            MotionEvent.ACTION_MOVE -> {
                if (!isRefreshing && canPullToRefresh()) {
                    val moveY = e.y
                    val deltaY = moveY - lastY
                    // lastY is set only on ACTION_DOWN, so deltaY is the total drag since the
                    // finger went down. Returning true consumes the move.
                    if (deltaY > touchSlop && isRefreshEnable) {
                        triggerRefresh()
                        return true
                    }
                }
            }
        }
        return super.onTouchEvent(e)
    }

    private fun canPullToRefresh(): Boolean {
        val layoutManager = layoutManager as LinearLayoutManager
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0
    }

    private fun triggerLoadMore() {
        // If load-more is disabled, isLoading stays false, and every scroll at the end re-enters
        // here.
        if (!isLoading && isLoadMoreEnable) {
            isLoading = true
            onLoadMore?.invoke()
        }
    }

    private fun triggerRefresh() {
        if (!isRefreshing) {
            isRefreshing = true
            onRefresh?.invoke()
        }
    }

    fun finishLoadMore(hasMore: Boolean) {
        isLoading = false
        this.hasMore = hasMore
    }

    fun finishRefresh() {
        isRefreshing = false
    }

    /**
     * Both flags default to false, so calling this with no arguments turns both actions off.
     */
    fun setActionEnable(loadMoreEnable: Boolean = false, refreshEnable: Boolean = false) {
        isLoadMoreEnable = loadMoreEnable
        isRefreshEnable = refreshEnable
    }
}
