/*
 * Sends BLE commands as intents to BleCommandIntentService and starts the service from that intent
 * by hand, as the system would, through startNextService. A session listener registered in setUp
 * records each command type the first time it starts. One test refreshes a stored sensor and
 * checks its new readings and that only an immediate read ran. The other turns the Bluetooth
 * adapter off and checks that the intent leads to no connection and no stored sensor, while the
 * service invoker throws BluetoothDisabledException.
 */
package com.dortario.airqualityapp.generalhome.ble.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.error.Status;
import com.dortario.airqualityapp.generalhome.ble.command.result.ImmediateReadCommandResult;
import com.dortario.airqualityapp.generalhome.ble.connect.ConnectionSession;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.exceptions.BluetoothDisabledException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ble.SimulatedBle;
import standin.ble.SimulatedSensor;

/**
 * BLE commands sent as intents to BleCommandIntentService.
 */
@RunWith(AppTestRunner.class)
public class BleCommandIntentServiceTest {

    private static final String ADDRESS = "C4:BE:84:05:00:01";

    private Application mApp;
    /**
     * Holds command types only, not addresses, each once in first-start order; synchronized
     * because session callbacks may come from another thread.
     */
    private final List<BleCommand.Command> mStarted = Collections.synchronizedList(new ArrayList<BleCommand.Command>());

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        mApp = RuntimeEnvironment.getApplication();
        Injection.provideConnectionSession().addSessionStateListener(new ConnectionSession.OnSessionStateChangeListener() {
            @Override
            public void onSessionStateChanged(ConnectionSession session) {
            }

            @Override
            public void onConnectionStarted(BleCommand.Command command, SensorDevice device) {
                // Drops repeated start reports, so one connection adds its command once.
                if (!mStarted.contains(command)) {
                    mStarted.add(command);
                }
            }

            @Override
            public void onProgress(SensorDevice device, float progress) {
            }

            @Override
            public void onConnectionEnded(BleCommand.Command command, SensorDevice device, Status status) {
            }
        });
    }

    @Test
    public void refreshIntentReadsTheSensorAndStoresItsReadings() {
        SimulatedSensor sensor = SimulatedSensor.airComfort(ADDRESS);
        sensor.setReadings(26.5f, 58f);
        SimulatedBle.addSensor(sensor);
        // Stored at 20 °C and 40 % with lastdownloaded set to now, so the sensor is not due for a
        // log download.
        storeSensor();

        ArrayList<SensorData> sensors = new ArrayList<>(Collections.singletonList(AppTestEnvironment.storedSensor(ADDRESS)));
        // This call only asks for the service; nothing runs until startNextService builds and
        // starts it.
        BleCommandIntentService.startRefreshSensorDataService(mApp, sensors);
        ServiceController<BleCommandIntentService> service = startNextService();

        // 26.5 °C differs from the stored 20 °C, so the tolerance check only passes after the new
        // reading is stored; idleness ensures the connection has ended.
        AppTestEnvironment.idleUntil(() -> Math.abs(AppTestEnvironment.storedSensor(ADDRESS).getTemperature() - 26.5f) < 0.2f
                && !Injection.provideConnectionSession().isBusy(), 20000);
        assertEquals(58f, AppTestEnvironment.storedSensor(ADDRESS).getHumidity(), 0.5f);
        // Logged less than a period ago: a reading, not a log download.
        assertEquals(Collections.singletonList(BleCommand.Command.IMMEDIATE_READ), mStarted);
        // The service stops itself once its command is done.
        AppTestEnvironment.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf(), 5000);
    }

    @Test
    public void withBluetoothOffTheIntentIsDroppedAndTheInvokerRefuses() throws Exception {
        SimulatedBle.addSensor(SimulatedSensor.airComfort(ADDRESS));
        // Disables the adapter through its Robolectric shadow before any command is sent.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        ArrayList<SensorDevice> devices = new ArrayList<>(Collections.singletonList(
                SensorDevice.create(ADDRESS, "Air Comfort", DeviceType.AIR_COMFORT_TI)));
        BleCommandIntentService.startSensorCreationService(mApp, devices);
        ServiceController<BleCommandIntentService> service = startNextService();
        // Waits for the service to stop, then 300 ms of real time in case a late connection would
        // still start.
        AppTestEnvironment.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf(), 5000);
        Thread.sleep(300);

        assertTrue(mStarted.isEmpty());
        // Null means no sensor row was created.
        assertNull(AppTestEnvironment.storedSensor(ADDRESS));

        // On API 21 and above the app calls the operations directly, and is told.
        try {
            // The invoker path checks Bluetooth itself and throws instead of queueing the
            // creation.
            Injection.provideServiceInvoker(mApp).startSensorCreationService(devices);
            fail("expected BluetoothDisabledException");
        } catch (BluetoothDisabledException expected) {
            // refused
        }
    }

    /** Starts the service the app asked for, as the system would. */
    private ServiceController<BleCommandIntentService> startNextService() {
        // getNextStartedService takes the oldest intent the app asked to start and removes it from
        // the queue.
        Intent intent = shadowOf(mApp).getNextStartedService();
        assertNotNull(intent);
        assertEquals(BleCommandIntentService.class.getName(), intent.getComponent().getClassName());
        // create then startCommand with flags 0 and start id 1 delivers the intent the way the
        // system does.
        return Robolectric.buildService(BleCommandIntentService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Writes lastUpdated and lastdownloaded as now, which keeps the refresh on an immediate read.
     */
    private void storeSensor() {
        ImmediateReadCommandResult sensor = new ImmediateReadCommandResult(
                SensorDevice.create(ADDRESS, "Air Comfort", DeviceType.AIR_COMFORT_TI));
        sensor.setFirstName("Air Comfort");
        sensor.setPeriod(120);
        sensor.setBatteryLevel(85);
        sensor.setFirmwareVersion("1.0.0");
        sensor.setTemperature(20f);
        sensor.setHumidity(40f);
        sensor.setLastUpdated(System.currentTimeMillis() / 1000);
        Injection.provideSensorRepository(mApp).saveSensor(sensor);
        Map<String, String> downloaded = new HashMap<>();
        downloaded.put("lastdownloaded", String.valueOf(System.currentTimeMillis() / 1000));
        Injection.provideSensorRepository(mApp).updateSensor(ADDRESS, downloaded);
    }
}
