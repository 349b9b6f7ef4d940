/*
 * Callback contract through which the presenter delivers one page of items, possibly null.
 */
package com.renrorex.fs.contents.presenter

import com.renrorex.fs.main.presenter.BaseView

interface ContentListView : BaseView {

    fun onContentList(data: MutableList<ContentListModel.ContentModel>?)
}
