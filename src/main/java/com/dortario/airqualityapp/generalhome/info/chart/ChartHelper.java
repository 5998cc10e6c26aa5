/*
 * Configures a line chart for time-series readings, with a time-aware X axis and a fixed-width Y
 * axis. Each constructor builds the two formatters and then applies the shared styling. Callers
 * then set Y bounds for a numeric chart type code through setYAxisProperties, draw threshold lines
 * through setLimits or the single-line setters, and load data through changeData, which skips data
 * that matches the current data and then animates. The minLine and maxLine fields are shared
 * between setLimits and the single-line setters, so either one can replace one line without
 * touching the other. The description text is drawn by an override so it can sit at the top-left
 * of the content area.
 */
package com.dortario.airqualityapp.generalhome.info.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;

public class ChartHelper extends LineChart {

    private final String TAG = "ChartHelper";
    /**
     * Used by the X axis and also reached through enableForceMonthFormat, so changes to it affect
     * later label rendering.
     */
    private DynamicAxisFormatter dynamicFormatter;
    /**
     * Keeps every Y label the same width so that stacked charts line up.
     */
    private final IAxisValueFormatter fixedWidthFormatter;
    /**
     * These hold the lines added most recently so that setLimitMinY and setLimitMaxY can remove
     * exactly that line before they add its replacement.
     */
    private LimitLine minLine;
    private LimitLine maxLine;

    public ChartHelper(Context context) {
        super(context);
        dynamicFormatter = new DynamicAxisFormatter(this, Injection.provideAppSettings(getContext()));
        fixedWidthFormatter = new FixedYAxisWidthFormatter();
        setUpTktChart();
    }

