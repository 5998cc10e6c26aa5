/*
 * Works like the four-reading air-quality screen, with a fifth reading, THI, computed from the
 * current temperature and humidity. It also has a THI chart that the tab listener shows while the
 * temperature/humidity pair is selected and hides for VOC/CO2. As on that screen, the two label
 * fields are shared by the tab listener and the description setters. setClimateData writes into
 * all five data views, so onCreateClimateDataContainer must have run first.
 */
package com.dortario.airqualityapp.generalhome.info;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.RadioGroup;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.climate.THI;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.climate.format.CO2ViewFormat;
import com.dortario.airqualityapp.generalhome.data.climate.format.HumidityViewFormat;
import com.dortario.airqualityapp.generalhome.data.climate.format.THIViewFormat;
import com.dortario.airqualityapp.generalhome.data.climate.format.TemperatureViewFormat;
import com.dortario.airqualityapp.generalhome.data.climate.format.VOCViewFormat;
import com.dortario.airqualityapp.generalhome.info.tab.RadioTab;
import com.dortario.airqualityapp.generalhome.info.view.ClimateDataView;

/* Air quality info screen with an additional THI data view and THI chart */

public final class InfoAirQualityThiFragment extends InfoFragment {


    public static InfoAirQualityThiFragment newInstance() {
        return new InfoAirQualityThiFragment();
    }

    ClimateDataView vTemperature;
    ClimateDataView vHumidity;
    ClimateDataView vVoc;
    ClimateDataView vCo2;
    /**
     * Holds the THI reading view. Its content is set only from setClimateData, and it has no
     * threshold.
     */
    ClimateDataView vThi;
    private String mTopDataType;
    private String mBottomDataType;

    @Override
    public void onCreateClimateDataContainer(ViewStub viewStub) {
        // Inflate the stub layout
        viewStub.setLayoutResource(R.layout.info_five_data);
        // This layout is the five-view one. A stub inflates only once, and the returned root is
        // searched for the views.
        View view = viewStub.inflate();

        vTemperature = view.findViewById(R.id.temperature_view);
        vTemperature.setTextStyle(R.style.AppTheme_Text_Data_FourInfo);
        vHumidity = view.findViewById(R.id.humidity_view);
        vHumidity.setTextStyle(R.style.AppTheme_Text_Data_FourInfo);
        vVoc = view.findViewById(R.id.voc_view);
        vVoc.setTextStyle(R.style.AppTheme_Text_Data_FourInfo);
        vCo2 = view.findViewById(R.id.co2_view);
        vCo2.setTextStyle(R.style.AppTheme_Text_Data_FourInfo);
        vThi = view.findViewById(R.id.thi_view);
        vThi.setTextStyle(R.style.AppTheme_Text_Data_FourInfo);

        // Set the font size of the five data views
        final float fourInfoFontSize = getResources().getDimension(R.dimen.font_size_super_tiny);
        // font_size_super_tiny replaces the dimension used by the four-reading screen and is
        // applied to all five views.
        vTemperature.setTextViewStyle(fourInfoFontSize);
        vHumidity.setTextViewStyle(fourInfoFontSize);
        vVoc.setTextViewStyle(fourInfoFontSize);
        vCo2.setTextViewStyle(fourInfoFontSize);
        vThi.setTextViewStyle(fourInfoFontSize);

        // These defaults cover the tab that starts checked, because that first selection does not
        // reach the listener.
        mTopDataType = getString(R.string.temperature);
        mBottomDataType = getString(R.string.humidity);
    }

    @Override
    public void onCreateChartDataTypeTabs(ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.info_two_data_tab);
        RadioGroup tab = (RadioGroup) viewStub.inflate();

        final RadioTab chartTemperatureHumidity = tab.findViewById(R.id.chart_temperature);
        final RadioTab chartVocCo2 = tab.findViewById(R.id.chart_humidty);

