/*
 * A CommandResult built from an address, type and name whose retrieveValues returns null, so it
 * yields no map of values.
 */
package com.dortario.airqualityapp.generalhome.ble.command.result;

import android.content.ContentValues;

import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;

public class FakeSensorData extends CommandResult{

    public FakeSensorData(String address, DeviceType deviceType, String name) {
        super(address, deviceType, name);
    }

    @Override
    public ContentValues retrieveValues() {
        return null;
    }
}
