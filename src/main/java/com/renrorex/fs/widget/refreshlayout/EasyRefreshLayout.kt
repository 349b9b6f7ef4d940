/*
 * Detects a refresh started by the user by comparing isRefreshing before and after the base class
 * handles a touch or a nested scroll, then tells every registered event. Each RecyclerView added
 * as a child gets a scroll listener that asks for more at the bottom of the list. Only one
 * load-more runs until loadMoreComplete is called, and refreshComplete stops the spinner.
 */
package com.renrorex.fs.widget.refreshlayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Pull down to refresh the list it wraps; reaching the list's end asks for more while the load
 * model allows it.
 */
class EasyRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {

    interface EasyEvent {
        fun onRefreshing()
        fun onLoadMore()
    }

    private var loadModel = LoadModel.COMMON_MODEL
    private var loadingMore = false
    private val events = ArrayList<EasyEvent>()

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // A downward scroll that can go no further means the end of the list was reached.
            if (dy > 0 && !recyclerView.canScrollVertically(1)) loadMore()
        }
    }

    /**
     * A pull released far enough starts refreshing; the events hear it at once.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean = notifyRefresh { super.onTouchEvent(ev) }

    override fun onStopNestedScroll(target: View) = notifyRefresh { super.onStopNestedScroll(target) }

    private fun <T> notifyRefresh(pull: () -> T): T {
        val wasRefreshing = isRefreshing
        val result = pull()
        // Only a false-to-true change notifies, so a refresh started from code with setRefreshing
        // is not reported.
        if (!wasRefreshing && isRefreshing) events.forEach { it.onRefreshing() }
        return result
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        (child as? RecyclerView)?.addOnScrollListener(scrollListener)
    }

    fun setLoadMoreModel(model: LoadModel) {
        loadModel = model
    }

    fun addEasyEvent(event: EasyEvent) {
        events.add(event)
    }

    private fun loadMore() {
        if (loadModel != LoadModel.COMMON_MODEL || loadingMore || isRefreshing) return
        // The flag is set before notifying, so further scrolls during onLoadMore do not trigger it
        // again.
        loadingMore = true
        events.forEach { it.onLoadMore() }
    }

    fun loadMoreComplete() {
        loadingMore = false
    }

    fun refreshComplete() {
        isRefreshing = false
    }
}
