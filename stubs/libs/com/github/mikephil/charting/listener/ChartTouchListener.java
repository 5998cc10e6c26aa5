// Stand-in for MPAndroidChart 3.0.x (ChartTouchListener): only its gesture type; the stand-in chart
// handles no touches.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    public enum ChartGesture {
        NONE
    }
}
