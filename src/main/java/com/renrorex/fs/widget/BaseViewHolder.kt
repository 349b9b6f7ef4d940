/*
 * Holder that exposes its root view as the extensions container and routes clicks on chosen child
 * views to one shared listener.
 */
package com.renrorex.fs.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

class BaseViewHolder(val rootView: View, private val onClick: View.OnClickListener) : RecyclerView.ViewHolder(rootView), LayoutContainer {
    override val containerView: View?
        get() = rootView

    fun click(view: View) {
        // The tag lets the shared listener recover which holder, and so which position, was
        // clicked.
        view.tag = this
        view.setOnClickListener(onClick)
    }
}
