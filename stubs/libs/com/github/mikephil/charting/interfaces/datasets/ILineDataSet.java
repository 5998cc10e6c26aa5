// Stand-in for MPAndroidChart 3.0.x (ILineDataSet): what LineData reads from its data sets.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {

    int getEntryCount();

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();
}
