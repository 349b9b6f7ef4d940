/*
 * Shows a paged list of content for the current home type in a RecyclerView with pull-to-refresh
 * and load-more. Pages are fetched through ContentListPresenter and delivered back to
 * onContentList. mPageNo and typeIndex are shared state: refresh, type change, payment, user
 * change and network return reset the page to 0, and a full page advances it. Listeners are
 * registered on two event buses in onInit and removed in onDestroyView. Page 0 results replace
 * contentData and later pages append to it, and the adapter holds that same list, so it is
 * notified after each change.
 */
package com.renrorex.fs.contents

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.renrorex.fs.R
import com.renrorex.fs.contents.adapter.NewContentAdapter
import com.renrorex.fs.contents.presenter.ContentListModel
import com.renrorex.fs.contents.presenter.ContentListPresenter
import com.renrorex.fs.contents.presenter.ContentListView
import com.renrorex.fs.event.ChangeUserInfoEvent
import com.renrorex.fs.event.NetWorkStatusChangeEvent
import com.renrorex.fs.event.PayEvent
import com.renrorex.fs.event.UpdateHoneTypeEvent
import com.renrorex.fs.main.App
import com.renrorex.fs.main.NavigationFragment
import com.renrorex.fs.main.lazyFast
import com.renrorex.fs.main.toast
import com.renrorex.fs.main.presenter.isSuccess
import com.renrorex.fs.widget.refreshlayout.EasyRefreshLayout
import com.renrorex.fs.widget.refreshlayout.LoadModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @desc 新内容
 */
class ContentListFragment : NavigationFragment(), ContentListView {

    override var layoutId: Int = R.layout.frg_content_list

    private val presenter by lazyFast { ContentListPresenter(this, this) }
    /**
     * Next page to request. It only advances in onContentList when a full page arrives.
     */
    internal var mPageNo = 0

    private var typeIndex = App.HOME_INDEX

    /**
     * Backing list shared with the adapter, so it is changed in place and never reassigned.
     */
    private val contentData = ArrayList<ContentListModel.ContentModel>()
    val adapter by lazyFast {
        // activity!! throws if the adapter is first touched while the fragment has no activity.
        NewContentAdapter(contentData, null, activity!!)
    }

    override fun onComplete() {
        super.onComplete()
    }

    override fun onError(error: Throwable) {
        super.onError(error)
    }

    override fun onLoading() {
        super.onLoading()
    }

    override fun onMessage(@StringRes res: Int, code: Int) {
        super.onMessage(res, code)
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        super.onInit(view, savedInstanceState)
        EventBus.getDefault().register(this)
        // A home type change empties the list at once and restarts paging from page 0 for the new
        // type. registerInBus ties this subscription to the fragment so Bus.unregister can remove
        // it.
        Bus.observe<UpdateHoneTypeEvent>().subscribe { event ->
            contentData.clear()
            adapter.notifyDataSetChanged()
            typeIndex = event.typeIndex
            mPageNo = 0
            presenter.getList(typeIndex, mPageNo)
        }.registerInBus(this)

        // Initial load of page 0 for the default home type.
        presenter.getList(typeIndex, mPageNo)
        view.findViewById<RecyclerView>(R.id.recyclerview_new).adapter = adapter

        requireView().findViewById<EasyRefreshLayout>(R.id.easyrefreshlayout).setLoadMoreModel(LoadModel.COMMON_MODEL)

        requireView().findViewById<EasyRefreshLayout>(R.id.easyrefreshlayout).addEasyEvent(
                object : EasyRefreshLayout.EasyEvent {

                    override fun onRefreshing() {
                        mPageNo = 0
                        presenter.getList(typeIndex, mPageNo)
                    }

                    override fun onLoadMore() {
                        // Requests mPageNo as the last onContentList left it, which already points
                        // at the next page.
                        presenter.getList(typeIndex, mPageNo)
                    }
                })
    }

    override fun onDestroyView() {
        // Unregisters from both buses to match the registrations in onInit, so events no longer
        // reach this fragment once its view is gone.
        EventBus.getDefault().unregister(this)
        Bus.unregister(this)
        super.onDestroyView()
    }

    /**
     * Swaps the arrow icon and does nothing when the view or the arrow is missing.
     */
    fun expanded(full: Boolean) {
        view?.findViewById<ImageView>(R.id.arrow_down)?.let {
            it.setImageResource(if (full) R.drawable.ic_scroll_down else R.drawable.ic_scroll_up)
        }
    }

    override fun onContentList(data: MutableList<ContentListModel.ContentModel>?) {
        view?.findViewById<LinearLayout>(R.id.ll_no_network)?.run {
            isVisible = false
        }
        // Page 0 means a fresh load, so old items are replaced rather than appended.
        if (mPageNo == 0) {
            contentData.clear()
        }
        requireView().findViewById<EasyRefreshLayout>(R.id.easyrefreshlayout).loadMoreComplete()
        requireView().findViewById<EasyRefreshLayout>(R.id.easyrefreshlayout).refreshComplete()
        // Fewer than 10 items marks the last page. For example, 7 items turn load-more off and
        // leave mPageNo unchanged, while 10 items keep it on and move mPageNo from 0 to 1. data!!
        // throws if the presenter passes null.
        if (data!!.size < 10) {
            requireView().findViewById<EasyRefreshLayout>(R.id.easyrefreshlayout).setLoadMoreModel(LoadModel.NONE)
            adapter.isNoMore = true
        } else {
            requireView().findViewById<EasyRefreshLayout>(R.id.easyrefreshlayout).setLoadMoreModel(LoadModel.COMMON_MODEL)
            adapter.isNoMore = false
            mPageNo++
        }
        contentData.addAll(data)
        adapter.notifyDataSetChanged()
    }

    //购买
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayEvent(event: PayEvent) {
        // A purchase reloads from page 0, and the reset page makes onContentList replace the list.
        mPageNo = 0
        presenter.getList(typeIndex, mPageNo)
    }

    /**
     * 网络状态发生变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetWorkStatusChangeEvent(event: NetWorkStatusChangeEvent) {
        // With network the list reloads from page 0, and without it the list is emptied. The two
        // lines below then switch between the no-network panel and the list.
        if (App.hasNetWork) {
            mPageNo = 0
            presenter.getList(typeIndex, mPageNo)
        } else {
            contentData.clear()
            adapter.notifyDataSetChanged()
        }

        requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = if (App.hasNetWork) View.GONE else View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerview_new).visibility = if (App.hasNetWork) View.VISIBLE else View.GONE
    }

    /**
     * 切换了用户
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeUserInfoEvent(event: ChangeUserInfoEvent) {
        mPageNo = 0
        presenter.getList(typeIndex, mPageNo)
    }

    /**
     * 提示信息
     */
    override fun onMessage(msg: String, code: Int) {
        super.onMessage(msg, code)
        // Only messages whose code isSuccess rejects are shown as a toast.
        if (!isSuccess(code)) {
            toast(msg)
        }
    }
}
