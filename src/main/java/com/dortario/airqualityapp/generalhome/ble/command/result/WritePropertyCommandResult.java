/*
 * Builds the values to store after properties are written to a device: the name and last update
 * time are always written, and the period is included only when it is nonzero.
 */
package com.dortario.airqualityapp.generalhome.ble.command.result;

import android.content.ContentValues;

import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;

public class WritePropertyCommandResult extends CommandResult {

    public WritePropertyCommandResult(SensorDevice sensorDevice) {
        super(sensorDevice.getAddress(), sensorDevice.getDeviceType(), sensorDevice.getName());
    }

    @Override
    public ContentValues retrieveValues() {
        ContentValues values = new ContentValues();
        values.put("name", name);
        if(period != 0){
            values.put("period", period);
        }
        values.put("lastupdated", lastUpdated);
        return values;
    }
}
