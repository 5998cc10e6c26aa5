/*
 * Base type for the background operations. Each one implements handleOperation and may use
 * hasNewData to decide whether a sensor is due for a log download.
 */
package com.dortario.airqualityapp.generalhome.ble.service.operation;

import com.dortario.airqualityapp.generalhome.ble.model.components.TktPeriod;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;

public abstract class Operation {

    protected abstract void handleOperation();

    protected boolean hasNewData(SensorData sensorData) {
        TktPeriod period = new TktPeriod(sensorData.getPeriod());
        long currentTimeStamp = TktTimestamp.getCurrentUnixTimestamp();
        long timeSinceLastDownload = currentTimeStamp - sensorData.getLastDownloaded();
        long timeSinceLastReset = currentTimeStamp - sensorData.getResetTimestamp();
        // One logging period plus a 60-second margin. With a 600-second period the limit is 660,
        // so a sensor downloaded 700 seconds ago but reset 300 seconds ago is not due.
        long periodInterval = period.asSeconds() + 60;
        return timeSinceLastDownload >= periodInterval
                && timeSinceLastReset >= periodInterval;
    }
}
