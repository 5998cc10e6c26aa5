/*
 * Contract for sensor records: saving and updating them from command results or from a map of
 * String values, deleting one or all, loading groups of sensors, resetting stored timestamps and
 * the Thi setting, and reading one sensor or all. Most reads and resets report through callbacks
 * that pair a result with a no-data or no-reset signal.
 */
package com.dortario.airqualityapp.generalhome.data.source;

import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.exceptions.ApplicationRuntimeException;

import java.util.List;
import java.util.Map;

public interface SensorDataSource {
    interface LoadSensorsCallback {
        void onSensorsLoaded(List<SensorData> sensorStatus);

        void onDataNotAvailable();
    }

    interface OnFinishUpdateCallback {
        void onSuccessUpdate();

        void onFailedUpdate();
    }

    interface OnDisableThiSensorListener {
        void onSuccessUpdate(SensorData sensorData);
    }

    interface ResetSensorCallback {
        void onSensorResetFinish();

        void onNoSensorReset();
    }

    interface GetSensorCallback {
        void onSensorLoaded(SensorData sensorData);

        void onDataNotAvailable();
    }

    void saveSensor(CommandResult commandResult) throws ApplicationRuntimeException;

    /**
     * Returns a boolean, unlike the other update forms.
     */
    boolean updateSensor(CommandResult commandResult);

    void updateSensor(String sensor, Map<String, String> mUpdateValues);

    void deleteAllSensors();

    void deleteSensor(String address);

    void getThiEnabledSensors(LoadSensorsCallback callback);

    void getHorticultureSensors(LoadSensorsCallback callback);

    void updateHorticultureSensor(List<CommandResult> result, OnFinishUpdateCallback callback);

    void resetSensorTimestamp(String address, ResetSensorCallback callback);

    /**
     * Overload of the reset above that also takes a start and an end timestamp.
     */
    void resetSensorTimestamp(String address, long startTimestamp, long endTimestamp, ResetSensorCallback callback);

    void resetSensorsTimestamp(ResetSensorCallback callback);

    void resetSensorsThi(ResetSensorCallback callback);

    /**
     * The listener has only a success method, called with a SensorData.
     */
    void forceDisableAllSensorsThi(List<SensorData> sensors, OnDisableThiSensorListener callback);

    void getSensor(String sensor, GetSensorCallback callback);

    void getSensors(LoadSensorsCallback callback);
}
