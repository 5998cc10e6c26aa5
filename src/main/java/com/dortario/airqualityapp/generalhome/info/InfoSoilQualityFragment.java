/*
 * Soil-quality info screen: it fills a view stub with moisture, nutrient and lux readouts, titles
 * the matching charts with a cached label and a fixed unit, and pushes each new climate log into
 * the readouts on the UI thread. onCreateClimateDataContainer has to run before the other methods,
 * because it binds the three views and caches the label strings they use. Of the thresholds passed
 * to setClimateData, only moisture, nutrient and lux are used. The top, bottom and tab hooks do
 * nothing here.
 */
package com.dortario.airqualityapp.generalhome.info;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.climate.format.LUXViewFormat;
import com.dortario.airqualityapp.generalhome.data.climate.format.MoistureViewFormat;
import com.dortario.airqualityapp.generalhome.data.climate.format.NutrientViewFormat;
import com.dortario.airqualityapp.generalhome.info.view.ClimateDataView;

public final class InfoSoilQualityFragment extends InfoFragment
{
    /**
     * Localized labels cached at inflation. They stay null until onCreateClimateDataContainer
     * runs, so a title set earlier would read "null (%)".
     */
    private String mMoistDataType;
    private String mNutriDataType;
    private String mNLuxDataType;

    /**
     * Package-private readout views bound from the inflated layout. Each is null before inflation.
     */
    ClimateDataView vMoisture;
    ClimateDataView vNutrient;
    ClimateDataView vLux;

    public static InfoSoilQualityFragment newInstance()
    {
        return new InfoSoilQualityFragment();
    }

    @Override
    protected void onCreateClimateDataContainer(ViewStub stub)
    {
        // The layout must be set before inflate(). The ids below are looked up in the inflated
        // tree, not the fragment root.
        stub.setLayoutResource(R.layout.info_soil_three_data);
        View inflated = stub.inflate();

        vMoisture = inflated.findViewById(R.id.viewMoisture);
        vNutrient = inflated.findViewById(R.id.viewNutrient);
        vLux = inflated.findViewById(R.id.viewLux);

        float fontSize = getResources().getDimension(R.dimen.font_size_normal);
        vMoisture.setTextViewStyle(fontSize);
        vNutrient.setTextViewStyle(fontSize);
        vLux.setTextViewStyle(fontSize);

        // The lux readout is hidden, yet it is still styled and still receives data in
        // setClimateData.
        vLux.setVisibility(View.GONE);

        mMoistDataType = getString(R.string.moisture);
        mNutriDataType = getString(R.string.nutrient);
        mNLuxDataType = getString(R.string.lux);
    }

    @Override
    public void onCreateChartDataTypeTabs(ViewStub stub)
    {

    }

    @Override
    public void setChartTopDescription(String desc)
    {

    }

    @Override
    public void setChartBottomDescription(String desc)
    {

    }

    @Override
    public void setChartMoistureDescription(String desc)
    {
        if(!isAdded())
            return;
        // The desc argument is not used; the title is the cached label plus a fixed unit, e.g. a
        // label "Moisture" gives "Moisture (%)".
        mMoistChart.setTitle(mMoistDataType + " (%)");
    }

    @Override
    public void setChartNutrientDescription(String desc)
    {
        if(!isAdded())
            return;
        // Same pattern as the moisture title, with the unit mS/cm.
        mNutriChart.setTitle(mNutriDataType + " (mS/cm)");
    }

    @Override
    public void setChartLuxDescription(String desc)
    {
        if(!isAdded())
            return;
        mLuxChart.setTitle(mNLuxDataType + " (lux)");
    }

    @Override
    public void setClimateData(final ClimateDataLog climateData,
                               Threshold humidityThreshold,
                               Threshold temperatureThreshold,
                               final Threshold moistureThreshold,
                               final Threshold nutrientThreshold,
                               final Threshold luxThreshold,
                               final Temperature.Unit unit)
    {
        // getActivity() is null once the fragment is detached, and in that case the update is
        // dropped.
        final Activity activity = getActivity();
        if(activity == null)
            return;
        // Posting to the UI thread lets this be called from a background thread. The parameters
        // are final so the runnable can capture them.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               // Each readout gets a new format object pairing the raw value with its threshold.
               // The humidity and temperature thresholds and the unit are not used.
               vMoisture.setDataViewFormat(new MoistureViewFormat(climateData.getMoisture(),moistureThreshold));
               vNutrient.setDataViewFormat(new NutrientViewFormat(climateData.getNutrient(),nutrientThreshold));
               vLux.setDataViewFormat(new LUXViewFormat(climateData.getLux(),luxThreshold));
            }
        });
    }
}
