/*
 * Specializes the moisture view format for list rows: the reading and its threshold go to the base
 * format unchanged, and the normal-state hooks return the green color and the green humidity
 * drawable, the same icon the humidity row uses.
 */
package com.dortario.airqualityapp.generalhome.home.view.list.data;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.Moisture;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.climate.format.MoistureViewFormat;

public class MoistureAdapterViewFormat extends MoistureViewFormat {

    public MoistureAdapterViewFormat(Moisture data, Threshold threshold) {
        super(data, threshold);
    }

    @Override
    protected int getNormalColor() {
        return R.color.green;
    }

    @Override
    protected int getNormalIcon() {
        return R.drawable.data_humidity_green;
    }
}
