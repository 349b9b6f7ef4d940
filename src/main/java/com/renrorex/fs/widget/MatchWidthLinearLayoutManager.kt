/*
 * LinearLayoutManager whose default params stretch items to full width and wrap their height,
 * instead of wrapping both. These defaults apply to item views that have no params of their own,
 * such as views created in code.
 */
package com.renrorex.fs.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class MatchWidthLinearLayoutManager @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : LinearLayoutManager(context, attrs, defStyleAttr, defStyleRes) {

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
    }
}
