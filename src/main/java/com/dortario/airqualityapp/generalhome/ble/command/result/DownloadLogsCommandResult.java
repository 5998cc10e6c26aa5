/*
 * Collects the climate log records decoded during a log download, and also maps the device's
 * current readings, settings and thresholds into a ContentValues map. Each decoded record is
 * wrapped in a ClimateDataLog and appended to an in-memory list in the order the cache calls are
 * made. retrieveValues writes only the scalar state, and the cached logs are read separately
 * through getClimateLogs.
 */
package com.dortario.airqualityapp.generalhome.ble.command.result;

import android.content.ContentValues;

import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.data.climate.CO2;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.climate.Humidity;
import com.dortario.airqualityapp.generalhome.data.climate.LUX;
import com.dortario.airqualityapp.generalhome.data.climate.Moisture;
import com.dortario.airqualityapp.generalhome.data.climate.Nutrient;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.UV;
import com.dortario.airqualityapp.generalhome.data.climate.VOC;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;

import java.util.ArrayList;

public class DownloadLogsCommandResult extends CommandResult {

    /**
     * Starts empty, and nothing in this class removes entries, so a reused instance keeps every
     * earlier record.
     */
    private ArrayList<ClimateDataLog> climateLogs = new ArrayList<>();

    public DownloadLogsCommandResult(SensorDevice sensorDevice) {
        // Copies only the address and type from the device, so the name and other fields keep
        // whatever the superclass sets.
        super(sensorDevice.getAddress(), sensorDevice.getDeviceType());
    }

    public DownloadLogsCommandResult(SensorData sensorData) {
        super(sensorData);
    }

    /**
     * Returns the live list rather than a copy, so callers see later additions, and any change
     * they make affects this result.
     */
    public ArrayList<ClimateDataLog> getClimateLogs() {
        return climateLogs;
    }

    /**
     * Overload for records without CO2 or VOC readings; it builds one ClimateDataLog with the
     * final flag set to false and appends it.
     */
    public void cacheDecodedDataLogs(TktTimestamp timestamp, Humidity humidity, Temperature temperature, Moisture moisture,
                                     Nutrient nutrient, LUX lux, UV uv){
        ClimateDataLog cl = new ClimateDataLog(timestamp, humidity, temperature, moisture, nutrient, lux, uv, false);
        climateLogs.add(cl);
    }

    /**
     * Same as the overload above, but it also carries the CO2 and VOC values into the record.
     */
    public void cacheDecodedDataLogs(TktTimestamp timestamp, Humidity humidity, Temperature temperature, CO2 co2,
                                                VOC voc, Moisture moisture, Nutrient nutrient, LUX lux, UV uv){
        ClimateDataLog cl = new ClimateDataLog(timestamp, humidity, temperature, co2, voc, moisture, nutrient, lux, uv, false);
        climateLogs.add(cl);
    }


    @Override
    public ContentValues retrieveValues() {
        ContentValues values = new ContentValues();
        // Readings go to numbered data keys: humidity to data1, temperature to data2, CO2 to data3
        // and VOC to data4, then moisture, nutrient, lux and uv to data5 through data8.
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
        values.put("data8", uv);
        values.put("upgradeable", upgradeable);

        // Each threshold contributes its max, min and enabled flag as a group of three keys, and a
        // null threshold leaves all three out.
        if(tempThreshold != null) {
            values.put("temp_max", tempThreshold.getMax());
            values.put("temp_min", tempThreshold.getMin());
            values.put("temp_notif", tempThreshold.isEnabled());
        }
        if(humThreshold != null) {
            values.put("hum_max", humThreshold.getMax());
            values.put("hum_min", humThreshold.getMin());
            values.put("hum_notif", humThreshold.isEnabled());
        }
        if(moistThreshold != null) {
            values.put("moist_max", moistThreshold.getMax());
            values.put("moist_min", moistThreshold.getMin());
            values.put("moist_notif", moistThreshold.isEnabled());
        }
        if(nutrientThreshold != null) {
            values.put("nutrient_max", nutrientThreshold.getMax());
            values.put("nutrient_min", nutrientThreshold.getMin());
            values.put("nutrient_notif", nutrientThreshold.isEnabled());
        }

        // Timestamps equal to zero are treated as unset and their keys are omitted, while any
        // nonzero value is written as it is.
        if(resetTimestamp != 0){
            values.put("resetTimestamp", resetTimestamp);
        }
        if(lastDownloaded != 0){
            values.put("lastdownloaded", lastDownloaded);
        }
        if(lastUpdated != 0) {
            values.put("lastupdated", lastUpdated);
        }

        return values;
    }
}
