/*
 * Connection error for Bluetooth being off: it supplies a default message and overrides the error
 * resource with the turn-on-Bluetooth string.
 */
package com.dortario.airqualityapp.generalhome.exceptions;

import com.dortario.airqualityapp.generalhome.R;

public class BluetoothDisabledException extends BleConnectionException {
  public BluetoothDisabledException(String s) {
    super(s);
  }

  public BluetoothDisabledException() {
    super("Bluetooth is disabled");
  }

  @Override
  public int getErrorResourceId(){
    return R.string.turn_on_bluetooth;
  }
}
