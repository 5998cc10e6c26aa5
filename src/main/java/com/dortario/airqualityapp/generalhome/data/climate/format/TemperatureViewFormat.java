/*
 * Shows a Celsius Temperature reading in the chosen unit, with white or red temperature icons
 * chosen by the base out-of-range check.
 */
package com.dortario.airqualityapp.generalhome.data.climate.format;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;

public class TemperatureViewFormat extends DataViewFormat {

    Temperature.Unit mUnit;

    public TemperatureViewFormat(Temperature data, Threshold threshold, Temperature.Unit unit) {
        super(data, threshold);
        // The unit is required, and a null throws here. The threshold check still compares the
        // Celsius raw value, whatever unit is shown.
        mUnit = Preconditions.checkNotNull(unit);
    }

    @Override
    public String getFormattedValue() {
        // Delegates to Temperature's unit-aware formatter, so Fahrenheit output is converted and
        // rounded to one decimal. A reading of -40 gives an empty string.
        return ((Temperature)mData).getFormattedValue(mUnit, getFormat());
    }

    @Override
    protected int getNormalIcon() {
        return R.drawable.data_temperature_white;
    }

    @Override
    protected int getWarningIcon() {
        return R.drawable.data_temperature_red;
    }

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
