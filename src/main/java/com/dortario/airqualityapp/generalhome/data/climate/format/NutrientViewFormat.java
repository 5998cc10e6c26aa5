/*
 * Shows a nutrient reading with white or red nutrient icons, warning only when the value falls
 * below the threshold's minimum.
 */
package com.dortario.airqualityapp.generalhome.data.climate.format;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.Nutrient;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;

public class NutrientViewFormat extends DataViewFormat {

    public NutrientViewFormat(Nutrient data, Threshold threshold) {
        super(data, threshold);
    }

    @Override
    protected boolean exceededThreshold() {
        // The maximum plays no part: with min 20, a reading of 15 turns red while 500 stays white
        // whatever max is. A value equal to min counts as normal.
        return  mThreshold != null && (mData.getRawValue().floatValue() < mThreshold.getMin());
    }

    @Override
    protected int getNormalIcon() {
        return R.drawable.data_nutrient_level_white;
    }

    @Override
    protected int getWarningIcon() {
        return R.drawable.data_nutrient_level_red;
    }

    /**
     * Returns zero for each level hook; the inherited getIcon and getColor never ask for them.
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
