/*
 * Converts kelvin to Celsius by subtracting 273.15, so 300 K gives 26.85.
 */
package com.dortario.airqualityapp.generalhome.util;

public class ConvertUtil {

    public static final float  KELVIN = 273.15f;

    public static float kelvinToCelsius(float kelvin) {
        return kelvin - KELVIN;
    }
}
