/*
 * Collects share settings by chaining: activity() sets the host, and shareInfo() hands back the
 * inner holder, whose setters return the outer tool so the chain can continue. shareTo turns the
 * held title, description, thumbnail and url into a web-link share. isInstall asks whether a
 * platform's app is present. Without an activity, shareTo does nothing and isInstall returns
 * false.
 */
package com.renrorex.fs.umeng

import android.app.Activity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb

/**
 * Shares the programme page through UMeng: ShareTool().activity(a).shareInfo().title(..)...
 */
class ShareTool {
    private var activity: Activity? = null
    private val info = ShareInfo()

    inner class ShareInfo {
        var title: String? = null
        var description: String? = null
        var thumbUrl: String? = null
        var url: String? = null

        fun title(title: String?): ShareTool {
            this.title = title
            return this@ShareTool
        }
        fun description(description: String?): ShareTool {
            this.description = description
            return this@ShareTool
        }
        fun thumbUrl(thumbUrl: String?): ShareTool {
            this.thumbUrl = thumbUrl
            return this@ShareTool
        }
        fun url(url: String?): ShareTool {
            this.url = url
            return this@ShareTool
        }
    }

    fun activity(activity: Activity) = apply { this.activity = activity }

    /**
     * Ignores its argument and only keeps the chain going.
     */
    fun isWithIconBG(@Suppress("UNUSED_PARAMETER") withIconBG: Boolean) = this

    fun shareInfo() = info

    /**
     * platform: 0 WeChat, 1 QQ, 2 Weibo.
     */
    fun isInstall(platform: Int): Boolean {
        val a = activity ?: return false
        // Any number other than 0 or 1 falls to SINA.
        val media = when (platform) {
            0 -> SHARE_MEDIA.WEIXIN
            1 -> SHARE_MEDIA.QQ
            else -> SHARE_MEDIA.SINA
        }
        return UMShareAPI.get(a).isInstall(a, media)
    }

    /**
     * platform is a SHARE_MEDIA name, e.g. "WEIXIN_CIRCLE".
     */
    fun shareTo(platform: String) {
        val a = activity ?: return
        val web = UMWeb(info.url ?: "").apply {
            title = info.title
            description = info.description
            thumb = info.thumbUrl
        }
        // valueOf throws IllegalArgumentException for a name that is not a SHARE_MEDIA constant.
        ShareAction(a).setPlatform(SHARE_MEDIA.valueOf(platform)).withMedia(web).share()
    }
}
