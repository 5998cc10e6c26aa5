/*
 * Chart marker that shows the touched y value divided by 1000 and rounded to two decimals, using
 * the base marker's layout and label.
 */
package com.dortario.airqualityapp.generalhome.info.chart;

import android.annotation.SuppressLint;
import android.content.Context;

public class NutrientChartDataMarker extends ChartDataMarker {

    public NutrientChartDataMarker(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void setClimateDataLabel(float y) {
        // Scaling by 100 before the round keeps two decimals, so 1500 becomes 1.5.
        tvYLabel.setText(String.valueOf(Math.round(y/1000 * 100.0f)/ 100.0f));
    }
}
