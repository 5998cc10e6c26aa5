/*
 * Holds relative humidity in percent, either decoded from a two-byte sensor value or set directly.
 * Displayed values are rounded to one decimal place.
 */
package com.dortario.airqualityapp.generalhome.data.climate;

import com.dortario.airqualityapp.generalhome.util.ByteArray;

import java.text.DecimalFormat;

public final class Humidity extends ClimateData {

    public static final int MIN = 0;
    public static final int MAX = 100;

    private float value;

    public Humidity(byte[] data) {
        value = decode(data);
    }

    public Humidity(float value) {
        this.value = value;
    }

    @Override
    public String getFormattedValue() {
        // An exact 0 is treated as "no reading" and shows as empty. Any other value, even one
        // outside 0 to 100, is shown.
        if (value == 0) return "";

        Float roundedValue = (float) Math.round(value * 10.0f) / 10.0f;
        return roundedValue + "%";
    }

    @Override
    public String getFormattedValue(DecimalFormat df) {
        if (value == 0) return "";

        // df is not consulted, so this gives the same text as the no-argument form. For example,
        // 45.67 becomes "45.7%".
        Float roundedValue = (float) Math.round(value * 10.0f) / 10.0f;
        return roundedValue + "%";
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
     * Divides the combined raw value by 65536, scales it to percent and rounds to two decimals.
     * For example, a raw 32768 gives 50.0. data needs at least two bytes.
     */
    public static float decode(byte[] data) {
        int rawData = ByteArray.toUnsignedInt((data[0] & 0xFF), (data[1] & 0xFF));
        float value = ((float) rawData / 65536.0f) * 100.0f;

        value = (float) Math.round(value * 100.0f) / 100.0f;

        return value;
    }
}
