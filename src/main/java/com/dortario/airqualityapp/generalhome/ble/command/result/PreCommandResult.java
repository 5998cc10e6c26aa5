/*
 * Wraps existing sensor data as a CommandResult, copying it through the superclass constructor,
 * and maps its readings, settings and thresholds into ContentValues. It is the only result type
 * here that is built solely from SensorData and has no device-based constructor.
 */
package com.dortario.airqualityapp.generalhome.ble.command.result;

import android.content.ContentValues;

import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;

public class PreCommandResult extends CommandResult {

    public PreCommandResult(SensorData sensorData) {
        super(sensorData);
    }

    @Override
    public ContentValues retrieveValues() {
        // Every put here runs unconditionally, so null string fields such as the name or firmware
        // version are stored as null values under their keys.
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("type", deviceType.getDeviceTypeId());
        values.put("fw_version", firmwareVersion);
        values.put("battery_level", batteryLevel);
        values.put("name", name);
        values.put("period", period);
        values.put("data2", temperature);
        values.put("data1", humidity);
        values.put("data4", voc);
        values.put("data3", co2);
        values.put("data5", moisture);
        values.put("data6", nutrient);
        values.put("data7", lux);
        values.put("upgradeable", upgradeable);

        // Threshold keys come in groups of max, min and notification flag, and each group is
        // written only when that threshold is set.
        if (tempThreshold != null) {
            values.put("temp_max", tempThreshold.getMax());
            values.put("temp_min", tempThreshold.getMin());
            values.put("temp_notif", tempThreshold.isEnabled());
        }
        if (humThreshold != null) {
            values.put("hum_max", humThreshold.getMax());
            values.put("hum_min", humThreshold.getMin());
            values.put("hum_notif", humThreshold.isEnabled());
        }
        if (moistThreshold != null) {
            values.put("moist_max", moistThreshold.getMax());
            values.put("moist_min", moistThreshold.getMin());
            values.put("moist_notif", moistThreshold.isEnabled());
        }
        if (nutrientThreshold != null) {
            values.put("nutrient_max", nutrientThreshold.getMax());
            values.put("nutrient_min", nutrientThreshold.getMin());
            values.put("nutrient_notif", nutrientThreshold.isEnabled());
        }

        // A zero timestamp counts as unset and its key is left out, while any nonzero reset,
        // download or update time is written.
        if (resetTimestamp != 0) {
            values.put("resetTimestamp", resetTimestamp);
        }
        if (lastDownloaded != 0) {
            values.put("lastdownloaded", lastDownloaded);
        }
        if (lastUpdated != 0) {
            values.put("lastupdated", lastUpdated);
        }

        return values;
    }

}
