/*
 * Shows a humidity reading against a caller-supplied threshold, using white or red humidity icons
 * and the base class's normal-or-warning rule.
 */
package com.dortario.airqualityapp.generalhome.data.climate.format;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.Humidity;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;

public class HumidityViewFormat extends DataViewFormat {

    public HumidityViewFormat(Humidity data, Threshold threshold) {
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
     * Returns zero for every level hook, because the inherited getColor and getIcon never reach
     * them.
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

    /**
     * Returns the same white and red as DataViewFormat, so changing the base colors leaves
     * humidity unchanged.
     */
    @Override
    protected int getNormalColor() {
        return R.color.white;
    }

    @Override
    protected int getWarningColor() {
        return R.color.red;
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
