/*
 * Computes a temperature-humidity index from a Fahrenheit temperature and a relative humidity
 * percentage, converting Celsius input first. It reports the index as "THI" text only when the
 * index lies within 0 to 200 inclusive.
 */
package com.dortario.airqualityapp.generalhome.data.climate;

import java.text.DecimalFormat;

public class THI extends ClimateData {

    private static final int MAX = 200;
    private static final int MIN = 0;
    public static final int THI_MILD = 68;
    public static final int THI_MODERATE = 72;
    public static final int THI_SEVERE = 80;
    public static final int THI_VERY_SEVERE = 90;
    private float value;

    public THI(float temperature, float humidity, Temperature.Unit unit) {
        // Only CELSIUS input is converted; any other unit is taken as already Fahrenheit.
        value = updateThiValue(unit.equals(Temperature.Unit.CELSIUS) ?
                convertTemperature(temperature) : temperature, humidity);
    }

    /**
     * Always converts, so callers pass a Celsius temperature.
     */
    public static float calculateTHI(float temperature, float humidity) {
        return updateThiValue(convertTemperature(temperature), humidity);
    }

    private static float convertTemperature(float temperature) {
        return Temperature.toFahrenheit(temperature);
    }

    @Override
    public String getFormattedValue() {
        if (!isValid()) return "";

        return value + " THI";
    }

    @Override
    public String getFormattedValue(DecimalFormat format) {
        if (!isValid()) return "";

        return format.format(value) + " THI";
    }

    @Override
    public Number getRawValue() {
        return value;
    }

    @Override
    public boolean isValid() {
        return value >= MIN && value <= MAX;
    }

    private static float updateThiValue(float tF, float aHUM) {
        // Example: 86°F at 50% gives rhF 0.275 and 86 - 0.275 * 28 = 78.3. At 100% humidity rhF is
        // 0, so the index equals the temperature.
        float rhF = 0.55f - ((0.55f * aHUM) / 100);
        return tF - (rhF * (tF - 58.0f));
    }

}
