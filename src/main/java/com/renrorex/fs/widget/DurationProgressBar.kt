/*
 * Circular progress view that draws a ring of dots, a progress arc running clockwise from the top
 * and a draggable knob at the arc's end. layout computes the geometry, and onDraw paints it and
 * records the knob center. A drag starts only near that recorded center, and each move becomes a
 * progress value reported to the listener. Moving too far from the knob sends a synthetic cancel
 * that ends the drag.
 */
package com.renrorex.fs.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.renrorex.fs.main.dp
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin

class DurationProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private var radius = 0
    private var padding = 0f
    private val pointPaint: Paint
    private val progressPaint: Paint
    private val progressRect: RectF
    private var pointRadius: Float = dp(2)
    private var progressPointRadius: Float = dp(7)

    private var centerX = 0f
    /**
     * Degrees between neighbouring ring dots, set in layout.
     */
    private var angleStep = 0

    var color: Int = Color.WHITE
        set(value) {
            field = value
            progressPaint.color = value
            pointPaint.color = value
        }
    var maxProgress = 100f

    init {
        progressPaint = Paint().apply {
            color = Color.WHITE
            // Makes the arc as thick as a dot is wide.
            strokeWidth = 2 * pointRadius
            style = Paint.Style.STROKE
            isAntiAlias = true
        }
        pointPaint = Paint().apply {
            color = Color.WHITE
            isAntiAlias = true
        }
        progressRect = RectF()
    }

    var progress: Int = 0
        set(value) {
            // Values outside 0 to maxProgress are dropped without a redraw.
            if (value > maxProgress || value < 0)
                return
            field = value
            invalidate()
        }

    override fun layout(l: Int, t: Int, r: Int, b: Int) {
        super.layout(l, t, r, b)

        // Half the width serves as the radius for both axes.
        radius = (r - l) / 2
        // Leaves room for the knob, whose radius is half this padding, so it stays inside the
        // view.
        padding = progressPointRadius * 2

        progressRect.apply {
            top = padding
            left = padding
            right = r - l - padding
            bottom = b - t - padding
        }

        // Places dots about four dot diameters apart along the circle; for example, radius 100 px
        // and pointRadius 4 px give 628 / 8 / 4 ≈ 19.6 slots, and 360 / 19.6 truncates to an 18°
        // step.
        angleStep = (360 / (2 * PI * radius / (2 * pointRadius) / 4)).toInt()

        val startRadians = 0 * PI / 360 - PI / 2
        // cos(-π/2) is about 0, so centerX ends up equal to radius; moved uses it to tell the left
        // half from the right.
        centerX = radius + (radius - padding) * cos(startRadians).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val cx = radius.toFloat()
        val cy = radius.toFloat()
        val circlePadding = radius - padding

        // Angle 0 is at the right side, since canvas angles grow clockwise from the positive x
        // axis.
        for (i in 0..360 step angleStep) {
            val radians = i * PI / 180
            canvas.drawCircle(cx + circlePadding * cos(radians).toFloat(), cy + circlePadding * sin(radians).toFloat(),
                    pointRadius, pointPaint)
        }

        val max = maxProgress
        // For example, progress 25 with max 100 sweeps 90°, from 270 (the top) to the right side.
        val targetSweep: Float = progress / max * 360
        canvas.drawArc(progressRect, 270f, targetSweep, false, progressPaint)

        // 遮盖滑动圆的边
        if (targetSweep <= 360) {
            // Subtracting 90 puts zero progress at the top, matching the arc's start; these
            // coordinates are kept for the touch hit test.
            val radians = (targetSweep - 90) * PI / 180
            this.cx = radius + (radius - padding) * cos(radians).toFloat()
            this.cy = radius + (radius - padding) * sin(radians).toFloat()
            canvas.drawCircle(this.cx, this.cy, progressPointRadius, pointPaint)
        }

    }

    var slideTouchListener: OnSlideTouchListener? = null
    private var cx: Float = 0f
    private var cy: Float = 0f
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val x = event?.x
        val y = event?.y

        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                down(x, y)
            }
            MotionEvent.ACTION_MOVE -> {
                if (isMove) {
                    moved(x, y)
                }
            }
            MotionEvent.ACTION_UP -> {
                up()
            }
            MotionEvent.ACTION_CANCEL -> {
                up()
            }
        }
        // Consumes every event so the view keeps receiving the rest of the gesture.
        return true
    }

    private var isMove = false

    private fun up() {
        isMove = false
        slideTouchListener?.onUp()
    }

    private fun down(x: Float?, y: Float?) {
        // A drag starts only when the touch lies within 250 px of the knob center on both axes.
        if (x!! < cx - 250 || x > cx + 250 || y!! < cy - 250 || y > cy + 250)
            return
        isMove = true
        slideTouchListener?.onDown()
    }

    fun moved(x: Float?, y: Float?) {
        if (!checkXY(x, y)) {
            // The cancel passes back through onTouchEvent to up, which clears isMove and calls
            // onUp.
            val cancelEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
            dispatchTouchEvent(cancelEvent)
            cancelEvent.recycle()
            return
        }
        // Sine of the touch angle measured from horizontal; a value outside -1..1 means the point
        // is above or below the track, so the move is skipped.
        val value = (y!! - radius) / (radius - padding)
        if (value !in -1f..1F)
            return;

        // asin gives -90..90 degrees, and adding 90 maps the top to 0 and the bottom to 180 on the
        // right half, while the left half is mirrored to 180..360; for example, a touch at center
        // height on the left gives 270, which is progress 75 of 100.
        var radians = (asin(value) / PI * 180 + 90)
        if (x!! < centerX)
            radians = 360 - radians
        // Goes through the progress setter, which redraws and moves the knob.
        progress = (radians / 360F * maxProgress).toInt()
        slideTouchListener?.onMove(progress)
    }

    private fun checkXY(x: Float?, y: Float?): Boolean {
        if (x!! < cx - 250 || x > cx + 250 || y!! < cy - 250 || y > cy + 250)
            return false
        return true
    }

    interface OnSlideTouchListener {
        fun onDown()
        fun onMove(progress: Int)
        fun onUp()
    }

}
