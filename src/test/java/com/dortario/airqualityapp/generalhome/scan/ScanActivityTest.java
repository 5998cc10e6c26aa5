/*
 * Exercises the Scan page through Robolectric, mixing a simulated radio with hand-built
 * advertisements. It covers adding a checked new sensor and removing an unchecked saved one. It
 * also checks that duplicate or unreadable advertisements are filtered, that Done is refused while
 * the connection session is busy, and that a permanent location refusal ends the page. Most tests
 * start a service, then poll AppTestEnvironment.idleUntil until the stored sensor appears and the
 * session is no longer busy. Results are then checked in the database, the news repository and,
 * through direct JSON POSTs, the cloud server. Sensors can also be created by calling the creation
 * service directly instead of going through the page.
 */
package com.dortario.airqualityapp.generalhome.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.SessionWatch;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDeviceFactory;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.news.NewsData;
import com.dortario.airqualityapp.generalhome.data.news.NewsType;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.NewsDataSource;
import com.dortario.airqualityapp.generalhome.home.HomeTab;
import com.dortario.airqualityapp.generalhome.info.SensorSeed;
import com.dortario.airqualityapp.generalhome.login.User;
import com.dortario.airqualityapp.generalhome.main.MainActivity;
import com.dortario.airqualityapp.generalhome.server.Servers;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.util.permission.FineLocationPermission;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import standin.ble.SimulatedBle;
import standin.ble.SimulatedSensor;

/**
 * The Scan page reached from the Sensor tab, which lists the sensors around and the
 * saved ones; Done adds the checked new sensors (over the radio, into the database and the cloud)
 * and removes the unchecked saved ones.
 */
@RunWith(AppTestRunner.class)
public class ScanActivityTest {

    /**
     * Each address is the one sensor or saved record its test works on; the same three are reused
     * across tests.
     */
    private static final String NEW = "C4:BE:84:16:00:01";
    private static final String OLD = "C4:BE:84:16:00:02";
    private static final String ELSE = "C4:BE:84:16:00:03";

