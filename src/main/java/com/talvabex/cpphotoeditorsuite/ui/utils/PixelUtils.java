package com.talvabex.cpphotoeditorsuite.ui.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Conversions between dp and pixels with the system display density.
 */
public class PixelUtils {

    public static int convrtDpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static float convrtPxToDp(float px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Size of a dimension resource in whole pixels.
     */
    public static int calcHeightByPixel(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }
}
