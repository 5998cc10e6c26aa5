/*
 * Drives the sensor creation and refresh services through the app's service invoker against
 * simulated sensors, then checks what the sensor and log repositories hold. create plays the Scan
 * page's Done for one device and idles until the sensor is stored and the connection session is
 * idle; logs reads one address's stored records. The refresh test registers SessionWatch before
 * starting, so it sees which sensor got a log download and which only an immediate read. The
 * packet-loss test uses SensorSeed to run creation and compares stored and simulated log counts.
 */
package com.dortario.airqualityapp.generalhome.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDeviceFactory;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.home.HomeTab;
import com.dortario.airqualityapp.generalhome.info.SensorSeed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.ble.SimulatedBle;
import standin.ble.SimulatedSensor;

/**
 * The rules of the sensor creation and refresh commands the Scan page and the Sensor tab
 * rest on: defaults a new soil sensor gets, the record an empty log still gives, and the choice
 * between a log download and an immediate read.
 */
@RunWith(AppTestRunner.class)
public class SensorCommandsTest {

    /**
     * Each test uses its own addresses, so one test's simulated sensors and stored rows never
     * match another's.
     */
    private static final String SOIL = "C4:BE:84:50:00:01";
    private static final String EMPTY = "C4:BE:84:50:00:02";
    private static final String DUE = "C4:BE:84:50:00:03";
    private static final String RECENT = "C4:BE:84:50:00:04";
    private static final String LOSSY_AIR_COMFORT = "C4:BE:84:50:00:05";
    private static final String LOSSY_SOIL = "C4:BE:84:50:00:06";

    private Application mApp;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void newSoilSensorGetsMoistureAndNutrientRangesWithTheirAlarmsOff() throws Exception {
        SimulatedBle.addSensor(SimulatedSensor.soilQuality(SOIL));

        // Creation runs against the simulated soil sensor; the default ranges below come from that
        // path.
        create(SOIL, DeviceType.SOIL_QUALITY);

        SensorData stored = AppTestEnvironment.storedSensor(SOIL);
        // Moisture defaults to 0 to 70 and nutrients to 0 to 10000, both with their alarms off.
        assertEquals(0, stored.getMoistureThreshold().getMin());
        assertEquals(70, stored.getMoistureThreshold().getMax());
        assertFalse(stored.getMoistureThreshold().isEnabled());
        assertEquals(0, stored.getNutrientThreshold().getMin());
        assertEquals(10000, stored.getNutrientThreshold().getMax());
        assertFalse(stored.getNutrientThreshold().isEnabled());
    }

    @Test
    public void sensorWithAnEmptyLogGetsOneRecordOfItsCurrentReading() throws Exception {
        SimulatedSensor sensor = SimulatedSensor.airComfort(EMPTY);
        sensor.setReadings(22f, 44f);
        // Its logger has recorded nothing yet.
        sensor.setLoggerStart(System.currentTimeMillis() / 1000 + 3600);
        SimulatedBle.addSensor(sensor);

        create(EMPTY, DeviceType.AIR_COMFORT_TI);

        List<ClimateDataLog> logs = logs(EMPTY);
        assertEquals(1, logs.size());
        SensorData stored = AppTestEnvironment.storedSensor(EMPTY);
        // The single record carries the stored lastUpdated as its timestamp, so it was made from
        // the current reading rather than from the log.
        assertEquals(stored.getLastUpdated(), logs.get(0).getUnixTimestamp());
        assertEquals(22f, logs.get(0).getTemperatureRawValue(), 0.1f);
        assertEquals(44f, logs.get(0).getHumidityRawValue(), 0.1f);
    }

    @Test
    public void refreshDownloadsTheLogsOfADueSensorAndOnlyReadsTheOthers() throws Exception {
        SimulatedSensor due = SimulatedSensor.airComfort(DUE);
        SimulatedSensor recent = SimulatedSensor.airComfort(RECENT);
        recent.setReadings(25f, 52f);
        SimulatedBle.addSensor(due);
        SimulatedBle.addSensor(recent);
        // The sensors log every 120 x 10 s: due a period plus 60 s after the last download. The
        // recent one is 10 s short of it, so that it stays so while the test runs.
        HomeTab.saveSensor(DUE, DeviceType.AIR_COMFORT_TI, "Kitchen", 21f, 40f, 1200 + 61);
        // 1250 s is 10 s short of 1260, so RECENT gets only an immediate read.
        HomeTab.saveSensor(RECENT, DeviceType.AIR_COMFORT_TI, "Hall", 21f, 40f, 1200 + 50);
        // Registered before the refresh starts, so both connections are recorded.
        List<String> commands = SessionWatch.startedCommands();

        ArrayList<SensorData> sensors = new ArrayList<>(Arrays.asList(AppTestEnvironment.storedSensor(DUE), AppTestEnvironment.storedSensor(RECENT)));
        Injection.provideServiceInvoker(mApp).startRefreshSensorDataService(sensors);

        // Waits for two distinct commands and an idle session, so both connections have ended
        // before the checks.
        AppTestEnvironment.idleUntil(() -> commands.size() == 2
                && !Injection.provideConnectionSession().isBusy(), 20000);
        // The commands come in list order, DUE first, each with its own command type.
        assertEquals(Arrays.asList("DOWNLOAD_LOGS " + DUE, "IMMEDIATE_READ " + RECENT), commands);
        assertTrue(logs(DUE).size() > 0);
        // RECENT gets no log rows, only its new reading of 25 °C in the sensor row.
        assertEquals(Collections.emptyList(), logs(RECENT));
        assertEquals(25f, AppTestEnvironment.storedSensor(RECENT).getTemperature(), 0.1f);
    }

    @Test
    public void aPacketLostOnTheAirIsAskedForAgainSoNoRecordIsLost() throws Exception {
        SimulatedSensor airComfort = SimulatedSensor.airComfort(LOSSY_AIR_COMFORT);
        SimulatedSensor soil = SimulatedSensor.soilQuality(LOSSY_SOIL);
        // Each simulated sensor drops one packet once during transfer.
        airComfort.losePacketOnce(3);
        soil.losePacketOnce(3);

        SensorSeed.create(airComfort, DeviceType.AIR_COMFORT_TI);
        SensorSeed.create(soil, DeviceType.SOIL_QUALITY);

        // Equal counts mean the dropped packet was requested again and stored.
        assertEquals(airComfort.getLogCount(), SensorSeed.storedLogCount(LOSSY_AIR_COMFORT));
        assertEquals(soil.getLogCount(), SensorSeed.storedLogCount(LOSSY_SOIL));
    }

    /** What the Scan page's Done hands over for one checked sensor, run to its end. */
    private void create(String address, DeviceType type) throws Exception {
        ArrayList<SensorDevice> devices = new ArrayList<>();
        // The device name is the type's toString, as built here.
        devices.add(SensorDeviceFactory.create(address, type.toString(), type));
        Injection.provideServiceInvoker(mApp).startSensorCreationService(devices);
        // Both conditions are needed: the sensor row is written before the session becomes idle.
        AppTestEnvironment.idleUntil(() -> AppTestEnvironment.storedSensor(address) != null
                && !Injection.provideConnectionSession().isBusy(), 20000);
    }

    private List<ClimateDataLog> logs(String address) {
        // getOrDefault returns an empty list for an address without logs, which the refresh test
        // compares against emptyList.
        return AppTestEnvironment.storedLogs().getOrDefault(address, new ArrayList<>());
    }
}
