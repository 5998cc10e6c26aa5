/*
 * Wraps a VOC reading in ppb, either decoded from two bytes or given directly. It is formatted
 * with a "ppb" suffix only when it lies within 125 to 600 inclusive.
 */
package com.dortario.airqualityapp.generalhome.data.climate;

import com.dortario.airqualityapp.generalhome.util.ByteArray;

import java.text.DecimalFormat;

public final class VOC extends ClimateData {

    private static final int MAX = 600;
    private static final int MIN = 125;
    public static final int THRESHOLD_MAX = 600;

    /**
     * Spans the same 125 to 600 range that isValid checks. With this threshold, any reading
     * flagged as exceeding it also formats as an empty string.
     */
    public static final Threshold DEFAULT_THRESHOLD = new Threshold(MIN, MAX);

    private int value;
    private boolean isDirty;

    public VOC(byte[] bytes) {
        this.value = decode(bytes);
    }

    public VOC(int reading) {
        this.value = reading;
    }

    @Override
    public String getFormattedValue() {
        if (!isValid()) return "";

        return value + "ppb";
    }

    @Override
    public String getFormattedValue(DecimalFormat format) {
        if (!isValid()) return "";

        return format.format(value) + "ppb";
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
     * Takes the first byte ahead of the second, as Temperature.decode does.
     */
    private int decode(byte[] bytes) {
        // Combine the two bytes into an unsigned value
        int ppb = Math.round(ByteArray.toUnsignedInt(bytes[0] & 0xFF, bytes[1] & 0xFF));

        return ppb;
    }

}
