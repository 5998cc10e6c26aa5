/*
 * Tests that ServerConnection pushes a sensor's settings and climate records to the server with
 * sync and brings them back with cloudPull, using the app's own repositories from Injection. Each
 * test saves a sensor under a fresh random address, stores generated records, runs sync or
 * cloudPull, then reads the sensor and records back through loaders that wait on a latch. setUp
 * must run first: it prepares the environment, picks the address and saves the account
 * credentials. A test that needs a different password, host or network state changes it after
 * setUp, and assertions then check unsynced counts, merged sensor fields and pulled values.
 */
package com.dortario.airqualityapp.generalhome.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.result.ImmediateReadCommandResult;
import com.dortario.airqualityapp.generalhome.ble.command.result.PreCommandResult;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.ClimateDataRepository;
import com.dortario.airqualityapp.generalhome.data.source.ClimateDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.exceptions.ServerRuntimeException;
import com.dortario.airqualityapp.generalhome.login.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The cloud sync protocol against the hosts stand-in. sync = devicepush then recordsync until
 * no record is left unsynced; cloudPull = devicepull (merged into the sensor) then recordpull
 * (saved as synchronized records).
 */
@RunWith(AppTestRunner.class)
public class CloudSyncTest {

    // 2024-01-01 00:00:00 UTC
    private static final long T0 = 1704067200L;
    /**
     * Unseeded, so addresses differ from run to run as well as from test to test; four random
     * bytes give 2^32 possible addresses.
     */
    private static final Random RANDOM = new Random();

