/*
 * Abstract common supertype that groups the failure states under one type.
 */
package com.dortario.airqualityapp.generalhome.ble.connect.state;

public abstract class FailedState implements ConnectionState {
}
