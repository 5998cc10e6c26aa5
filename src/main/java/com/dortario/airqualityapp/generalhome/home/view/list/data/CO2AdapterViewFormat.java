/*
 * Specializes the CO2 view format for list rows: the reading goes to the base format unchanged,
 * and the two normal-state hooks return the green color and the green CO2 drawable.
 */
package com.dortario.airqualityapp.generalhome.home.view.list.data;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.CO2;
import com.dortario.airqualityapp.generalhome.data.climate.format.CO2ViewFormat;

public class CO2AdapterViewFormat extends CO2ViewFormat {

    public CO2AdapterViewFormat(CO2 data) {
        super(data);
    }

    @Override
    protected int getNormalColor() {
        return R.color.green;
    }

    @Override
    protected int getNormalIcon() {
        return R.drawable.data_co2_green;
    }
}