    private Application mApp;
    private AppSettings mSettings;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        mApp = RuntimeEnvironment.getApplication();
        mSettings = Injection.provideAppSettings(mApp);
        // Turned off before every test, so the app lifecycle starts no weather check during these
        // runs.
        Injection.provideAppLifeCycle(mApp).setToCheckNewWeatherData(false);
    }

    @Test
    public void sensorFoundByTheScanIsAddedWithItsLogsAndShownOnTheSensorTab() throws Exception {
        SimulatedSensor sensor = SimulatedSensor.airComfort(NEW);
        sensor.setReadings(23f, 50f);
        SimulatedBle.addSensor(sensor);
        ActivityController<MainActivity> home = HomeTab.open();
        MainActivity main = home.get();

        // The scan menu item must start ScanActivity for a result; the captured request supplies
        // the intent and the request code used later.
        shadowOf(main).clickMenuItem(R.id.action_scan);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(ScanActivity.MANAGE_SENSORS, request.requestCode);
        // Moves the Sensor tab out of the foreground as if the scan page covered it; restart,
        // start and resume below bring it back in that order.
        home.pause().stop();
        // Built from the same intent MainActivity sent, so any extras it put in reach the page.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, request.intent).setup().get();
        AppTestEnvironment.idleUntil(() -> true, 0);
        // Called after the page is set up, so the scan it started is running to receive the
        // advertisement.
        SimulatedBle.advertise();

        // One sensor row; listed() already leaves out the trailing state row.
        assertEquals(1, listed(scan).size());
        View row = row(scan, 0);
        assertEquals(NEW, text(row, R.id.address));
        // Tapping the row checks it; only checked new sensors are added on Done.
        row.findViewById(R.id.list_item).performClick();
        shadowOf(scan).clickMenuItem(R.id.action_done);

        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        // The page reports through this extra that there are checked sensors to handle; the Sensor
        // tab reads it when the result comes back.
        assertTrue(result.getBooleanExtra(ScanActivity.CHECKED_SENSORS_LIST, false));
        // The add runs after the page finishes, so the test waits up to 20 s for the record and
        // for the session to go idle.
        AppTestEnvironment.idleUntil(() -> AppTestEnvironment.storedSensor(NEW) != null
                && !Injection.provideConnectionSession().isBusy(), 20000);
        SensorData stored = AppTestEnvironment.storedSensor(NEW);
        assertEquals(sensor.getName(), stored.getName());
        // Looser tolerance than the 0.1 used for the read in the logged-in test.
        assertEquals(23f, stored.getTemperature(), 0.6f);
        // Logged out: the whole log was downloaded and pushed to the cloud.
        assertEquals(sensor.getLogCount(), logCount(NEW));
        // Queried without credentials, as a logged-out phone would see the device.
        assertNotNull(cloudDevice(NEW));

        home.restart().start();
        // Delivers the same request intent and result as onActivityResult would, before resume,
        // which is the platform's order.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        home.resume();
        // The row appears asynchronously, so this polls the tab's row names for up to 5 s.
        AppTestEnvironment.idleUntil(() -> HomeTab.rowNames(main).contains(sensor.getName()), 5000);
    }

    @Test
    public void loggedInTheSensorIsReadAtOnceThenTakesTheSettingsTheAccountHolds() throws Exception {
        // Saving the user is what makes the app treat the phone as logged in for the rest of the
        // test.
        mSettings.save(new User(AppTestEnvironment.USER, AppTestEnvironment.PASSWORD));
        // The account already holds this sensor, with its alarm range set on another phone.
        pushToAccount(NEW, 18, 24);
        SimulatedSensor sensor = SimulatedSensor.airComfort(NEW);
        sensor.setReadings(19f, 61f);
        SimulatedBle.addSensor(sensor);
        List<String> commands = SessionWatch.startedCommands();

        // Skips the page and hands the creation service the list that Done would build.
        create(NEW, DeviceType.AIR_COMFORT_TI);

        // Waits for the create and the follow-up read, two commands in all, and for the session to
        // settle.
        AppTestEnvironment.idleUntil(() -> commands.size() == 2
                && !Injection.provideConnectionSession().isBusy(), 20000);
        // The refresh after the read found the sensor just set (not due): it read it again,
        // after pulling the account's settings, and downloaded no log.
        assertEquals(Arrays.asList("CREATE_SENSOR " + NEW, "IMMEDIATE_READ " + NEW), commands);
        SensorData stored = AppTestEnvironment.storedSensor(NEW);
        // The temperature comes from the follow-up read; the thresholds checked next come from the
        // account, not from the sensor.
        assertEquals(19f, stored.getTemperature(), 0.1f);
        assertEquals(18, stored.getTemperatureThreshold().getMin());
        assertEquals(24, stored.getTemperatureThreshold().getMax());
        // No log was downloaded, since the refresh found the sensor just set.
        assertEquals(0, logCount(NEW));
    }

    @Test
    public void uncheckingASavedSensorRemovesItItsDataAndNewsThenAddsTheCheckedNewOne() throws Exception {
        SimulatedSensor old = SimulatedSensor.airComfort(OLD);
        SimulatedBle.addSensor(old);
        // Adds the old sensor through the creation service first so it has logs, news and a record
        // to lose.
        create(OLD, DeviceType.AIR_COMFORT_TI);
        AppTestEnvironment.idleUntil(() -> AppTestEnvironment.storedSensor(OLD) != null
                && !Injection.provideConnectionSession().isBusy(), 20000);
        // A news item for the old sensor, so the test can check that removing the sensor also
        // removes its news.
        Injection.provideNewsRepository(mApp).saveNews(new NewsData(OLD, old.getName(),
                System.currentTimeMillis() / 1000, NewsType.BATTERY_LOW));
        // Guards the later check of zero logs: it only means something if there were logs before.
        assertTrue(logCount(OLD) > 0);
        // A soil sensor, so the final check can tell the new record by its device type.
        SimulatedBle.addSensor(SimulatedSensor.soilQuality(NEW));

        // Opened without the Sensor tab's intent; the page loads saved sensors by itself.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The saved sensors are loaded off the main thread.
        AppTestEnvironment.idleUntil(() -> listed(scan).contains(OLD), 5000);
        SimulatedBle.advertise();
        // New sensors first, then the saved ones, which start checked.
        assertEquals(Arrays.asList(NEW, OLD), listed(scan));
        // Checks the new sensor at the top.
        row(scan, 0).findViewById(R.id.list_item).performClick();
        // Unchecks the saved sensor, which started checked; this is what marks it for removal.
        row(scan, 1).findViewById(R.id.list_item).performClick();
        shadowOf(scan).clickMenuItem(R.id.action_done);

        // The page may finish only after the removal work, so this polls instead of asserting at
        // once.
        AppTestEnvironment.idleUntil(() -> scan.isFinishing(), 5000);
        assertTrue(shadowOf(scan).getResultIntent().getBooleanExtra(ScanActivity.CHECKED_SENSORS_LIST, false));
        // The record, its logs and its news are all gone before the new sensor is even stored.
        assertNull(AppTestEnvironment.storedSensor(OLD));
        assertEquals(0, logCount(OLD));
        assertEquals(0, newsCount(OLD));
        AppTestEnvironment.idleUntil(() -> AppTestEnvironment.storedSensor(NEW) != null
                && !Injection.provideConnectionSession().isBusy(), 20000);
        // The new sensor is stored with the type from the advertised soil sensor.
        assertEquals(DeviceType.SOIL_QUALITY, AppTestEnvironment.storedSensor(NEW).getDeviceType());
    }

    @Test
    public void scanListsOnlyKnownSensorsWithAReadablePacketEachOnce() {
        SimulatedBle.addSensor(SimulatedSensor.airQuality(NEW));
        // The saved sensor also advertises, so it could appear twice if saved and found rows were
        // not merged.
        HomeTab.saveSensor(OLD, DeviceType.AIR_COMFORT_TI, "Hall", 21f, 40f, 60);
        SimulatedBle.addSensor(SimulatedSensor.airComfort(OLD));
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        AppTestEnvironment.idleUntil(() -> listed(scan).contains(OLD), 5000);

        // Advertising twice must still give one row per sensor.
        SimulatedBle.advertise();
        SimulatedBle.advertise();
        // A device with a sensor's name but a type byte that is no number, and one with a
        // sensor's packet but another name.
        deliver(advertisement(ELSE, "Air Comfort", 0x1a));
        // An address outside the constants, used once for the advertisement carrying a non-sensor
        // name.
        deliver(advertisement("C4:BE:84:16:00:04", "Fitness Band", 0x03));

        assertEquals(Arrays.asList(NEW, OLD), listed(scan));
        // The type column of the new sensor's row shows the advertised air-quality type, not the
        // saved sensor's.
        assertEquals(DeviceType.AIR_QUALITY.getDeviceTypeName(), text(row(scan, 0), R.id.type));
    }

    @Test
    public void doneWhileTheRadioIsBusyShowsTheBusyDialogAndChangesNothing() throws Exception {
        SimulatedSensor busy = SimulatedSensor.airComfort(OLD);
        // 20 days of 24 × 3600 s, 1,728,000 s before now, so the download has a long log to fetch
        // and keeps the session busy.
        busy.setLoggerStart(System.currentTimeMillis() / 1000 - 20 * 24 * 3600);
        SimulatedBle.addSensor(busy);
        // Never downloaded: the whole long log comes.
        HomeTab.saveSensor(OLD, DeviceType.AIR_COMFORT_TI, "Hall", 21f, 40f, System.currentTimeMillis() / 1000);
        SimulatedBle.addSensor(SimulatedSensor.airComfort(NEW));
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        AppTestEnvironment.idleUntil(() -> listed(scan).contains(OLD), 5000);
        SimulatedBle.advertise();
        // Row 0 is the new sensor, checked here; row 1 below is the saved one, unchecked.
        row(scan, 0).findViewById(R.id.list_item).performClick();
        row(scan, 1).findViewById(R.id.list_item).performClick();
        ArrayList<SensorData> download = new ArrayList<>();
        download.add(AppTestEnvironment.storedSensor(OLD));
        // Starts a download of the saved sensor and returns only once the session is busy, so Done
        // below meets a busy radio.
        SessionWatch.startAndAwaitBusy(() ->
                Injection.provideServiceInvoker(mApp).startRefreshSensorDataService(download));

        // Done is pressed while the download still runs.
        shadowOf(scan).clickMenuItem(R.id.action_done);

        // The page stays open and shows the busy dialog instead of acting.
        assertFalse(scan.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mApp.getString(R.string.device_is_busy),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // After the download ends, the saved sensor is still there and the new one was never
        // added, so Done had no delayed effect.
        AppTestEnvironment.idleUntil(() -> !Injection.provideConnectionSession().isBusy(), 30000);
        assertNotNull(AppTestEnvironment.storedSensor(OLD));
        assertNull(AppTestEnvironment.storedSensor(NEW));
    }

    @Test
    public void locationRefusedForGoodEndsTheScanPageAndTheSensorTabOffersTheSettings() {
        // Both location permissions refused, so neither request can be granted.
        shadowOf(mApp).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = HomeTab.open().get();
        // The Sensor tab's logo also opens the scan page for a result; the request is captured as
        // with the menu item.
        main.findViewById(R.id.loadingLogo).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, request.intent).setup().get();

        // The page asks for fine location as it opens, then for coarse location; Android shows
        // the first request and answers the second at once with nothing. The user refuses
        // fine location with "don't ask again": no rationale may be shown any more.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
        // Hands the page a refusal of fine location only, as the system would after the user chose
        // "don't ask again".
        scan.onRequestPermissionsResult(FineLocationPermission.PERMISSION_REQUEST_FINE_AND_COARSE_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertTrue(scan.isFinishing());
        // The refusal is stored, so the app can tell later that it may not ask again.
        assertTrue(mSettings.isNeverAskedAgainLocation());
        Intent result = shadowOf(scan).getResultIntent();
        // The extra tells the Sensor tab to show the settings dialog instead of asking again.
        assertTrue(result.getBooleanExtra(ScanActivity.SHOW_DENIED_PERMISSION_DIALOG, false));
        // Passes the page's own result code and intent back, as onActivityResult would.
        shadowOf(main).receiveResult(request.intent, shadowOf(scan).getResultCode(), result);
        AppTestEnvironment.idleUntil(() -> true, 0);
        // The latest dialog must be the location message the Sensor tab shows from that extra.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mApp.getString(R.string.location_permission_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** What ScanPresenter.done hands over for one checked sensor. */
    private void create(String address, DeviceType type) throws Exception {
        // A single device whose name is the type's toString(), the same shape Done hands over.
        ArrayList<SensorDevice> devices = new ArrayList<>();
        devices.add(SensorDeviceFactory.create(address, type.toString(), type));
        Injection.provideServiceInvoker(mApp).startSensorCreationService(devices);
    }

    private static RecyclerView table(ScanActivity scan) {
        return scan.findViewById(R.id.scan_table);
    }

    /** Addresses of the sensor rows of the scan list, top to bottom (the last row is the state). */
    private static List<String> listed(ScanActivity scan) {
        // Idles first so rows added by pending work are counted.
        AppTestEnvironment.idleUntil(() -> true, 0);
        List<String> addresses = new ArrayList<>();
        // Stops one short of the item count to skip the state row; with an empty adapter the bound
        // is -1 and the list stays empty.
        for (int i = 0; i < table(scan).getAdapter().getItemCount() - 1; i++) {
            addresses.add(text(row(scan, i), R.id.address));
        }
        return addresses;
    }

    /** A sensor row as the scan list's adapter binds it. */
    @SuppressWarnings("unchecked")
    private static View row(ScanActivity scan, int position) {
        // Builds and binds a fresh holder instead of reading a laid-out child, so the result does
        // not depend on which rows the RecyclerView has drawn.
        RecyclerView table = table(scan);
        RecyclerView.Adapter adapter = table.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(table, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** One advertisement laid out as the sensors send theirs: flags, maker data, name. */
    private static ScanResult advertisement(String address, String name, int type) {
        // The shadow device carries the name, so it is also reachable through BluetoothDevice as
        // well as through the record.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        // 18 fixed bytes before the name: 3 for the first structure, 13 for the maker data, 2 for
        // the name's length and type.
        byte[] data = new byte[18 + nameBytes.length];
        data[0] = 0x02;
        data[1] = 0x01;
        data[2] = 0x06;
        // The length byte counts the 0xff type byte and the 11 bytes after it, data[5] to
        // data[15]: 12 in all.
        data[3] = 0x0c;
        data[4] = (byte) 0xff;
        String[] parts = address.split(":");
        // The address goes in reversed: its last pair lands at data[5] and its first at data[10];
        // data[11] to data[14] stay zero.
        for (int i = 0; i < 6; i++) {
            data[5 + i] = (byte) Integer.parseInt(parts[5 - i], 16);
        }
        data[15] = (byte) type;
        // The length counts the 0x09 type byte plus the name, hence one more than the name's byte
        // count.
        data[16] = (byte) (nameBytes.length + 1);
        data[17] = 0x09;
        System.arraycopy(nameBytes, 0, data, 18, nameBytes.length);
        // Parsed back through ScanRecord, so the page sees the same structures a real
        // advertisement would give it.
        return new ScanResult(device, ScanRecord.parseFromBytes(data), -60, SystemClock.elapsedRealtimeNanos());
    }

    /** Hands the result to every scan running, as the radio does. */
    private static void deliver(ScanResult result) {
        // The result goes to every active scan through its callback, as the radio would, so a page
        // whose scan has not started receives nothing.
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(
                BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans()) {
            scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private int logCount(String address) {
        return SensorSeed.storedLogCount(address);
    }

    private int newsCount(String address) {
        // A one-element array because the anonymous callback can only change state it captures,
        // not a local int.
        final int[] count = new int[1];
        Injection.provideNewsRepository(mApp).getAllNews(new NewsDataSource.LoadNewsCallback() {
            @Override
            public void onNewsLoaded(List<NewsData> news) {
                for (NewsData item : news) {
                    if (address.equals(item.getAddress())) {
                        count[0]++;
                    }
                }
            }

            @Override
            public void onNewsDataNotAvailable() {
            }
        });
        // Read as soon as getAllNews returns, so only news delivered to the callback before then
        // is counted.
        return count[0];
    }

    /** The device as the cloud holds it for a phone that is not logged in, or null. */
    static JSONObject cloudDevice(String address) throws Exception {
        JSONObject reply = cloud(new JSONObject().put("command", "devicepull").put("device_addr", address));
        // optInt yields 0 when success is missing, so any reply without success 1 gives null.
        return reply.optInt("success") == 1 ? reply : null;
    }

    /** Puts the device under the test account, with this temperature alarm range. */
    private static void pushToAccount(String address, int minTemperature, int maxTemperature) throws Exception {
        // The server's reply is discarded; a failed push shows up later as the account's settings
        // not arriving.
        cloud(new JSONObject().put("command", "devicepush")
                .put("user_login", AppTestEnvironment.USER).put("user_password", AppTestEnvironment.PASSWORD)
                .put("device_addr", address).put("device_type", DeviceType.AIR_COMFORT_TI.getDeviceTypeId())
                .put("device_name", "Air Comfort").put("device_fwv", "1.0.0").put("device_bat", 85)
                .put("device_per", 20)
                .put("device_min_settings", new JSONObject().put("temperature", minTemperature)
                        .put("humidity", 35).put("soil_moisture", 0).put("soil_nutrient", 0))
                .put("device_max_settings", new JSONObject().put("temperature", maxTemperature)
                        .put("humidity", 65).put("soil_moisture", 70)));
    }

    private static JSONObject cloud(JSONObject request) throws Exception {
        // Every cloud call in these tests goes to the server that Servers.PRODUCTION names, with
        // the JSON as the POST body.
        HttpURLConnection connection = (HttpURLConnection)
                new URL(Servers.PRODUCTION.url()).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole reply body as one token.
            return new JSONObject(scanner.useDelimiter("\\A").next());
        } finally {
            // Runs after the body is read or after the read throws.
            connection.disconnect();
        }
    }
}
