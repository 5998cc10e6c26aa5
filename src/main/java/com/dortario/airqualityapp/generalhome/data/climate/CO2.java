/*
 * Holds a CO2 reading in ppm, either decoded from the first two bytes of a byte array or given
 * directly as an int. Only readings from 450 to 2000 count as valid and are shown; any other
 * reading formats as an empty string.
 */
package com.dortario.airqualityapp.generalhome.data.climate;

import com.dortario.airqualityapp.generalhome.util.ByteArray;

import java.text.DecimalFormat;

public final class CO2 extends ClimateData {

    /**
     * MIN doubles as the lower bound of DEFAULT_THRESHOLD, while MAX and THRESHOLD_MAX are both
     * 2000.
     */
    private static final int MIN = 450;
    private static final int MAX = 2000;
    public static final int THRESHOLD_MAX = 2000;
    public static final Threshold DEFAULT_THRESHOLD = new Threshold(MIN, THRESHOLD_MAX);

    private int value;

    public CO2(byte[] data) {
        value = decode(data);
    }

    public CO2(int value) {
        this.value = value;
    }

    @Override
    public String getFormattedValue() {
        if (!isValid())
            return "";
        // For example, 800 gives "800ppm".
        return value + "ppm";
    }

    @Override
    public String getFormattedValue(DecimalFormat df) {
        if (!isValid())
            return "";
        return df.format(value) + "ppm";
    }

    @Override
    public Number getRawValue() {
        return value;
    }

    @Override
    public boolean isValid() {
        return value >= MIN && value <= MAX;
    }

    /**
     * data needs at least two bytes. The bytes go to ByteArray.toUnsignedInt in the order [0],
     * [1], which is the reverse of the order LUX, Moisture and Nutrient use.
     */
    private int decode(final byte[] data) {
        return Math.round(ByteArray.toUnsignedInt(data[0] & 0xFF, data[1] & 0xFF));
    }
}
