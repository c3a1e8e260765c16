/*
 * Converts dp to pixels with the context's display metrics, rounding for the int form: 3 dp at
 * density 1.5 is 4.5, then 5.
 */
package com.brarotra.sdk.internal.utils;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtils {

    public static int dpToPx(int dp, Context context) {
        return Math.round(dpToPxFloat(dp, context));
    }

    public static float dpToPxFloat(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
