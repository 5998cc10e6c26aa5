package com.dortario.airqualityapp.generalhome.util;

import android.content.Context;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.ble.SimulatedBle;
import standin.ble.SimulatedSensor;

/**
 * Sensors the user has already added, as the Scan page adds them: the simulated sensor is in
 * range and the app's sensor-creation service commissions it (clock set, logs downloaded).
 */
public final class PhoneSensors {

    private PhoneSensors() {
    }

    public static void add(SimulatedSensor sensor, DeviceType type) {
        Context app = RuntimeEnvironment.getApplication();
        SimulatedBle.addSensor(sensor);
        ArrayList<SensorDevice> devices = new ArrayList<>(Collections.singletonList(
                SensorDevice.create(sensor.getAddress(), type.getDeviceTypeName(), type)));
        try {
            Injection.provideServiceInvoker(app).startSensorCreationService(devices);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        AppTestEnvironment.idleUntil(() -> AppTestEnvironment.storedSensor(sensor.getAddress()) != null
                && !Injection.provideConnectionSession().isBusy(), 30000);
    }
    /** Turns the THI display on for the sensor, as its settings page does. */
    public static void showThi(String address) {
        Map<String, String> change = new HashMap<>();
        change.put("show_thi", "1");
        Injection.provideSensorRepository(RuntimeEnvironment.getApplication()).updateSensor(address, change);
    }
}
