/*
 * Always draws a grey ring. Unless marked invalid, it adds a white arc clockwise from the top for
 * the progress fraction, plus two pause bars when paused. Each setter changes the state and
 * redraws: setProgress clears pause and invalid, setPause clears invalid, and setInvalide clears
 * pause but keeps the progress.
 */
package com.renrorex.fs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round download progress: an arc while downloading, a pause mark while paused, a grey ring while
 * waiting.
 */
public class XCRoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private double progress;
    private boolean pause;
    private boolean invalide;

    public XCRoundProgressBar(Context context) {
        super(context);
    }

    public XCRoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** fraction from 0 to 1 */
    public void setProgress(double fraction) {
        progress = fraction;
        pause = false;
        invalide = false;
        invalidate();
    }

    /** percent from 0 to 100 */
    public void setPause(boolean pause, int percent) {
        this.pause = pause;
        invalide = false;
        progress = percent / 100.0;
        invalidate();
    }

    public void setInvalide(boolean invalide) {
        this.invalide = invalide;
        pause = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stroke and inset come from the width only: a 120-pixel view gets a stroke of 10 and a
        // ring inset by 10 on each side. A view that is not square draws an oval.
        float stroke = getWidth() / 12f;
        rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // Style is reset on each draw because the pause branch leaves the paint in fill mode.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.GRAY);
        canvas.drawOval(rect, paint);
        if (invalide) return;
        paint.setColor(Color.WHITE);
        // Starting at -90 begins at twelve o'clock, so progress 0.25 sweeps 90 degrees to three
        // o'clock.
        canvas.drawArc(rect, -90, (float) (360 * progress), false, paint);
        if (pause) {
            paint.setStyle(Paint.Style.FILL);
            float cx = getWidth() / 2f, cy = getHeight() / 2f, h = getHeight() / 6f;
            canvas.drawRect(cx - h, cy - h, cx - h / 3, cy + h, paint);
            canvas.drawRect(cx + h / 3, cy - h, cx + h, cy + h, paint);
        }
    }
}
