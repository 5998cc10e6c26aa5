/*
 * Gives the Y level that line fills extend down to. It subtracts the chart's Y span multiplied by
 * the left axis space-bottom value from the chart minimum, and uses that level only when it falls
 * below zero; otherwise it uses zero.
 */
package com.dortario.airqualityapp.generalhome.info.chart;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class FillFormatter implements IFillFormatter {
    @Override
    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {

        float fillMin;
        float chartMaxY = dataProvider.getYChartMax();
        float chartMinY = dataProvider.getYChartMin();

        // For a chart from 0 to 20 with a space-bottom value of 10, this is 200, so the fill
        // reaches -200.
        float triggerHeight = (chartMaxY - chartMinY) * dataProvider.getAxis(YAxis.AxisDependency.LEFT).getSpaceBottom();

        float y = chartMinY - triggerHeight;

        // fill down to the computed position only when it lies below zero, otherwise to the zero line
        if (y < 0.0) {
            fillMin = y;
        } else {
            // A chart whose lowest Y is 50 with no bottom space fills down to 0, not to 50.
            fillMin = 0.0f;
        }

        return fillMin;
    }
}