        chartTemperatureHumidity.setText(getString(R.string.temp) + "/" + getString(R.string.humid));
        chartVocCo2.setText(getString(R.string.voc) + "/" + getString(R.string.co2));

        // The check is set before the listener exists, so showThiChart is not called from here for
        // the initial state. The THI chart starts in whatever visibility the base layout gives it.
        chartTemperatureHumidity.setChecked(true);

        tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch first updates the labels, then the chart data types, then the THI
                // chart's visibility. The THI chart is paired only with the temperature/humidity
                // tab.
                if (chartTemperatureHumidity.isChecked()) {
                    mTopDataType = getString(R.string.temperature);
                    mBottomDataType = getString(R.string.humidity);

                    // Show temperature and humidity
                    setDataType(1, 0);
                    showThiChart(); // chart is visible
                } else if (chartVocCo2.isChecked()) {
                    mTopDataType = getString(R.string.voc);
                    mBottomDataType = getString(R.string.co2);

                    // Show Co2 and Voc
                    setDataType(4, 3);
                    // Selecting VOC/CO2 hides the THI chart. It reappears only when the first tab
                    // is checked again.
                    hideThiChart(); // chart no longer present
                }
            }
        });
    }

    @Override
    public void setChartTopDescription(String description) {
        // Skipped while the fragment is detached. The result is the label followed by
        // "(description)".
        if(!isAdded()) return;
        mChartTop.setTitle(mTopDataType + " (" + description + ")");
    }

    @Override
    public void setChartBottomDescription(String description) {
        if(!isAdded()) return;
        mChartBottom.setTitle(mBottomDataType + " (" + description + ")");
    }

    /**
     * No lux, moisture or nutrient chart exists on this screen, so these calls do nothing.
     */
    @Override
    public void setLuxYAxisLimits(Threshold threshold) {
    }

    @Override
    public void setMoistureYAxisLimits(Threshold threshold) {
    }

    @Override
    public void setNutrientYAxisLimits(Threshold threshold) {
    }

    @Override
    public void setChartLuxDescription(String description) {

    }

    @Override
    public void setChartMoistureDescription(String description) {

    }

    @Override
    public void setChartNutrientDescription(String description) {

    }

    @Override
    public void setClimateData(final ClimateDataLog dataLog, final Threshold humThreshold, final Threshold tempThreshold,
                               Threshold moistureThreshold, Threshold nutrientThreshold, Threshold luxThreshold, final Temperature.Unit currentTempUnit) {
        // Without an activity there is no UI thread to post to, so the reading is dropped.
        final Activity activity = getActivity();
        if (activity == null) return;
        // All five views are updated in one UI-thread block, so they change together.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Update temperature views
                final TemperatureViewFormat temperatureViewFormat =
                        new TemperatureViewFormat(dataLog.getTemperature(), tempThreshold, currentTempUnit);
                // Only temperature and humidity use thresholds. The moisture, nutrient and lux
                // thresholds are ignored.
                vTemperature.setDataViewFormat(temperatureViewFormat);

                // Update humidity views
                final HumidityViewFormat humidityViewFormat = new HumidityViewFormat(dataLog.getHumidity(), humThreshold);
                vHumidity.setDataViewFormat(humidityViewFormat);

                // Update VOC and CO2 views
                final CO2ViewFormat co2ViewFormat = new CO2ViewFormat(dataLog.getCo2());
                vCo2.setDataViewFormat(co2ViewFormat);
                final VOCViewFormat vocViewFormat = new VOCViewFormat(dataLog.getVoc());
                vVoc.setDataViewFormat(vocViewFormat);

                // Update THI view
                final THIViewFormat thiViewFormat = new THIViewFormat(new THI((Float) dataLog.getTemperature().getRawValue(currentTempUnit), dataLog.getHumidityRawValue(), currentTempUnit), currentTempUnit);
                vThi.setDataViewFormat(thiViewFormat);
            }
        });
    }
}
