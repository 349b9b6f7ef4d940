/*
 * Keeps its own copy of the checked-change listener so that setCheckNoEvent can detach it, change
 * the state and attach it again. The box can then change state without a callback; a null listener
 * simply stays null.
 */
package com.renrorex.fs.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * A CheckBox whose state can be set without telling its listener.
 */
public class CheckBoxPro extends AppCompatCheckBox {
    private OnCheckedChangeListener listener;

    public CheckBoxPro(Context context) {
        super(context);
    }

    public CheckBoxPro(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckNoEvent(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }
}
