/*
 * Holds a Celsius reading, decoded from two sensor bytes or given directly, and renders it in
 * Celsius or Fahrenheit. A value of exactly -40, which decode yields for a raw reading of 0, makes
 * every formatter return an empty string. isValid separately accepts only -25 to 70 inclusive.
 */
package com.dortario.airqualityapp.generalhome.data.climate;

import com.dortario.airqualityapp.generalhome.util.ByteArray;

import java.text.DecimalFormat;

public final class Temperature extends ClimateData {

    public static final int MAX = 70;
    public static final int MIN = -25;
    private static final DecimalFormat defaultFormat = new DecimalFormat(".#");
    private float value;

    public Temperature(byte[] bytes) {
        this.value = decode(bytes);
    }

    public Temperature(float value) {
        this.value = value;
    }

    @Override
    public String getFormattedValue() {
        if (value == -40) return "";

        return value + "\u00B0C";
    }

    @Override
    public String getFormattedValue(DecimalFormat format) {
        if (value == -40) return "";

        // Rounds to one decimal with Math.round: 21.34 becomes 213.4, then 213, then "21.3°C".
        return String.valueOf((double) Math.round(value * 10) / 10) + "\u00B0C";
    }

    @Override
    public Number getRawValue() {
        return value;
    }

    public Number getRawValue(Unit temperatureUnit) {
        Number rawValue;
        // Callers get Fahrenheit for any unit other than CELSIUS.
        if (temperatureUnit == Unit.CELSIUS) {
            rawValue = value;
        } else {
            rawValue = toFahrenheit(value);
        }
        return rawValue;
    }

    public String getFormattedValue(Unit temperatureUnit) {
        String formatted;

        if (temperatureUnit.equals(Unit.CELSIUS)) {
            formatted = getFormattedValue();
        } else {
            if (value == -40) return "";
            // The ".#" pattern drops a zero fraction, so 20°C shows as "68°F" while 42.5°C shows
            // as "108.5°F".
            formatted = defaultFormat.format(toFahrenheit()) + "\u00B0F";
        }

        return formatted;
    }

    public String getFormattedValue(Unit temperatureUnit, DecimalFormat format) {
        String formatted;

        if (temperatureUnit.equals(Unit.CELSIUS)) {
            formatted = getFormattedValue(format);
        } else {
            if (value == -40) return "";
            formatted =  String.valueOf((double) Math.round(toFahrenheit() * 10) / 10) + "\u00B0F";
        }

        return formatted;
    }

    private double toFahrenheit() {
        return toFahrenheit(value);
    }

    @Override
    public boolean isValid() {
        return value >= MIN && value <= MAX;
    }

    public static float decode(byte[] bytes) {
        float v = ByteArray.toUnsignedInt(bytes[0] & 0xFF, bytes[1] & 0xFF);
        // Scales the 16-bit raw value onto -40 to 125, and the next step rounds that to two
        // decimals. For example, raw 32768 gives 0.5 * 165 - 40 = 42.5.
        v = (v / 65536.0f) * 165.0f - 40.0f;
        return (float) Math.round(v * 100) / 100;
    }

    public static float toFahrenheit(float value) {
        return (value * 1.8f + 32);
    }

    public enum Unit {

        CELSIUS("\u00B0C", "Celsius"),
        FAHRENHEIT("\u00B0F", "Fahrenheit");

        private String unit;
        private String unitName;

        Unit(String unit, String unitName) {
            this.unit = unit;
            this.unitName = unitName;
        }

        public String getUnit() {
            return unit;
        }

        public String getUnitName() {
            return unitName;
        }

        /**
         * Flips between the two units; any value other than CELSIUS yields CELSIUS.
         */
        public Unit toggle() {
            if (this == CELSIUS) return FAHRENHEIT;
            else return Unit.CELSIUS;
        }

        /**
         * Builds a new array on each call.
         */
        public Unit[] getTemperatureUnits() {
            return new Unit[] {CELSIUS, FAHRENHEIT};
        }

    }

}
