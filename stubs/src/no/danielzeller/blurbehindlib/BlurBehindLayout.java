// Stand-in for a blur-behind view library that no registry here serves (a renderer, not rebuilt):
// it covers the view behind it with a plain translucent scrim instead of blurring it.
package no.danielzeller.blurbehindlib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class BlurBehindLayout extends FrameLayout {
    private View viewBehind;

    public BlurBehindLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.argb(160, 0, 0, 0));
    }

    public void setViewBehind(View viewBehind) {
        this.viewBehind = viewBehind;
    }
}
