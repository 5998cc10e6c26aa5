package com.dortario.airqualityapp.generalhome.home.view.list.data;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.climate.format.TemperatureViewFormat;

/**
 * List-row format for temperature readings; threshold and temperatureUnit go to the base
 * format unchanged, and normal state uses green.
 */
public class TemperatureAdapterViewFormat extends TemperatureViewFormat {

    public TemperatureAdapterViewFormat(Temperature data, Threshold threshold, Temperature.Unit temperatureUnit) {
        super(data, threshold, temperatureUnit);
    }

    @Override
    protected int getNormalColor() {
        return R.color.green;
    }

    @Override
    protected int getNormalIcon() {
        return R.drawable.data_temperature_green;
    }
}
