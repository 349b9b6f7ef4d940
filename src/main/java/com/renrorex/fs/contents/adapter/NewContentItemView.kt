/*
 * Binds one content entry into a card showing its title, cover, duration, lock and free badges,
 * plus either the two play buttons or a buy button depending on canPlay. Setting data fills every
 * view and collapses the text. Tapping the card toggles the text between the description and the
 * subtitle. Button taps become ACTION_BUTTON codes, which are passed with the current data to
 * actionClickListener.
 */
package com.renrorex.fs.contents.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.cardview.widget.CardView
import com.renrorex.fs.R
import com.renrorex.fs.contents.presenter.ContentListModel
import com.renrorex.fs.main.loadImage
import kotlinx.android.synthetic.main.view_new_list_item.view.*

class NewContentItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        CardView(context, attrs, defStyleAttr) {

    // Whether the body text shows the description (true) or the subtitle (false); it is reset to
    // false each time data is set.
    private var isExpand: Boolean = false

    init {
        useCompatPadding = true
        radius = resources.getDimension(R.dimen.content_list_card_radius)
        setCardBackgroundColor(resources.getColor(R.color.content_list_card_color))
        LayoutInflater.from(context).inflate(R.layout.view_new_list_item, this)
        changeButton(false)
        // One shared listener maps the clicked view's id to an action code; any other id yields 0.
        // The data is read at click time, so it is null if no data has been set yet.
        val listener = View.OnClickListener {
            actionClickListener?.invoke(when (it.id) {
                R.id.button_play_video -> ACTION_BUTTON_VIDEO
                R.id.button_play_audio -> ACTION_BUTTON_AUDIO
                R.id.button_buy -> ACTION_BUTTON_BUY
                else -> 0
            }, data)
        }
        button_play_video.setOnClickListener(listener)
        button_play_audio.setOnClickListener(listener)
        button_buy.setOnClickListener(listener)
        setOnClickListener {
            setExpand(!isExpand)
        }
    }

    private fun setExpand(boolean: Boolean) {
        isExpand = boolean
        item_down_state_complete_content.text = if (isExpand) {
            data?.descr
        } else {
            data?.subTitle
        }
    }

    private fun changeButton(buy: Boolean) {
        button_play_audio.visibility = if (buy) View.GONE else View.VISIBLE
        button_play_video.visibility = button_play_audio.visibility
        button_buy.visibility = if (buy) View.VISIBLE else View.GONE
    }

    // Setting null stores it but leaves the views showing the previous entry.
    var data: ContentListModel.ContentModel? = null
        set(value) {
            field = value
            value?.let {
                setExpand(false)
                lock_icon.visibility = if (!it.canPlay) View.VISIBLE else View.GONE
                item_down_state_complete_title.text = it.title
                item_down_state_complete_content.text = it.subTitle
                time_text.visibility = if (it.voiceTime.isNullOrEmpty()) View.GONE else View.VISIBLE
                time_text.text = it.voiceTime ?: ""
                cover.loadImage(it.showImg)
                // When canPlay is false, both play buttons are hidden and only buy shows,
                // alongside the lock icon set above.
                button_play_video.visibility = if (it.canPlay) View.VISIBLE else View.GONE
                button_play_audio.visibility = if (it.canPlay) View.VISIBLE else View.GONE
                button_buy.visibility = if (it.canPlay) View.GONE else View.VISIBLE
                tv_free.visibility = if (!it.free) View.GONE else View.VISIBLE
            }
        }

    // Receives a companion action code plus the bound entry; while it is null, button taps do
    // nothing.
    var actionClickListener: ((Int, ContentListModel.ContentModel?) -> Unit)? = null

    companion object {
        const val ACTION_BUTTON_VIDEO = 1
        const val ACTION_BUTTON_AUDIO = 2
        const val ACTION_BUTTON_BUY = 3
    }
}
