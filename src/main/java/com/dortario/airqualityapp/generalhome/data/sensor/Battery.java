/*
 * Holds one shared constant, LOW, set to 20, for battery-level checks.
 */
package com.dortario.airqualityapp.generalhome.data.sensor;

public class Battery {

    public static final int LOW = 20;
}
