/*
 * Fetches one page of content for a type through the inherited service and passes the items to the
 * view; errors go to the base handler first and are then logged.
 */
package com.renrorex.fs.contents.presenter

import androidx.lifecycle.LifecycleOwner
import com.renrorex.fs.main.ALog
import com.renrorex.fs.main.presenter.MainServicePresenter

/**
 * 内容列表
 */
class ContentListPresenter(owner: LifecycleOwner, private val contentListView: ContentListView)
    : MainServicePresenter(owner, contentListView) {

    override fun getView(): ContentListView {
        return contentListView
    }


    /**
     * 获取节目列表
     */
    fun getList(typeInt: Int, pageNo: Int) {
        apiLaunch {

            // Requests page pageNo with a fixed page size of 10 for the given type, passing 0 as
            // the first argument.
            val result = getService().getContentList(0, pageNo, 10, typeInt).await()
            if (result.success) {
                // Only a successful result reaches the view; a null data or content is passed on
                // as null.
                getView().onContentList(result.data?.content)
            }
            // Runs whether or not the request succeeded.
            ALog.p("result:" + result.data)
        }
    }

    override fun onError(error: Throwable) {
        super.onError(error)
        log(error)
    }
}
