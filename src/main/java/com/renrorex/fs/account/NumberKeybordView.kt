/*
 * Builds, in code, a vertical stack of four rows of equal-width text keys: digits 1 to 9, then a
 * blank key, 0 and the delete key. Each click reports through the single listener, which is read
 * at click time, so it may be set after the view is created.
 */
package com.renrorex.fs.account

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * On-screen keypad for the SMS code: a digit reports (digit, false), the delete key ("", true).
 */
class NumberKeybordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var listener: ((String, Boolean) -> Unit)? = null

    init {
        orientation = VERTICAL
        listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf("", "0", DELETE)).forEach { keys ->
            val row = LinearLayout(context)
            keys.forEach { key ->
                row.addView(TextView(context).apply {
                    text = key
                    textSize = 24f
                    gravity = Gravity.CENTER
                    // This padding is in pixels, not dp.
                    setPadding(0, 24, 0, 24)
                    // The blank key gets no click listener, so tapping it reports nothing.
                    if (key.isNotEmpty()) setOnClickListener {
                        if (key == DELETE) listener?.invoke("", true) else listener?.invoke(key, false)
                    }
                }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            }
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setOnNumberInputListener(l: (String, Boolean) -> Unit) {
        listener = l
    }

    private companion object {
        const val DELETE = "⌫"
    }
}
