package com.quavatec.flashlight.helpers;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Unit conversion for drawing.
 */
public class ImageHelper {

    /**
     * dp to pixels at the screen's density: 5dp is 5px at 160 dpi and 15px at 480 dpi.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}
