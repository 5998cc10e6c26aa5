// Stand-in for MPAndroidChart 3.0.x (Utils): text measuring with a Paint.
package com.github.mikephil.charting.utils;

import android.graphics.Paint;
import android.graphics.Rect;

public abstract class Utils {

    public static int calcTextWidth(Paint paint, String demoText) {
        return (int) paint.measureText(demoText);
    }

    public static int calcTextHeight(Paint paint, String demoText) {
        Rect bounds = new Rect();
        paint.getTextBounds(demoText, 0, demoText.length(), bounds);
        return bounds.height();
    }
}
