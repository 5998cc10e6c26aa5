package com.dortario.airqualityapp.generalhome.data.climate;

/**
 * Gives a display unit suffix for humidity, Celsius, Fahrenheit, VOC and CO2, returned by getUnit.
 */
public enum ClimateDataUnit {
    Humidity("%"),
    Celsius("\u00B0C"),
    Fahrenheit("\u00B0F"),
    Voc("ppb"),
    Co2("ppm");

    String unit;
    ClimateDataUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }
}
