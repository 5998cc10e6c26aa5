// Stand-in for MPAndroidChart 3.0.x (ViewPortHandler): the touch matrix (zoom and pan) of a chart
// whose content fills the whole view, so its offsets are 0.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

public class ViewPortHandler {

    private final Matrix mMatrixTouch = new Matrix();

    public float offsetLeft() {
        return 0f;
    }

    public float offsetTop() {
        return 0f;
    }

    public Matrix getMatrixTouch() {
        return mMatrixTouch;
    }

    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        mMatrixTouch.set(newMatrix);
        if (invalidate) {
            chart.invalidate();
        }
        return newMatrix;
    }
}