    private Application mApp;
    // The stand-in keeps its devices for the whole run, so each test syncs a sensor of its own.
    private String mSensor;
    private ServerConnection mServer;
    private ClimateDataRepository mClimate;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        mApp = RuntimeEnvironment.getApplication();
        // Only the last four bytes vary; %02X writes each value 0..255 as two upper-case hex
        // digits (10 becomes 0A), so the address keeps its six colon-separated pairs.
        mSensor = String.format("5E:C5:%02X:%02X:%02X:%02X", RANDOM.nextInt(256), RANDOM.nextInt(256),
                RANDOM.nextInt(256), RANDOM.nextInt(256));
        mServer = Injection.provideServerConnection(mApp);
        mClimate = Injection.provideClimateDataRepository(mApp);
        // These credentials hold for every test unless a test saves another User over them, as the
        // rejected-credentials test does.
        Injection.provideAppSettings(mApp).save(new User(AppTestEnvironment.USER, AppTestEnvironment.PASSWORD));
    }

    @Test
    public void recordsPushedBySyncComeBackByCloudPull() throws Exception {
        saveSensor("Kitchen", 60);
        // All five records start unsynchronized, which the next assertion confirms before anything
        // is sent.
        mClimate.saveClimateData(new PreCommandResult(loadSensor()), records(5));
        assertEquals(5, mClimate.getUnsyncRecords(mSensor).length());

        // Pushes the device and then record batches; the zero count afterwards shows every record
        // was acknowledged.
        mServer.sync(new PreCommandResult(loadSensor()));
        assertEquals(0, mClimate.getUnsyncRecords(mSensor).length());

        // The phone loses its records (a new phone of the same account).
        mClimate.deleteAllClimateData(mSensor);
        // DOWNLOAD_LOGS makes the pull fetch the stored records as well as the device settings.
        mServer.cloudPull(new PreCommandResult(loadSensor()), BleCommand.Command.DOWNLOAD_LOGS);

        List<ClimateDataLog> pulled = storedRecords();
        assertEquals(5, pulled.size());
        for (ClimateDataLog log : pulled) {
            assertTrue(log.isSynced());
            // Timestamps are T0 + 300 * index, so the long division i / 300 recovers the index
            // exactly: a record at T0 + 900 gives 3 and expects 23 degrees and 43 percent,
            // matching what records() created.
            long i = log.getUnixTimestamp() - T0;
            assertEquals(20.0f + i / 300, log.getTemperatureRawValue(), 0.001f);
            assertEquals(40.0f + i / 300, log.getHumidityRawValue(), 0.001f);
        }
        SensorData sensor = loadSensor();
        // The newest of the five records is index 4 at T0 + 1200, and its temperature of 20 + 4 =
        // 24 becomes the sensor's current reading.
        assertEquals(T0 + 4 * 300, sensor.getLastDownloaded());
        assertEquals(24.0f, sensor.getTemperature(), 0.001f);
    }

    @Test
    public void recordSyncRepeatsUntilEveryBatchIsAcknowledged() throws Exception {
        // More than two batches of 300.
        saveSensor("Kitchen", 60);
        // 650 records need three rounds at 300 per batch: 300, 300 and 50.
        mClimate.saveClimateData(new PreCommandResult(loadSensor()), records(650));

        mServer.sync(new PreCommandResult(loadSensor()));

        assertEquals(0, mClimate.getUnsyncRecords(mSensor).length());
    }

    @Test
    public void rejectedCredentialsFailTheSyncAndKeepTheRecordsUnsynced() throws Exception {
        // Replaces the password saved by setUp before anything is sent.
        Injection.provideAppSettings(mApp).save(new User(AppTestEnvironment.USER, "wrong"));
        saveSensor("Kitchen", 60);
        mClimate.saveClimateData(new PreCommandResult(loadSensor()), records(3));

        // The records stay unsynced because no batch was ever acknowledged.
        assertThrows(ServerRuntimeException.class, () -> mServer.sync(new PreCommandResult(loadSensor())));
        assertEquals(3, mClimate.getUnsyncRecords(mSensor).length());
    }

    @Test
    public void unreachableServerEndsTheSyncAndKeepsTheRecordsUnsynced() throws Exception {
        saveSensor("Kitchen", 60);
        mClimate.saveClimateData(new PreCommandResult(loadSensor()), records(3));
        // Nothing listens on port 1.
        System.setProperty("generalhome.hosts.base", "http://127.0.0.1:1");

        // Unlike the rejected password, an unreachable host is not expected to throw here; the
        // sync just ends and leaves the records unsynced.
        mServer.sync(new PreCommandResult(loadSensor()));

        assertEquals(3, mClimate.getUnsyncRecords(mSensor).length());
    }

    @Test
    public void offlineSyncAndPullThrowBeforeAnyRequest() throws Exception {
        saveSensor("Kitchen", 60);
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees the phone as offline, so both calls below must
        // throw.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        assertThrows(ServerRuntimeException.class, () -> mServer.sync(new PreCommandResult(loadSensor())));
        assertThrows(ServerRuntimeException.class, () -> mServer.cloudPull(
                new PreCommandResult(loadSensor()), BleCommand.Command.DOWNLOAD_LOGS));
    }

    @Test
    public void devicePullAppliesTheServerPeriodTimesSixOnlyFrom5To40() throws Exception {
        // The server holds "Kitchen" with period 120 (sent as 20).
        saveSensor("Kitchen", 120);
        // Puts "Kitchen" with period 120 on the server.
        mServer.sync(new PreCommandResult(loadSensor()));
        PreCommandResult local = new PreCommandResult(loadSensor());
        local.setFirstName("Old name");
        // Changing the local name and period first makes the pull's merge visible in the
        // assertions.
        local.setPeriod(60);

        // By the rule the test names, 120 / 6 = 20 lies in 5..40, so the pull writes back a period
        // of 120.
        mServer.cloudPull(local, BleCommand.Command.IMMEDIATE_READ);
        assertEquals("Kitchen", loadSensor().getName());
        assertEquals(120, loadSensor().getPeriod());

        // A server period of 2 (12 locally) is out of range: the name is merged, the period kept.
        PreCommandResult shortPeriod = new PreCommandResult(loadSensor());
        shortPeriod.setPeriod(12);
        // The server now holds period 2, because this sync sends 12, which is 2 after dividing by
        // 6.
        mServer.sync(shortPeriod);
        local = new PreCommandResult(loadSensor());
        local.setFirstName("Old name");
        // The period isn't changed locally before this pull, so the 120 still in the database is
        // what the assertion expects to survive; 2 * 6 = 12 lies below the accepted local range of
        // 30..240.
        mServer.cloudPull(local, BleCommand.Command.IMMEDIATE_READ);
        assertEquals("Kitchen", loadSensor().getName());
        assertEquals(120, loadSensor().getPeriod());
    }

    /**
     * Saves a complete AIR_COMFORT_TI sensor under this test's address, so sync and cloudPull have
     * a stored device to work from.
     */
    private void saveSensor(String name, int period) {
        ImmediateReadCommandResult sensor = new ImmediateReadCommandResult(
                SensorDevice.create(mSensor, name, DeviceType.AIR_COMFORT_TI));
        sensor.setFirstName(name);
        sensor.setPeriod(period);
        sensor.setFirmwareVersion("0.7.2");
        sensor.setBatteryLevel(90);
        // Unix seconds, the same unit as the record timestamps.
        sensor.setLastUpdated(System.currentTimeMillis() / 1000);
        Injection.provideSensorRepository(mApp).saveSensor(sensor);
    }

    /** Unsynchronized readings 5 minutes apart from T0: 20 °C / 40 % rising by 1 each. */
    private static List<ClimateDataLog> records(int count) {
        List<ClimateDataLog> logs = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The second argument carries humidity and the third temperature, matching how the
            // first test reads them back; the 300L makes the product long before it is added to
            // T0.
            logs.add(new ClimateDataLog(T0 + i * 300L, 40.0f + i, 20.0f + i, 0, 0, 0f, 0f, 0f, 0f, false));
        }
        return logs;
    }

    /**
     * Turns the repository's callback into a blocking call: the one-element array carries the
     * result out of the anonymous class, and the method returns null when onDataNotAvailable
     * fires.
     */
    private SensorData loadSensor() throws InterruptedException {
        final SensorData[] found = new SensorData[1];
        final CountDownLatch loaded = new CountDownLatch(1);
        // The repository's cache is forgotten so the database answers.
        Injection.provideSensorRepository(mApp).setCacheDirty();
        Injection.provideSensorRepository(mApp).getSensor(mSensor, new SensorDataSource.GetSensorCallback() {
            @Override
            public void onSensorLoaded(SensorData sensor) {
                found[0] = sensor;
                loaded.countDown();
            }

            @Override
            public void onDataNotAvailable() {
                loaded.countDown();
            }
        });
        // await returns false if neither callback fires within 5 s, which fails the test instead
        // of returning a stale null.
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        return found[0];
    }

    /**
     * Collects this sensor's stored records in a blocking way, returning an empty list when
     * nothing is stored for it.
     */
    private List<ClimateDataLog> storedRecords() throws InterruptedException {
        final List<ClimateDataLog> logs = new ArrayList<>();
        final CountDownLatch loaded = new CountDownLatch(1);
        mClimate.getAllClimateData(new ClimateDataSource.LoadAllClimateDataCallback() {
            @Override
            public void onAllClimateDataLoaded(int sensors, Map<String, ArrayList<ClimateDataLog>> map) {
                // The map is keyed by sensor address and may hold other sensors' records, so only
                // this test's entry is taken.
                if (map.containsKey(mSensor)) {
                    logs.addAll(map.get(mSensor));
                }
                loaded.countDown();
            }

            @Override
            public void onDataNotAvailable() {
                loaded.countDown();
            }
        });
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        return logs;
    }
}
