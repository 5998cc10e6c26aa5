/*
 * Shows a light-intensity reading against a caller-supplied threshold. White or red light icons
 * are chosen by the base class's out-of-range check, and the base number format and colors apply.
 */
package com.dortario.airqualityapp.generalhome.data.climate.format;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.LUX;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;

public class LUXViewFormat extends DataViewFormat {


    /**
     * The threshold is required; the base constructor throws on null.
     */
    public LUXViewFormat(LUX data, Threshold threshold) {
        super(data, threshold);
    }

    @Override
    protected int getNormalIcon() {
        return R.drawable.data_light_intensity_white;
    }

    @Override
    protected int getWarningIcon() {
        return R.drawable.data_light_intensity_red;
    }

    /**
     * Returns zero for each level hook, which the inherited getIcon and getColor never call.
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
