/*
 * Labels y-axis values in thousands rounded to two decimals, the same scaling the nutrient marker
 * uses.
 */
package com.dortario.airqualityapp.generalhome.info.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class NutrientYAxisFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // For 1234, the value becomes 1.234, then 123.4, rounds to 123, and ends as 1.23.
        value = Math.round(value/1000 * 100.0f)/ 100.0f;
        return String.valueOf(value);
    }

    @Override
    public int getDecimalDigits() {
        return 3;
    }
}
