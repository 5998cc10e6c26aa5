/*
 * Holds a soil moisture percentage, decoded from two sensor bytes through two logarithmic curves
 * or set directly. Decoded values are capped at 70, and the display shows ">70%" at that cap.
 * isValid accepts everything, so formatting never returns an empty string.
 */
package com.dortario.airqualityapp.generalhome.data.climate;

import android.util.Log;

import com.dortario.airqualityapp.generalhome.util.ByteArray;

import java.text.DecimalFormat;

public class Moisture extends ClimateData{

    private static final int MIN = 0;
    private static final int MAX = 70;
    public static final Threshold DEFAULT_THRESHOLD = new Threshold(MIN, MAX);

    private float value;

    public Moisture(byte[] data) {
        value = decode(data);
    }

    public Moisture(float value) {
        this.value = value;
    }

    @Override
    public String getFormattedValue() {
        if (!isValid()) return "";
        // Values at or above 70 show as a fixed label. Anything lower is rounded to one decimal
        // place.
        if (value >= MAX) return ">70%";

        return (float) Math.round(value * 10.0f) / 10.0f + "%";
    }

    @Override
    public String getFormattedValue(DecimalFormat df) {
        if (!isValid()) return "";
        if (value >= MAX) return ">70%";

        return (float) Math.round(value * 10.0f) / 10.0f + "%";
    }

    @Override
    public Number getRawValue() {
        return value;
    }

    @Override
    public boolean isValid() {
        // Every value counts as valid, so neither formatting method ever takes its empty-string
        // branch.
        return true;
    }

    public static float decode(byte[] data) {
        double moisture;
        // The bytes are passed in the order [1], [0]. Each decode writes the raw value and the
        // result to the debug log.
        double rawData = ByteArray.toUnsignedInt((data[1] & 0xFF), (data[0] & 0xFF));
        Log.d(Moisture.class.getSimpleName(), "Raw " + rawData);

        // Two calibration curves, split at a raw reading of 1075.
        if(rawData >= 1075) {
            Log.d(Moisture.class.getSimpleName(), ">= S1");
            // At raw 1075 this gives about 2 * ln(250.6), which is roughly 11.0.
            moisture = 2 * Math.log((31.1 - 0.02 * rawData)* 26 + 1);
        } else {
            // For example, raw 1000 gives about -1783 * ln(0.99038), which is roughly 17.2.
            moisture = -1783 * Math.log(1 - 5.406379527842854E-7 / rawData * 50000000 + 0.017411545623836126);
        }

        if(moisture >= MAX) moisture = MAX;
        Log.d(Moisture.class.getSimpleName(), String.valueOf(moisture));
        return (float) moisture;
    }
}
