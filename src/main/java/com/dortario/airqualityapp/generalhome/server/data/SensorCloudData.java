/*
 * Sensor record from the cloud that copies an existing SensorData; the copy constructor leaves the
 * timestamp at 0, and Gson fills it from the JSON key "s".
 */
package com.dortario.airqualityapp.generalhome.server.data;

import com.google.gson.annotations.SerializedName;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;

public class SensorCloudData extends SensorData {

    public SensorCloudData(SensorData sensorData){
        super(sensorData);
    }

    private @SerializedName("s") long timeStamp;
    public long getTimeStamp() {
        return timeStamp;
    }

}
