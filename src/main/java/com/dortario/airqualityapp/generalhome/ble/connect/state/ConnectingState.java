/*
 * Marks the connecting phase and copies the device's address and name once at construction, so a
 * later setName on that device does not change them here.
 */
package com.dortario.airqualityapp.generalhome.ble.connect.state;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;

public class ConnectingState implements ConnectionState {

  String address;
  String name;

  public ConnectingState(SensorDevice device) {
    address = device.getAddress();
    name = device.getName();
  }

  @Override
  public Status getStatus() {
    return Status.CONNECTING;
  }

  @Override
  public int getMessageResourceId() {
    return R.string.connecting;
  }
}
