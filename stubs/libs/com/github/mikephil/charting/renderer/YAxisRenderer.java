// Stand-in for MPAndroidChart 3.0.x (YAxisRenderer): only the paint of the axis labels.
package com.github.mikephil.charting.renderer;

import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;

public class YAxisRenderer {

    private final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public YAxisRenderer(YAxis yAxis) {
        mAxisLabelPaint.setTextSize(yAxis.getTextSize());
        mAxisLabelPaint.setColor(yAxis.getTextColor());
    }

    public Paint getPaintAxisLabels() {
        return mAxisLabelPaint;
    }
}
