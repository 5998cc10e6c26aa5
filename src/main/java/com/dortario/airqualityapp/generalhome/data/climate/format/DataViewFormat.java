/*
 * Base class that turns one ClimateData reading and a Threshold into display text, a color
 * resource and an icon resource. getColor and getIcon pick the warning or normal variant according
 * to exceededThreshold. Subclasses supply the icons and may replace the number format. The mild,
 * moderate and severe hooks are reached only by subclasses that override getColor or getIcon.
 */
package com.dortario.airqualityapp.generalhome.data.climate.format;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateData;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public abstract class DataViewFormat {

    public static final DecimalFormat DEFAULT = new DecimalFormat(".#");

    static {
        // UP rounding makes ".#" round away from zero, so 21.34 shows as "21.4".
        DEFAULT.setRoundingMode(RoundingMode.UP);
    }

    private float humidityData;
    protected ClimateData mData;
    protected Threshold mThreshold;

    public DataViewFormat(ClimateData data, Threshold threshold) {
        // Both arguments are required; a null throws NullPointerException during construction.
        mData = Preconditions.checkNotNull(data);
        mThreshold = Preconditions.checkNotNull(threshold);
    }

    public String getFormattedValue() {
        return mData.getFormattedValue(getFormat());
    }

    protected DecimalFormat getFormat() {
        return DEFAULT;
    }

    public int getColor() {
        if (exceededThreshold()) {
            return getWarningColor();
        } else {
            return getNormalColor();
        }
    }

    protected int getNormalColor() {
        return R.color.white;
    }

    protected int getWarningColor() {
        return R.color.red;
    }


    public int getIcon() {
        if (exceededThreshold()) {
            return getWarningIcon();
        } else {
            return getNormalIcon();
        }
    }

    protected abstract int getNormalIcon();

    protected abstract int getWarningIcon();

    protected abstract int getMildIcon();
    protected abstract int getModerateIcon();
    protected abstract int getSevereIcon();

    protected abstract int getMildColor();
    protected abstract int getModerateColor();
    protected abstract int getSevereColor();

    public boolean isValueValid() {
        return mData.isValid();
    }

    /**
     * Both bounds count as normal: with min 125 and max 600, the values 125 and 600 are normal,
     * while 124.5 and 600.5 are exceeded. The raw value is compared whether or not isValid holds.
     */
    protected boolean exceededThreshold() {
        return  mThreshold != null &&
                (mData.getRawValue().floatValue() < mThreshold.getMin() ||
                mData.getRawValue().floatValue() > mThreshold.getMax());
    }

}
