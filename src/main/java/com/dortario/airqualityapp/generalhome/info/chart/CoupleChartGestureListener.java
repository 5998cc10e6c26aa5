/*
 * Keeps a group of charts scrolled and zoomed together. It is registered on the source chart, and
 * each gesture callback copies the source's horizontal scale and translation into every visible
 * destination chart, along with the source's first highlight. While a gesture runs, the
 * destination charts are disabled, with touch off and zero drag friction, so they cannot move on
 * their own. At the end of the gesture, touch and enabled state come back but the friction stays
 * at zero.
 */
package com.dortario.airqualityapp.generalhome.info.chart;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

public class CoupleChartGestureListener implements OnChartGestureListener {

    private static final String TAG = "Gesture";
    private Chart srcChart;
    private Chart[] dstCharts;

    /**
     * Instantiates a new Couple chart gesture listener.
     *
     * @param srcChart  the src chart
     * @param dstCharts the dst charts
     */
    public CoupleChartGestureListener(Chart srcChart, Chart[] dstCharts) {
        this.srcChart = srcChart;
        this.dstCharts = dstCharts;
    }

    /**
     * Syncs first so the destinations start from the source's current viewport, then locks them
     * for the duration of the gesture.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        syncCharts();
        // The source keeps its fling deceleration, while the destinations lose their own momentum
        // and only follow the copied matrix.
        srcChart.setDragDecelerationFrictionCoef(0.9f);
        for (Chart dstChart : dstCharts) {
            dstChart.setDragDecelerationFrictionCoef(0f);
            dstChart.setTouchEnabled(false);
            dstChart.setEnabled(false);
        }
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        syncCharts();
        for (Chart dstChart : dstCharts) {
            dstChart.setTouchEnabled(true);
            dstChart.setEnabled(true);
        }
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
        syncCharts();
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        syncCharts();
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        syncCharts();
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        syncCharts();
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        syncCharts();
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        syncCharts();
    }

    /**
     * Only the X scale and X translation are copied, so each destination keeps its own vertical
     * zoom. Charts that are not VISIBLE are skipped and stay out of step until a later gesture
     * runs while they are shown.
     */
    private void syncCharts() {

        float[] mMatrixValues = new float[9];
        float[] dstMatrixValues = new float[9];

        // get src chart translation and scale values
        Matrix srcMatrix = srcChart.getViewPortHandler().getMatrixTouch();
        srcMatrix.getValues(mMatrixValues);
        float srcScaleX = mMatrixValues[Matrix.MSCALE_X];
        float srcTransX = mMatrixValues[Matrix.MTRANS_X];

        // apply them to the chart
        for (Chart dstChart : dstCharts) {
            if (dstChart.getVisibility() == View.VISIBLE) {
                Matrix dstMatrix = dstChart.getViewPortHandler().getMatrixTouch();
                // Starts from the destination's own matrix so that its Y values are kept when the
                // two X entries are overwritten.
                dstMatrix.getValues(dstMatrixValues);
                dstMatrixValues[Matrix.MSCALE_X] = srcScaleX;
                dstMatrixValues[Matrix.MTRANS_X] = srcTransX;
                dstMatrix.setValues(dstMatrixValues);
                // The third argument makes the refresh also redraw the destination chart.
                dstChart.getViewPortHandler().refresh(dstMatrix, dstChart, true);
                // Only the first highlight is mirrored, matched by x value and data set index in
                // the destination's own data.
                if (srcChart.getHighlighted() != null && srcChart.getHighlighted().length > 0) {
                    Highlight srcHighlight = srcChart.getHighlighted()[0];
                    dstChart.highlightValue(srcHighlight.getX(), srcHighlight.getDataSetIndex());
                }
            }
        }
    }
}
