/*
 * Specializes the light-intensity view format for list rows: the reading and its threshold go to
 * the base format unchanged, and the normal-state hooks return the green color and green
 * light-intensity drawable.
 */
package com.dortario.airqualityapp.generalhome.home.view.list.data;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.LUX;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.climate.format.LUXViewFormat;

public class LUXAdapterViewFormat extends LUXViewFormat {

    public LUXAdapterViewFormat(LUX data, Threshold threshold) {
        super(data, threshold);
    }

    @Override
    protected int getNormalColor() {
        return R.color.green;
    }

    @Override
    protected int getNormalIcon() {
        return R.drawable.data_light_intensity_green;
    }
}
