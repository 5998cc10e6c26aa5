/*
 * Formats a VOC reading as a whole number of ppb and flags it red outside VOC.DEFAULT_THRESHOLD,
 * which runs from 125 to 600 inclusive.
 */
package com.dortario.airqualityapp.generalhome.data.climate.format;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.VOC;

import java.text.DecimalFormat;

public class VOCViewFormat extends DataViewFormat {

    public VOCViewFormat(VOC data) {
        super(data, VOC.DEFAULT_THRESHOLD);
    }

    @Override
    protected DecimalFormat getFormat() {
        // Builds a new "#" pattern on each call, with DecimalFormat's default half-even rounding
        // rather than the UP rounding of DataViewFormat.DEFAULT. VOC stores an int, so no rounding
        // actually occurs.
        return new DecimalFormat("#");
    }

    @Override
    protected int getNormalIcon() {
        return R.drawable.data_voc_white;
    }

    @Override
    protected int getWarningIcon() {
        return R.drawable.data_voc_red;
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
