/*
 * A list adapter for content items that adds one footer row after the items and turns item action
 * buttons into navigation. Each NewContentItemView gets actionClickListener when its holder is
 * created and its data when bound. actionClick checks sign-in through Account with the hosting
 * activity. It then opens DownloadPlayerActivity when MediaDataManager finds a record with
 * downState 3, otherwise PlayerActivity or BuyActivity. The activity field starts as the
 * constructor's context and is cleared after an action from a PlayerActivity host, after which
 * every checkSignin returns false.
 */
package com.renrorex.fs.contents.adapter

import android.app.Activity
import android.view.View

import com.renrorex.fs.R
import com.renrorex.fs.account.Account
import com.renrorex.fs.contents.BuyActivity
import com.renrorex.fs.contents.bean.MediaDataManager
import com.renrorex.fs.contents.player.DownloadPlayerActivity
import com.renrorex.fs.contents.player.PlayerActivity
import com.renrorex.fs.contents.presenter.ContentListModel
import com.renrorex.fs.main.ALog
import com.renrorex.fs.widget.BaseAdapter
import com.renrorex.fs.widget.BaseViewHolder

class NewContentAdapter(
    items: List<ContentListModel.ContentModel>?,
    itemClickListener: ((View, Int) -> Unit)?, context: Activity
) : BaseAdapter<ContentListModel.ContentModel>(items, itemClickListener) {
    /**
     * View type returned for the position just past the last item; itemLayout maps it to the
     * footer layout.
     */
    private val BASE_ITEM_TYPE_FOOTER = 20000000
    /**
     * On a non-empty list, true shows the footer and false hides it.
     */
    var isNoMore: Boolean = false

    /**
     * Returns false without an activity, as after an action closed the hosting PlayerActivity;
     * each action passes its own sign-in code.
     */
    private fun checkSignin(code: Int): Boolean {
        if (activity == null) {
            return false
        }
        return Account.checkSignIn(activity!!, code)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // With no items getItemCount is 1, so position 0 is the footer and stays visible whatever
        // isNoMore is; items being null throws here.
        if (items!!.size == 0) {
            holder.rootView.visibility = View.VISIBLE
        } else if (items!!.size > 0 && position == items!!.size) {
            holder.rootView.visibility = if (!isNoMore) View.GONE else View.VISIBLE
        } else {
            onBind(holder, position, items!![position])
        }
    }

    override fun onBind(holder: BaseViewHolder, position: Int, itemData: ContentListModel.ContentModel) {
        (holder.rootView as? NewContentItemView)?.data = itemData
    }

    override fun onCreateViewHolderX(viewHolder: BaseViewHolder, viewType: Int) {
        super.onCreateViewHolderX(viewHolder, viewType)
        // Every holder takes this branch; the safe cast skips the footer, whose root comes from
        // item_foot_layout.
        when (viewHolder) {
            else -> {
                (viewHolder.rootView as? NewContentItemView)?.actionClickListener =
                    { action, data -> actionClick(action, data) }
            }
        }
    }

    /**
     * Last item passed to actionClick, stored even when sign-in fails and nothing opens.
     */
    var currentData: ContentListModel.ContentModel? = null

    fun actionClick(action: Int, data: ContentListModel.ContentModel?) {
        ALog.p("actionClick:$action data:$data")
        currentData = data
        // A PlayerActivity host is finished before any action, but the reference is kept so
        // checkSignin can still use it.
        if (activity is PlayerActivity) {
            activity?.finish()
        }
        when (action) {
            // Action 1 opens a player with mode 1 and action 2 with mode 0; both throw if data or
            // its voice is null.
            1 -> {
                if (checkSignin(1000)) {
                    MediaDataManager.queryMediaDataByAudioUrl(data!!.voice!!, "demo_user").let {
                        when {
                            // downState 3 opens the stored record in DownloadPlayerActivity; a
                            // missing record or any other state falls back to PlayerActivity with
                            // the list item.
                            it != null && it.downState == 3 -> {
                                DownloadPlayerActivity.open(context, it, 1, false)
                            }
                            else -> {
                                PlayerActivity.open(context, data, 1)
                            }
                        }
                    }
                }
            }
            2 -> {
                // Action 2 also closes a DownloadPlayerActivity host, and it calls finish on a
                // PlayerActivity host a second time.
                if (activity is PlayerActivity || activity is DownloadPlayerActivity) {
                    activity?.finish()
                }
                if (checkSignin(1001)) {
                    MediaDataManager.queryMediaDataByAudioUrl(data!!.voice!!, "demo_user").let {
                        when {
                            it != null && it.downState == 3 -> {
                                DownloadPlayerActivity.open(context, it, 0, false)
                            }
                            else -> {
                                PlayerActivity.open(context, data, 0)
                            }
                        }
                    }
                }
            }
            3 -> {
                // Action 3 passes data to BuyActivity without unwrapping it, so a null item is not
                // rejected here.
                if (checkSignin(1002)) {
                    BuyActivity.open(context, data)
                }
            }
        }
        // Dropping the reference makes later checkSignin calls return false, so further actions
        // from this adapter open nothing.
        if (activity is PlayerActivity) {
            activity = null
        }
    }

    /**
     * Hosting activity used for sign-in checks, set once by init from the constructor argument.
     */
    var activity: Activity? = null

    init {
        this.activity = context
    }

    override fun getItemViewType(position: Int): Int {
        // getItemCount adds one row, and the position equal to items.size is that footer.
        return if (items != null && position == items!!.size) {
            BASE_ITEM_TYPE_FOOTER
        } else super.getItemViewType(position)
    }

    override fun itemLayout(viewType: Int): Any {
        // The footer is a layout id, while item rows are built directly as NewContentItemView
        // instances.
        return if (viewType == BASE_ITEM_TYPE_FOOTER) {
            R.layout.item_foot_layout
        } else NewContentItemView(context)
    }

    override fun getItemCount(): Int {
        // Always one more than the item count, for the footer; a null items list throws.
        return items!!.size + 1
    }

    override fun onItemClick(v: View, holder: BaseViewHolder) {
        super.onItemClick(v, holder)
    }
}
