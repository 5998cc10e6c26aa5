/*
 * Keeps six fixed sensors in memory in a HashMap keyed by address and serves SensorDataSource
 * calls from it. Saves, updates and deletes change that map, so later reads on the same object see
 * them, but nothing is stored elsewhere. getSensor and getSensors answer through their callbacks
 * synchronously, before returning.
 */
package com.dortario.airqualityapp.generalhome.data.source.local.sensor;

import androidx.annotation.NonNull;

import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.command.result.FakeSensorData;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.exceptions.ApplicationRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FakeSensorLocalDataSource implements SensorDataSource {
    /**
     * Keyed by address, so putting an address already present replaces that entry; HashMap has no
     * fixed iteration order.
     */
    private Map<String, SensorData> mSensors = new HashMap<>();

    public FakeSensorLocalDataSource() {
        // Addresses end in 00 through 05 and types alternate between the two device types; the
        // first four sensors get firmware 0.6.5 and the last two 0.6.6.
        FakeSensorData s1 = new FakeSensorData("00:00:00:00:00:00", DeviceType.AIR_COMFORT_TI, "01");
        s1.setFirmwareVersion("0.6.5");

        FakeSensorData s2 = new FakeSensorData("00:00:00:00:00:01", DeviceType.AIR_QUALITY, "02");
        s2.setFirmwareVersion("0.6.5");

        FakeSensorData s3 = new FakeSensorData("00:00:00:00:00:02", DeviceType.AIR_COMFORT_TI,  "03");
        s3.setFirmwareVersion("0.6.5");

        FakeSensorData s4 = new FakeSensorData("00:00:00:00:00:03", DeviceType.AIR_QUALITY,  "04");
        s4.setFirmwareVersion("0.6.5");

        FakeSensorData s5 = new FakeSensorData("00:00:00:00:00:04", DeviceType.AIR_COMFORT_TI,  "05");
        s5.setFirmwareVersion("0.6.6");

        FakeSensorData s6 = new FakeSensorData("00:00:00:00:00:05", DeviceType.AIR_QUALITY,  "06");
        s6.setFirmwareVersion("0.6.6");

        mSensors.put(s1.getAddress(), s1);
        mSensors.put(s2.getAddress(), s2);
        mSensors.put(s3.getAddress(), s3);

        mSensors.put(s4.getAddress(), s4);
        mSensors.put(s5.getAddress(), s5);
        mSensors.put(s6.getAddress(), s6);

    }

    @Override
    public void getSensors(@NonNull LoadSensorsCallback callback) {
        // Copies the values into a new list, so the callback can change the list without touching
        // the map; the order is not fixed. onSensorsLoaded is called even when the map is empty.
        List<SensorData> sensors = new ArrayList<>(mSensors.values());
        callback.onSensorsLoaded(sensors);
    }

    @Override
    public void getSensor(@NonNull String address, @NonNull GetSensorCallback callback) {
        // An address that is not a key, for example after deleteSensor, gives null and so
        // onDataNotAvailable.
        SensorData sensor = mSensors.get(address);


        if (sensor != null) {
            callback.onSensorLoaded(sensor);
        } else {
            callback.onDataNotAvailable();
        }
    }

    @Override
    public void saveSensor(@NonNull CommandResult result) throws ApplicationRuntimeException {
        // The map holds SensorData, so this compiles only because CommandResult is a SensorData;
        // an entry with the same address is replaced. Nothing here throws the declared exception.
        mSensors.put(result.getAddress(), result);
    }

    @Override
    public boolean updateSensor(@NonNull CommandResult result) {
        // Inserts even when the address was not present, and returns false in every case.
        mSensors.put(result.getAddress(), result);
        return false;
    }

    @Override
    public void updateHorticultureSensor(@NonNull List<CommandResult> results, @NonNull OnFinishUpdateCallback callback) {

    }

    @Override
    public void updateSensor(@NonNull String sensorAddress, @NonNull Map<String, String> parameters) {

    }

    @Override
    public void deleteAllSensors() {
        // After this, getSensors delivers an empty list and getSensor reports no data.
        mSensors.clear();
    }

    @Override
    public void deleteSensor(@NonNull String address) {
        // Removing an address that is not present changes nothing.
        mSensors.remove(address);
    }

    @Override
    public void resetSensorsTimestamp(@NonNull ResetSensorCallback callback) {

    }

    @Override
    public void resetSensorTimestamp(String address, @NonNull ResetSensorCallback callback) {

    }

    @Override
    public void resetSensorsThi(@NonNull ResetSensorCallback callback) {

    }

    @Override
    public void resetSensorTimestamp(String address, long timestamp, long period, @NonNull ResetSensorCallback callback) {

    }

    @Override
    public void getHorticultureSensors(@NonNull LoadSensorsCallback allThiSensors) {

    }

    @Override
    public void getThiEnabledSensors(@NonNull LoadSensorsCallback allThiSensors) {

    }

    @Override
    public void forceDisableAllSensorsThi(@NonNull List<SensorData> results,
                                          @NonNull OnDisableThiSensorListener listener) {

    }
}
