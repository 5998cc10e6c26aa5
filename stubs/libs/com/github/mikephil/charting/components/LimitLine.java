// Stand-in for MPAndroidChart 3.0.x (LimitLine): a horizontal line at a value, kept by its axis.
package com.github.mikephil.charting.components;

public class LimitLine extends ComponentBase {

    private final float mLimit;

    public LimitLine(float limit) {
        mLimit = limit;
    }
}
