/*
 * Grades a THI reading into five bands using THI's cutoffs and maps them to white, yellow, orange
 * and red colors and icons, with the top two bands sharing red. getColor and getIcon each
 * recompute the band from the current raw value on every call, so they always agree.
 */
package com.dortario.airqualityapp.generalhome.data.climate.format;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.THI;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;

public class THIViewFormat extends DataViewFormat {

    Temperature.Unit mUnit;

    public THIViewFormat(THI data, Temperature.Unit unit) {
        // Threshold(0, 1) only satisfies the base constructor's non-null check. The overridden
        // getColor and getIcon classify by band rather than by exceededThreshold.
        super(data, new Threshold(0, 1));
        mUnit = Preconditions.checkNotNull(unit);
    }

    @Override
    public int getColor() {
        int color;

        // Band 1 covers every value below 68, including negative ones, and falls to the default
        // normal color.
        switch (checkThiLevelThreshold()) {

        case 2:
            color = getMildColor();
            break;

        case 3:
            color = getModerateColor();
            break;

        case 4:
        case 5:
            color = getSevereColor();
            break;

        default:
            color = getNormalColor();
            break;
        }

        return color;
    }

    @Override
    public int getIcon() {
        int icon;

        switch (checkThiLevelThreshold()) {

            case 2:
                icon = getMildIcon();
                break;

            case 3:
                icon = getModerateIcon();
                break;

            case 4:
            case 5:
                icon = getSevereIcon();
                break;

            default:
                icon = getNormalIcon();
                break;
        }

        return icon;
    }

    // Level 1 is normal, 2 mild, 3 moderate, 4 severe, 5 very severe
    protected int checkThiLevelThreshold() {
        int thiLevel;
        // Checks run from the highest cutoff down using >=, so each boundary belongs to the higher
        // band. For example, 68.0 is mild, 78.3 (86°F at 50%) is moderate, 80 is severe, and 90
        // and above is very severe.
        float thi = mData.getRawValue().floatValue();

        if (thi >= THI.THI_VERY_SEVERE) {
            thiLevel = 5;
        } else if (thi >= THI.THI_SEVERE) {
            thiLevel = 4;
        } else if (thi >= THI.THI_MODERATE) {
            thiLevel = 3;
        } else if (thi >= THI.THI_MILD) {
            thiLevel = 2;
        } else {
            thiLevel = 1;
        }

        return thiLevel;
    }

    @Override
    protected int getWarningIcon() {
        // The warning icon is the severe red icon, which matches what bands 4 and 5 show.
        return getSevereIcon();
    }

    @Override
    protected int getMildIcon() {
        return R.drawable.data_thi_yellow;
    }

    @Override
    protected int getMildColor() {
        return R.color.bright_yellow;
    }

    @Override
    protected int getModerateIcon() {
        return R.drawable.data_thi_orange;
    }

    @Override
    protected int getModerateColor() {
        return R.color.orange_dark;
    }

    @Override
    protected int getSevereIcon() {
        return R.drawable.data_thi_red;
    }

    @Override
    protected int getSevereColor() {
        return R.color.red;
    }

    @Override
    protected int getNormalIcon() {
        return R.drawable.data_thi_white;
    }

    @Override
    protected int getNormalColor() {
        return R.color.white;
    }

}
