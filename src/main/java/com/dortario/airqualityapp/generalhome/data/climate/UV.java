/*
 * Wraps a UV reading, either decoded from two bytes or given directly. It is shown with a "uv"
 * suffix only when it lies within 16 to 96 inclusive.
 */
package com.dortario.airqualityapp.generalhome.data.climate;

import com.dortario.airqualityapp.generalhome.util.ByteArray;

import java.text.DecimalFormat;

public class UV extends ClimateData {

    private static final int MAX = 96;
    private static final int MIN = 16;

    /**
     * Uses the same 16 to 96 range that isValid checks, and this one instance is shared by every
     * caller.
     */
    public static final Threshold DEFAULT_THRESHOLD = new Threshold(MIN, MAX);

    private float value;

    public UV(byte[] bytes) {
        this.value = decode(bytes);
    }

    public UV(float value) {
        this.value = value;
    }

    @Override
    public String getFormattedValue() {
        if (!isValid()) return "";

        return value + "uv";
    }

    @Override
    public String getFormattedValue(DecimalFormat format) {
        if (!isValid()) return "";

        return format.format(value) + "uv";
    }

    @Override
    public Number getRawValue() {
        return value;
    }

    @Override
    public boolean isValid() {
        return value >= MIN && value <= MAX;
    }

    public static float decode(byte[] bytes) {
        // Passes the second byte before the first, the reverse of the order that Temperature and
        // VOC use.
        return Math.round(ByteArray.toUnsignedInt(bytes[1] & 0xFF, bytes[0] & 0xFF));
    }

}
