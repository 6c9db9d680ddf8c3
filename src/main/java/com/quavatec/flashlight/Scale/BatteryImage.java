package com.quavatec.flashlight.Scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image of the battery level.
 */
public class BatteryImage extends ImageView {

    public BatteryImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
