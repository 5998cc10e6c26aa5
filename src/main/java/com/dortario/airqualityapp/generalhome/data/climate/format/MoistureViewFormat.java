/*
 * Shows a moisture reading against a caller-supplied threshold. It reuses the humidity drawables
 * as its white and red icons and applies the base out-of-range rule to both icon and color.
 */
package com.dortario.airqualityapp.generalhome.data.climate.format;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.Moisture;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;

public class MoistureViewFormat extends DataViewFormat {

    public MoistureViewFormat(Moisture data, Threshold threshold) {
        super(data, threshold);
    }

    @Override
    protected int getNormalIcon() {
        return R.drawable.data_humidity_white;
    }

    @Override
    protected int getWarningIcon() {
        return R.drawable.data_humidity_red;
    }

    /**
     * Level hooks return 0, since the inherited getIcon and getColor only ask for normal or
     * warning variants.
     */
    @Override
    protected int getMildIcon() {
        return 0;
    }

    @Override
    protected int getModerateIcon() {
        return 0;
    }

    @Override
    protected int getSevereIcon() {
        return 0;
    }

    @Override
    protected int getMildColor() {
        return 0;
    }

    @Override
    protected int getModerateColor() {
        return 0;
    }

    @Override
    protected int getSevereColor() {
        return 0;
    }
}
