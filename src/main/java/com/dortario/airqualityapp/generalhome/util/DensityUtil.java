/*
 * Converts dp to pixels using the given resources' display metrics; for example, 10 dp becomes 20
 * px at density 2.
 */
package com.dortario.airqualityapp.generalhome.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DensityUtil {

    public static float fromDpToPx(Resources resources, float dp) {
        int unit = TypedValue.COMPLEX_UNIT_DIP;
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return TypedValue.applyDimension(unit, dp, metrics);
    }
}
