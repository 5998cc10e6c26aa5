/*
 * Holds a nutrient conductivity reading, decoded from two sensor bytes or set directly. The raw
 * value is stored on the scale that ClimateData.getUnit labels µS/cm, and it is shown divided by
 * 1000 in mS/cm. Readings are valid from 0 to 10000, and invalid ones show as an empty string.
 */
package com.dortario.airqualityapp.generalhome.data.climate;

import android.util.Log;

import com.dortario.airqualityapp.generalhome.util.ByteArray;

import java.text.DecimalFormat;

public class Nutrient extends ClimateData{

    private static final int MIN = 0;
    public static final int MAX = 10000;
    public static final Threshold DEFAULT_THRESHOLD = new Threshold(MIN, MAX);

    private float value;
    
    public Nutrient(byte[] data) {
        value = decode(data);
    }

    public Nutrient(float value) {
        this.value = value;
    }

    /**
     * Converts to mS/cm with two decimals. For example, 333.33 gives 0.33.
     */
    private float getRoundedValue() {
        return (float) Math.round(value / 1000.f * 100.f) / 100.f;
    }

    @Override
    public String getFormattedValue() {
        if (!isValid()) return "";

        return getRoundedValue() + " mS/cm";
    }

    @Override
    public String getFormattedValue(DecimalFormat df) {
        if (!isValid()) return "";

        return getRoundedValue() + " mS/cm";
    }

    @Override
    public Number getRawValue() {
        return value;
    }

    @Override
    public boolean isValid() {
        // Because of the decode formula, a raw value from 50 to 3000 is valid. Raw 49 gives about
        // 10037, which is over MAX, and any raw above 3000 gives a negative value.
        return value >= MIN && value <= MAX;
    }

    public static float decode(byte[] data) {
        // The bytes are passed in the order [1], [0].
        float rawData = ByteArray.toUnsignedInt((data[1] & 0xFF), (data[0] & 0xFF));
        float nutrient;
        Log.d(Nutrient.class.getSimpleName(), "Raw " + rawData);

        if(rawData != 0) {
            // For example, raw 1000 gives (2000 / 1000) * 1000 / 6, which is about 333.33. A raw
            // of 0 would divide by zero, so it is decoded as 0 instead.
            nutrient = ((3000 - rawData) / rawData) * 1000 / 6;
        } else {
            nutrient = 0;
        }
        Log.d(Nutrient.class.getSimpleName(), String.valueOf(nutrient));

        return nutrient;
    }
}
