/*
 * A bottom-anchored dialog with four share icons that reports the tapped icon's view id through
 * itemClickListener, which stays null until a caller sets it. show() wraps super.show() with
 * window setup and wires the icon listeners each time it runs.
 */
package com.renrorex.fs.contents

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import com.renrorex.fs.R
import com.renrorex.fs.widget.CustomAlertDialog

class ShareDialog(context: Context) : CustomAlertDialog(context, R.style.MatchWidthDialog) {
    override var layoutId: Int = R.layout.view_share_toolbar_dialog
    override var gravity: Int? = Gravity.BOTTOM
    private val viewClick = View.OnClickListener {
        itemClickListener?.invoke(it.id)
    }
    var itemClickListener: ((id: Int) -> Unit)? = null

    override fun withWindow(window: Window) {
        super.withWindow(window)
        // Zero dim leaves the screen behind the dialog undimmed.
        window.setDimAmount(0.0f)
    }

    private fun fullScreenImmersive(view: View) {
        // Stable and fullscreen layout plus fullscreen and sticky immersive flags keep the system
        // bars hidden, and a swipe brings them back only for a moment.
        val uiOptions: Int = View.SYSTEM_UI_FLAG_LAYOUT_STABLE.or(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            .or(View.SYSTEM_UI_FLAG_FULLSCREEN)
            .or(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY))
        view.systemUiVisibility = uiOptions
    }

    override fun show() {
        // The window stays unfocusable while it is shown and the immersive flags are applied, and
        // it becomes focusable again right after.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        super.show()
        fullScreenImmersive(window.decorView)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        // Every icon shares one listener, so callers tell taps apart by the id passed to
        // itemClickListener.
        findViewById<ImageView>(R.id.share_friends).setOnClickListener(viewClick)
        findViewById<ImageView>(R.id.share_wechat).setOnClickListener(viewClick)
        findViewById<ImageView>(R.id.share_weibo).setOnClickListener(viewClick)
        findViewById<ImageView>(R.id.share_qq).setOnClickListener(viewClick)
    }
}
