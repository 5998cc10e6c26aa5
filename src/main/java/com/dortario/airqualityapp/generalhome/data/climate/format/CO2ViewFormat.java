/*
 * Formats a CO2 reading as a whole number and picks white or red CO2 icons by comparing it against
 * CO2.DEFAULT_THRESHOLD.
 */
package com.dortario.airqualityapp.generalhome.data.climate.format;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.CO2;

import java.text.DecimalFormat;

public class CO2ViewFormat extends DataViewFormat {

    public CO2ViewFormat(CO2 data) {
        super(data, CO2.DEFAULT_THRESHOLD);
    }

    @Override
    protected DecimalFormat getFormat() {
        // Builds a fresh "#" pattern, so the UP rounding set on DataViewFormat.DEFAULT does not
        // apply. DecimalFormat's default half-even rounding shows 412.5 as 412.
        return new DecimalFormat("#");
    }

    @Override
    protected int getNormalIcon() {
        return R.drawable.data_co2_white;
    }

    @Override
    protected int getWarningIcon() {
        return R.drawable.data_co2_red;
    }

    @Override
    protected int getMildIcon() {
        // The inherited getIcon and getColor never call the mild, moderate or severe hooks, so
        // these zeros are never shown.
        return 0;
    }

    @Override
    protected int getMildColor() {
        return 0;
    }

    @Override
    protected int getModerateIcon() {
        return 0;
    }

    @Override
    protected int getModerateColor() {
        return 0;
    }

    @Override
    protected int getSevereIcon() {
        return 0;
    }

    @Override
    protected int getSevereColor() {
        return 0;
    }

}
