/*
 * Specializes the THI view format for list rows; it takes no threshold, only the reading and the
 * temperature unit, both passed to the base format, while the normal-state hooks return green
 * resources.
 */
package com.dortario.airqualityapp.generalhome.home.view.list.data;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.THI;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.format.THIViewFormat;

public class ThiAdapterViewFormat extends THIViewFormat {

    public ThiAdapterViewFormat(THI data, Temperature.Unit temperatureUnit) {
        super(data, temperatureUnit);
    }

    @Override
    protected int getNormalColor() {
        return R.color.green;
    }

    @Override
    protected int getNormalIcon() {
        return R.drawable.data_thi_green;
    }
}
