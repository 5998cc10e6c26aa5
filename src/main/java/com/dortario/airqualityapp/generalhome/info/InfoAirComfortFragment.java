/*
 * Shows a sensor's current temperature and humidity and titles the two charts for them. The
 * climate data container is inflated from a view stub into a two-value layout, and later data
 * updates are posted to the UI thread to fill those views. The lux, moisture and nutrient hooks
 * are left empty.
 */
package com.dortario.airqualityapp.generalhome.info;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.climate.format.HumidityViewFormat;
import com.dortario.airqualityapp.generalhome.data.climate.format.TemperatureViewFormat;
import com.dortario.airqualityapp.generalhome.info.view.ClimateDataView;

/**
 * Fragment displays information of one Sensor
 */
public final class InfoAirComfortFragment extends InfoFragment {

    /**
     * Package-private, bound in onCreateClimateDataContainer and null before it.
     */
    ClimateDataView vTemperature;

    ClimateDataView vHumidity;

    public static InfoAirComfortFragment newInstance() {
        return new InfoAirComfortFragment();
    }

    @Override
    public void onCreateClimateDataContainer(ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.info_two_data);
        // inflate replaces the stub in the view hierarchy and returns the inflated root; a
        // ViewStub can be inflated only once.
        final View viewStubInflated = viewStub.inflate();

        // Bind views
        vTemperature = (ClimateDataView) viewStubInflated.findViewById(R.id.temperature_view);
        vHumidity = (ClimateDataView) viewStubInflated.findViewById(R.id.humidity_view);

        // Setup view dimension
        final float climateDataFontSize = getResources().getDimension(R.dimen.font_size_normal);

        // Both values share the normal font size.
        vTemperature.setTextViewStyle(climateDataFontSize);
        vHumidity.setTextViewStyle(climateDataFontSize);
    }

    @Override
    public void onCreateChartDataTypeTabs(ViewStub viewStub) {
        // Returns without inflating the stub, so no data type tabs appear.
        return;
    }

    @Override
    public void setClimateData(final ClimateDataLog dataLog, final Threshold humThreshold,
                               final Threshold tempThreshold, final Threshold moistureThreshold,
                               final Threshold nutrientThreshold,
                               final Threshold luxThreshold,
                               final Temperature.Unit currentSelectedUnit) {
        final Activity activity = getActivity();
        // A detached fragment has no activity, and the update is dropped instead of posted.
        if (activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Moisture, nutrient and lux thresholds go unused; the views must already be bound
                // by onCreateClimateDataContainer.
                vTemperature.setDataViewFormat(new TemperatureViewFormat(dataLog.getTemperature(),
                        tempThreshold, currentSelectedUnit));
                vHumidity.setDataViewFormat(new HumidityViewFormat(dataLog.getHumidity(),
                        humThreshold));
            }
        });
    }

    @Override
    public void setChartTopDescription(String value) {
        // getString needs an attached fragment, so titles set while detached are skipped.
        if (!isAdded()) return;

        mChartTop.setTitle(getString(R.string.temperature)
                + " (" + value + ")");
    }

    @Override
    public void setChartBottomDescription(String value) {
        if (!isAdded()) return;

        mChartBottom.setTitle(getString(R.string.humidity)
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

}
