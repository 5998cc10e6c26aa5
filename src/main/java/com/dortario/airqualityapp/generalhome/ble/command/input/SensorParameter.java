/*
 * Declares a type with no fields and only a no-argument constructor.
 */
package com.dortario.airqualityapp.generalhome.ble.command.input;

public class SensorParameter {

    public SensorParameter(){

    }
}
