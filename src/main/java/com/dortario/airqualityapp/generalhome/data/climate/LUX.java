/*
 * Holds an illuminance reading in lux, decoded from two sensor bytes through a three-segment
 * piecewise mapping or set directly. Readings are valid from 0 to 65535, and invalid ones format
 * as an empty string.
 */
package com.dortario.airqualityapp.generalhome.data.climate;

import com.dortario.airqualityapp.generalhome.util.ByteArray;

import java.text.DecimalFormat;

public class LUX extends ClimateData{

    private static final int MIN = 0;
    private static final int MAX = 65535;
    public static final Threshold DEFAULT_THRESHOLD = new Threshold(MIN, MAX);

    private float value;

    public LUX(byte[] data) {
        value = decode(data);
    }

    public LUX(float value) {
        this.value = value;
    }

    @Override
    public String getFormattedValue() {
        if (!isValid()) return "";

        return value + "lux";
    }

    @Override
    public String getFormattedValue(DecimalFormat df) {
        if (!isValid()) return "";

        return value + "lux";
    }

    @Override
    public Number getRawValue() {
        return value;
    }

    @Override
    public boolean isValid() {
        return value >= MIN && value <= MAX;
    }

    public static float decode(byte[] data) {
        float m = -1;
        float value;
        // The bytes are passed in the order [1], [0].
        float rawData = (float) ByteArray.toUnsignedInt((data[1] & 0xFF), (data[0] & 0xFF));

        // Raw values below 32768 are shifted down by 256, so any raw below 256 gives a negative
        // result. For example, raw 100 gives -156.
        if(rawData < Math.pow(2,15)) {
            m = rawData - 256;
        } else if(rawData < (Math.pow(2,15) + Math.pow(2,14))) {
            m = (rawData-(float) Math.pow(2,15)) * 2 + (float) Math.pow(2,15);
        } else if(rawData < (Math.pow(2,16)-1)) {
            m = (rawData-(float) (Math.pow(2,15) + Math.pow(2,14))) * 4 + (float) (Math.pow(2,15) + Math.pow(2,14));
        }

        value = m;

        if((value >= MIN && value <= MAX)) {
            return value;
        }
        // Values below the range are returned as they are, values above it become 0.
        if(value < MIN) {
            return value;
        } else {
            return 0;
        }
    }



}
