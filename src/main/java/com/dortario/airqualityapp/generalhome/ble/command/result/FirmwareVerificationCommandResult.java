/*
 * Holds the result of a firmware check for one device, taking its address, type and name from that
 * device, and maps only the firmware version into ContentValues.
 */
package com.dortario.airqualityapp.generalhome.ble.command.result;

import android.content.ContentValues;

import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;

public class FirmwareVerificationCommandResult extends CommandResult {

    public FirmwareVerificationCommandResult(SensorDevice sensorDevice) {
        super(sensorDevice.getAddress(), sensorDevice.getDeviceType(), sensorDevice.getName());
    }

    @Override
    public ContentValues retrieveValues() {
        ContentValues values = new ContentValues();
        values.put("fw_version", firmwareVersion);
        return values;
    }
}
