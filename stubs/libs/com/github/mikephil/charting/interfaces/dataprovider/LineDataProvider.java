// Stand-in for MPAndroidChart 3.0.x (LineDataProvider): the chart as its fill formatters see it.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;

public interface LineDataProvider {

    float getYChartMax();

    float getYChartMin();

    YAxis getAxis(YAxis.AxisDependency axis);
}
