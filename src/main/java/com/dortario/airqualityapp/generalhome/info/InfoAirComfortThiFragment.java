/*
 * Shows temperature, humidity and a THI value derived from both, and titles the two charts for
 * temperature and humidity. The container is inflated from a view stub into a three-value layout,
 * and the chart title strings are cached at the same time, so the title setters depend on the
 * container being created first. Data updates are posted to the UI thread, while the lux, moisture
 * and nutrient hooks, including their y-axis limits, do nothing.
 */
package com.dortario.airqualityapp.generalhome.info;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.climate.THI;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.climate.format.HumidityViewFormat;
import com.dortario.airqualityapp.generalhome.data.climate.format.THIViewFormat;
import com.dortario.airqualityapp.generalhome.data.climate.format.TemperatureViewFormat;
import com.dortario.airqualityapp.generalhome.info.view.ClimateDataView;

/**
 * Fragment displays information of one Sensor
 */
public final class InfoAirComfortThiFragment extends InfoFragment {

    ClimateDataView vTemperature;

    ClimateDataView vHumidity;

    ClimateDataView vThi;

    /**
     * Set in onCreateClimateDataContainer and null before that.
     */
    private String mTopDataType;
    private String mBottomDataType;

    public static InfoAirComfortThiFragment newInstance() {
        return new InfoAirComfortThiFragment();
    }

    @Override
    protected void onCreateClimateDataContainer(ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.info_three_data);
        final View viewStubInflated = viewStub.inflate();

        // Bind views
        vTemperature = viewStubInflated.findViewById(R.id.temperature_view);
        vHumidity = viewStubInflated.findViewById(R.id.humidity_view);
        vThi = viewStubInflated.findViewById(R.id.thi_view);

        // Setup view dimension
        final float climateDataFontSize = getResources().getDimension(R.dimen.font_size_small);

        // The small font size is applied to all three values, unlike the normal size in the
        // two-value fragment.
        vTemperature.setTextViewStyle(climateDataFontSize);
        vHumidity.setTextViewStyle(climateDataFontSize);
        vThi.setTextViewStyle(climateDataFontSize);

        // Titles are resolved once here, so the setters below only concatenate.
        mTopDataType = getString(R.string.temperature);
        mBottomDataType = getString(R.string.humidity);
    }

    @Override
    public void onCreateChartDataTypeTabs(ViewStub viewStub) {
        return;
    }

    @Override
    public void setClimateData(final ClimateDataLog dataLog, final Threshold humThreshold,
                               final Threshold tempThreshold, final Threshold moistureThreshold,
                               final Threshold nutrientThreshold,
                               final Threshold luxThreshold,
                               final Temperature.Unit currentSelectedUnit
    ) {
        final Activity activity = getActivity();
        // Without an attached activity the update is dropped instead of posted.
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vTemperature.setDataViewFormat(new TemperatureViewFormat(
                        dataLog.getTemperature(), tempThreshold, currentSelectedUnit));

                vHumidity.setDataViewFormat(new HumidityViewFormat(
                        dataLog.getHumidity(), humThreshold));

                // THI is built from the temperature in the selected unit and the raw humidity; the
                // cast requires getRawValue to yield a Float, and the same unit is passed to the
                // formatter.
                vThi.setDataViewFormat(new THIViewFormat(
                        new THI((Float) dataLog.getTemperature().getRawValue(currentSelectedUnit),
                                dataLog.getHumidityRawValue(),
                                currentSelectedUnit), currentSelectedUnit));
            }
        });
    }

    @Override
    public void setChartTopDescription(String value) {
        // The isAdded check skips updates while detached, even though the title string is already
        // cached.
        if (!isAdded()) return;

        mChartTop.setTitle(mTopDataType
                + " (" + value + ")");
    }

    @Override
    public void setChartBottomDescription(String value) {
        if (!isAdded()) return;

        mChartBottom.setTitle(mBottomDataType
                + " (" + value + ")");
    }

    @Override
    public void setChartLuxDescription(String value) {
    }

    @Override
    public void setChartMoistureDescription(String value) {
    }

    @Override
    public void setChartNutrientDescription(String value) {
    }

    /**
     * Y-axis limits for lux, moisture and nutrient are accepted and ignored.
     */
    @Override
    public void setLuxYAxisLimits(Threshold tempThreshold) {
        return;
    }

    @Override
    public void setMoistureYAxisLimits(Threshold tempThreshold) {
        return;
    }

    @Override
    public void setNutrientYAxisLimits(Threshold tempThreshold) {
        return;
    }

}
