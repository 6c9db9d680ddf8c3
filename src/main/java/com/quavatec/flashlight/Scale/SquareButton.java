package com.quavatec.flashlight.Scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button laid out as a square as wide as it is given.
 */
public class SquareButton extends Button {

    public SquareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