    public ChartHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        dynamicFormatter = new DynamicAxisFormatter(this, Injection.provideAppSettings(getContext()));
        fixedWidthFormatter = new FixedYAxisWidthFormatter();
        setUpTktChart();
    }

    public ChartHelper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dynamicFormatter = new DynamicAxisFormatter(this, Injection.provideAppSettings(getContext()));
        fixedWidthFormatter = new FixedYAxisWidthFormatter();
        setUpTktChart();
    }


    /**
     * Passes straight through to the X axis formatter; it only affects the first label when the
     * visible range is between three hours and three days.
     */
    public void enableForceMonthFormat(boolean force) {
        dynamicFormatter.forceMonthFormat(force);
    }

    /**
     * Needs dynamicFormatter and fixedWidthFormatter to be assigned already, so every constructor
     * calls this last.
     */
    private void setUpTktChart() {
        this.setDragEnabled(true);
        this.getLegend().setEnabled(false);
        this.setHighlightPerDragEnabled(false);
        this.setHighlightPerTapEnabled(true);
        this.setDrawMarkers(true);
        this.setMarker(new ChartDataMarker(getContext(), R.layout.chart_marker));

        XAxis xAxis = this.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(dynamicFormatter);
        xAxis.setAxisLineWidth(2f);
        // Only the on/off switch is set here; the granularity step itself is set by
        // DynamicAxisFormatter each time it formats a label.
        xAxis.setGranularityEnabled(true);
        xAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

        this.getAxisRight().setEnabled(false);

        YAxis yAxis = this.getAxisLeft();
        yAxis.setEnabled(true);
        yAxis.setAxisLineWidth(2f);
        yAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        yAxis.setGranularity(1f);
        yAxis.setValueFormatter(fixedWidthFormatter);

        // Measures the pixel width of a fixed sample string in the left axis label paint, so the
        // axis width follows the current label text size.
        float digitSize = this.getRendererLeftYAxis().getPaintAxisLabels().measureText(" <text> ");
        // Converts pixels to dp by dividing by densityDpi/160; for example, 90 px on a 480 dpi
        // screen gives 90 / 3 = 30 dp.
        float convertToDps = digitSize / (this.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        // Setting max and min to the same value fixes the axis width, whatever the label lengths.
        yAxis.setMaxWidth(convertToDps);
        yAxis.setMinWidth(convertToDps);
    }

    /**
     * Replaces the whole Description object, so any earlier position or offsets are dropped.
     */
    public void setTitle(String title) {
        Description description = new Description();
        description.setText(title);
        description.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_light));
        this.setDescription(description);
    }


    /**
     * Reproduces the base drawing steps but computes a different default position; it returns
     * early when there is no description or it is disabled.
     */
    @Override
    protected void drawDescription(Canvas c) {

        if (mDescription == null || !mDescription.isEnabled())
            return;

        // check if custom position is set
        MPPointF position = mDescription.getPosition();

        mDescPaint.setTypeface(mDescription.getTypeface());
        mDescPaint.setTextSize(mDescription.getTextSize());
        mDescPaint.setColor(mDescription.getTextColor());
        mDescPaint.setTextAlign(mDescription.getTextAlign());

        float posX, posY;

        // With no custom position, the anchor is placed one text width to the right of and one
        // text height below the content's top-left corner, plus the description offsets.
        if (position == null) {
            posX = mViewPortHandler.offsetLeft() + mDescription.getXOffset() + Utils.calcTextWidth(mDescPaint, mDescription.getText());
            posY = mViewPortHandler.offsetTop() + mDescription.getYOffset() + Utils.calcTextHeight(mDescPaint, mDescription.getText());
        } else {
            posX = position.x;
            posY = position.y;
        }
        c.drawText(mDescription.getText(), posX, posY, mDescPaint);
    }


    /**
     * chartType has no effect here; the call only reattaches the shared dynamic formatter.
     */
    public void setXAxisProperties(int chartType) {
        XAxis xAxis = this.getXAxis();
        xAxis.setValueFormatter(dynamicFormatter);
    }

    /**
     * Dispatches on a numeric type code; 2 and any other code not listed leave the Y axis
     * unchanged. yValueMin and yValueMax are the data bounds that decide whether fixed limits are
     * kept.
     */
    public void setYAxisProperties(int chartType, float yValueMin, float yValueMax, Temperature.Unit tempUnit, Threshold threshold) {
        YAxis yAxis = this.getAxisLeft();
        switch (chartType) {
            case 1: // temperature
                setTypeTemperatureYAxisProperties(yAxis, yValueMax, yValueMin, tempUnit, threshold);
                break;
            case 4: // voc
                setTypeVocYAxisProperties(yAxis, yValueMax, yValueMin);
                break;
            case 3: // co2
                setTypeCo2YAxisProperties(yAxis, yValueMax, yValueMin);
                break;
            case 0: // relative humidity
                setTypeHumidityYAxisProperties(yAxis, yValueMax, yValueMin);
                break;
            case 5: // thi
                setTypeThiYAxisProperties(yAxis, yValueMax, yValueMin);
                break;
            case 6: // moisture
                setTypeMoistureYAxisProperties(yAxis, yValueMax, yValueMin, threshold);
                break;
            case 7: // nutrient
                setTypeNutrientYAxisProperties(yAxis, yValueMax, yValueMin, threshold);
                break;
            case 8: // lux
                setTypeLuxYAxisProperties(yAxis, yValueMax, yValueMin, threshold);
                break;
            default:
                break;
        }
    }

    /**
     * Centres the data in a window at least 30 units wide, with a margin of at least 5 on each
     * side.
     */
    private void setTypeThiYAxisProperties(YAxis yAxis, float yValueMax, float yValueMin) {
        yAxis.setLabelCount(3);
        float yAxisMin = 5;
        float yAxisRange = 30;
        float yValueRange = yValueMax - yValueMin;
        // For data from 20 to 26 the range is 6, so the margin is 12 and the axis runs 8 to 38.
        // For data from 0 to 40 the margin would be -5, so it is raised to 5, giving -5 to 45.
        float additionalRange = (yAxisRange - yValueRange) / 2;
        if (additionalRange < yAxisMin) {
            additionalRange = yAxisMin;
        }
        float newMax = yValueMax + additionalRange;
        float newMin = yValueMin - additionalRange;
        yAxis.setAxisMaximum(newMax);
        yAxis.setAxisMinimum(newMin);

    }

    /**
     * Uses fixed 0 to 100 bounds unless the data passes one of them; that bound then returns to
     * automatic scaling with 20 percent space. The VOC, CO2, moisture, nutrient and lux helpers
     * follow the same pattern with their own bounds.
     */
    private void setTypeHumidityYAxisProperties(YAxis yAxis, float yValueMax, float yValueMin) {
        float humidityMax = 100;
        float humidityMin = 0;
        yAxis.setAxisMaximum(humidityMax);
        yAxis.setAxisMinimum(humidityMin);
        if (yValueMax > humidityMax) {
            yAxis.resetAxisMaximum();
            yAxis.setSpaceTop(20);
        }
        if (yValueMin < humidityMin) {
            yAxis.resetAxisMinimum();
            yAxis.setSpaceBottom(20);
        }
    }

    /**
     * threshold must not be null here because both of its bounds are read. The axis runs from 10
     * to 40 in Celsius, or those values converted to Fahrenheit, and is widened so that the
     * threshold fits.
     */
    private void setTypeTemperatureYAxisProperties(YAxis yAxis, float yValueMax, float yValueMin, Temperature.Unit tempUnit, Threshold threshold) {
        yAxis.setAxisMaximum(getTemperatureMax(tempUnit) + computeAdditionalAxisMaximum(threshold.getMax(), tempUnit));
        yAxis.setAxisMinimum(getTemperatureMin(tempUnit) - computeAdditionalAxisMinimum(threshold.getMin(), tempUnit));
        // These checks compare the data with the base bounds, not the widened ones. So Celsius
        // data at 42 switches the top of the axis to automatic scaling even when a threshold max
        // of 45 had widened it.
        if (yValueMax > getTemperatureMax(tempUnit)) {
            yAxis.resetAxisMaximum();
            yAxis.setSpaceTop(20);
        }
        if (yValueMin < getTemperatureMin(tempUnit)) {
            yAxis.resetAxisMinimum();
            yAxis.setSpaceBottom(20);
        }
    }

    private void setTypeVocYAxisProperties(YAxis yAxis, float yValueMax, float yValueMin) {
        float vocMax = 80;
        float vocMin = 0;
        yAxis.setAxisMaximum(vocMax);
        yAxis.setAxisMinimum(vocMin);
        if (yValueMax > vocMax) {
            yAxis.resetAxisMaximum();
            yAxis.setSpaceTop(20);
        }
        if (yValueMin < vocMin) {
            yAxis.resetAxisMinimum();
            yAxis.setSpaceBottom(20);
        }
    }

    private void setTypeCo2YAxisProperties(YAxis yAxis, float yValueMax, float yValueMin) {
        float co2Max = 3000;
        float co2Min = 100;
        yAxis.setAxisMaximum(co2Max);
        yAxis.setAxisMinimum(co2Min);
        if (yValueMax > co2Max) {
            yAxis.resetAxisMaximum();
            yAxis.setSpaceTop(20);
        }
        if (yValueMin < co2Min) {
            yAxis.resetAxisMinimum();
            yAxis.setSpaceBottom(20);
        }
    }

    private void setTypeMoistureYAxisProperties(YAxis yAxis, float yValueMax, float yValueMin, Threshold threshold) {
        float moistureMax = 70;
        float moistureMin = 0;
        yAxis.setAxisMaximum(moistureMax);
        yAxis.setAxisMinimum(moistureMin);
        if (yValueMax > moistureMax) {
            yAxis.resetAxisMaximum();
            yAxis.setSpaceTop(20);
        }
        if (yValueMin < moistureMin) {
            yAxis.resetAxisMinimum();
            yAxis.setSpaceBottom(20);
        }
    }

    private void setTypeNutrientYAxisProperties(YAxis yAxis, float yValueMax, float yValueMin, Threshold threshold) {
        // The nutrient marker and formatter stay in place after this call, because only the
        // constructors install the default ones.
        setMarker(new NutrientChartDataMarker(getContext(), R.layout.chart_marker));
        yAxis.setValueFormatter(new NutrientYAxisFormatter());
        float nutrientMax = 10000;
        float nutrientMin = 0;
        yAxis.setAxisMaximum(nutrientMax);
        yAxis.setAxisMinimum(nutrientMin);
        if (yValueMax > nutrientMax) {
            yAxis.resetAxisMaximum();
            yAxis.setSpaceTop(20);
        }
        if (yValueMin < nutrientMin) {
            yAxis.resetAxisMinimum();
            yAxis.setSpaceBottom(20);
        }
    }

    private void setTypeLuxYAxisProperties(YAxis yAxis, float yValueMax, float yValueMin, Threshold threshold) {
        float luxMax = 65535;
        float luxMin = 0;
        yAxis.setAxisMaximum(luxMax);
        yAxis.setAxisMinimum(luxMin);
        if (yValueMax > luxMax) {
            yAxis.resetAxisMaximum();
            yAxis.setSpaceTop(20);
        }
        if (yValueMin < luxMin) {
            yAxis.resetAxisMinimum();
            yAxis.setSpaceBottom(20);
        }
    }

    /**
     * Extra room above the base maximum for a threshold max over 40 (Celsius) or the converted
     * base maximum (Fahrenheit). A Celsius max of 45 returns 5; 40 or below returns 0.
     */
    private int computeAdditionalAxisMaximum(int max, Temperature.Unit tempUnit) {
        int axisRangeMax;
        if (tempUnit.equals(Temperature.Unit.FAHRENHEIT)) {
            axisRangeMax = getTemperatureMax(tempUnit);
        } else {
            axisRangeMax = 40;
        }
        if (max > axisRangeMax) {
            return max - axisRangeMax;
        }
        return 0;
    }

    /**
     * Works like computeAdditionalAxisMinimum's counterpart for the top: in Celsius, a threshold
     * min of 5 is 5 below the floor of 10, so the result is 5 and the axis starts at 10 - 5 = 5.
     * In Fahrenheit the floor is 50.
     */
    private int computeAdditionalAxisMinimum(int min, Temperature.Unit tempUnit) {
        int axisRangeMin;
        if (tempUnit.equals(Temperature.Unit.FAHRENHEIT)) {
            axisRangeMin = 50;
        } else {
            axisRangeMin = 10;
        }
        if (min < axisRangeMin) {
            return axisRangeMin - min;
        }
        return 0;
    }

    /**
     * Rounds to an int because the axis arithmetic in computeAdditionalAxisMaximum and the callers
     * is done in whole units.
     */
    private int getTemperatureMax(Temperature.Unit tempUnit) {
        float tempMax;
        if (tempUnit.equals(Temperature.Unit.CELSIUS)) {
            tempMax = 40;
        } else {
            tempMax = Temperature.toFahrenheit(40);
        }
        return Math.round(tempMax);
    }

    private int getTemperatureMin(Temperature.Unit tempUnit) {
        float tempMin;
        if (tempUnit.equals(Temperature.Unit.CELSIUS)) {
            tempMin = 10;
        } else {
            tempMin = Temperature.toFahrenheit(10);
        }
        return Math.round(tempMin);
    }


    /**
     * data must not be null because its bounds are read before any check.
     */
    public void changeData(LineData data) {
        LineData oldData = this.getLineData();
        // Data with the same X and Y range, entry count and data set count counts as unchanged and
        // is skipped. data must not be null.
        if (oldData != null && oldData.getXMin() == data.getXMin() && oldData.getXMax() == data.getXMax() && oldData.getYMin() == data.getYMin() && oldData.getYMax() == data.getYMax() && oldData.getEntryCount() == data.getEntryCount() && oldData.getDataSetCount() == data.getDataSetCount()) {
            return;
        }
        // Resets zoom and pan so that new data does not open inside the previous viewport.
        this.fitScreen();
        this.setData(data);
        int dataSize = data.getEntryCount();
        // Sets of fewer than 30 entries grow upward in 500 ms; for example, 29 entries use
        // animateY while 30 use a 1000 ms linear sweep from left to right.
        if (dataSize < 30) {
            this.animateY(500);
        } else {
            this.animateX(1000, Easing.EasingOption.Linear);
        }

    }

    /**
     * Removes every limit line first; a null threshold therefore leaves the axis with none, and
     * the fields keep the old line objects.
     */
    public void setLimits(Threshold threshold) {
        YAxis yAxis = this.getAxisLeft();
        yAxis.removeAllLimitLines();
        if (threshold != null) {
            minLine = new LimitLine(threshold.getMin());
            yAxis.addLimitLine(minLine);
            maxLine = new LimitLine(threshold.getMax());
            yAxis.addLimitLine(maxLine);
        }
    }

    /**
     * Replaces only the lower threshold line and leaves the max line in place.
     */
    public void setLimitMinY(float min) {
        YAxis yAxis = this.getAxisLeft();
        yAxis.removeLimitLine(minLine);
        minLine = new LimitLine(min);
        yAxis.addLimitLine(minLine);
    }
    /**
     * Replaces only the upper threshold line and leaves the min line in place.
     */
    public void setLimitMaxY(float max) {
        YAxis yAxis = this.getAxisLeft();
        yAxis.removeLimitLine(maxLine);
        maxLine = new LimitLine(max);
        yAxis.addLimitLine(maxLine);

    }


}
