/*
 * Classifies each touch, from press to release, as one of four swipe directions and passes it to
 * the listener. The axis that moved more wins, and a tie counts as horizontal. The touch listener
 * returns false, so it never consumes events.
 */
package com.renrorex.fs.home

import android.view.MotionEvent
import android.view.View

/**
 * 滑动手势
 */
class ScrollGesture(view: View, val listener: (scroll: Scroll) -> Unit) {
    /**
     * Holds the press coordinates, not deltas.
     */
    private var dx = 0f
    private var dy = 0f

    init {
        view.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    dx = event.x
                    dy = event.y
                }
                MotionEvent.ACTION_UP -> {
                    if (Math.abs(dy - event.y) > Math.abs(dx - event.x)) {
                        listener.invoke(getScroll(1, dy, event.y))
                    } else {
                        listener.invoke(getScroll(0, dx, event.x))
                    }
                }
            }

            false
        }
    }

    enum class Scroll {
        LEFT_RIGHT, RIGHT_LEFT, TOP_BOTTOM, BOTTOM_TOP
    }

    /**
     * An o of 0 compares x positions and any other value compares y. For example, v 100 and vv 250
     * give LEFT_RIGHT, while equal values give RIGHT_LEFT or BOTTOM_TOP.
     */
    fun getScroll(o: Int, v: Float, vv: Float): Scroll {
        return if (o == 0) {
            if (vv > v) Scroll.LEFT_RIGHT else Scroll.RIGHT_LEFT
        } else {
            if (vv > v) Scroll.TOP_BOTTOM else Scroll.BOTTOM_TOP
        }
    }
}
