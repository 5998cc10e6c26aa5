/*
 * Robolectric tests of the sensor page. Each test puts a simulated sensor into the app through
 * SensorSeed, either by the full create path with radio and log download or by a plain repository
 * save. It then opens InfoActivity with that sensor as its intent extra and drives the page by
 * clicking its views. Chart checks poll through AppTestEnvironment.idleUntil and count the
 * LineData entries of the ChartHelper views, because loads finish on other threads; span turns
 * chart X values back into Unix seconds for range checks. Refresh tests change the simulated
 * readings and wait on both the stored sensor row and the connection session before asserting. The
 * room dialog tests lay out its RecyclerView by hand and answer camera and permission requests
 * through the ShadowActivity.
 */
package com.dortario.airqualityapp.generalhome.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.ClimateDataSource;
import com.dortario.airqualityapp.generalhome.info.chart.ChartHelper;
import com.dortario.airqualityapp.generalhome.info.chart.ChartRange;
import com.github.mikephil.charting.data.LineData;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ble.SimulatedBle;
import standin.ble.SimulatedSensor;

/**
 * The sensor page (InfoActivity with its InfoFragment): readings and climate charts,
 * refresh now, room icon and photo.
 */
@RunWith(AppTestRunner.class)
public class InfoActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestEnvironment.setUp();
    }

    /**
     * Builds the activity through create, start and resume with the sensor as the
     * InfoActivity.SENSOR extra. It returns only once the first chart load is over, so callers can
     * click the day, tab and refresh controls straight away.
     */
    private static InfoActivity open(SensorData sensor) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)
                .putExtra(InfoActivity.SENSOR, sensor);
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        // The page drops a day change asked while its first load still runs, as a user's tap
        // would be: the test waits for that load to end (and its thread with it).
        View loading = activity.findViewById(R.id.chart_progress_bar_layout);
        // The progress layout turning GONE marks the end of the first load; five seconds caps that
        // wait.
        AppTestEnvironment.idleUntil(() -> loading.getVisibility() == View.GONE, 5000);
        // The extra margin is wall-clock time from System.currentTimeMillis, 100 ms past the
        // hidden progress bar and capped at one second, while queued tasks keep running.
        long settled = System.currentTimeMillis() + 100;
        AppTestEnvironment.idleUntil(() -> System.currentTimeMillis() > settled, 1000);
        return activity;
    }

    /** Taps refresh once the page allows it (it is off while the radio is busy with the sensor). */
    private static void refresh(InfoActivity activity) {
        View refresh = activity.findViewById(R.id.refresh);
        // Polls up to five seconds for the button to be enabled, so the tap lands after any sensor
        // work the page started on its own.
        AppTestEnvironment.idleUntil(refresh::isEnabled, 5000);
        refresh.performClick();
    }

    /**
     * Null line data, as before anything has loaded, counts as zero entries, so the polling
     * conditions can run before the first load ends.
     */
    private static int entries(ChartHelper chart) {
        LineData data = chart.getLineData();
        return data == null ? 0 : data.getEntryCount();
    }

    /** Unix seconds of the first and the last entry shown. */
    private static long[] span(ChartHelper chart) {
        LineData data = chart.getLineData();
        // Chart X values are kept minus TktTimestamp.CHART_OFFSET, and adding it back gives Unix
        // seconds; the cast drops any fraction. This reads the line data directly, so call it only
        // once entries() has seen a nonzero count.
        return new long[]{(long) data.getXMin() + TktTimestamp.CHART_OFFSET,
                (long) data.getXMax() + TktTimestamp.CHART_OFFSET};
    }

    private static long startOf(LocalDate day) {
        // Midnight at the start of the given day in the default time zone, turned from
        // milliseconds into Unix seconds.
        return day.toDateTimeAtStartOfDay().getMillis() / 1000L;
    }

    /**
     * Starts the logger at the start of the day so many days ago. The app stores each reading ten
     * minutes after its slot, as it sets the sensor's slow clock, so on every run the readings
     * (every 20 minutes) lie ten minutes away from each midnight and fall on their own day's chart.
     */
    private static void startLoggerDaysAgo(SimulatedSensor sim, int days) {
        // With days set to 3, the logger starts at 00:00 three days before today, so three full
        // past days plus today's slots so far are on the sensor.
        sim.setLoggerStart(startOf(new LocalDate().minusDays(days)));
    }


    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    @Test
    public void chartsShowTheDownloadedHistoryByDayWeekAndMonth() throws Exception {
        SimulatedSensor sim = SimulatedSensor.airComfort("C0:18:00:00:00:01");
        startLoggerDaysAgo(sim, 3);
        SensorData sensor = SensorSeed.create(sim, DeviceType.AIR_COMFORT_TI);
        InfoActivity activity = open(sensor);

        assertEquals(sensor.getName(), activity.getTitle().toString());
        // The label must equal the info_battery_level string formatted with 85, the value this
        // simulated sensor reports.
        assertEquals(activity.getString(R.string.info_battery_level, 85), text(activity, R.id.battery_label));
        assertTrue(((TextView) activity.findViewById(R.id.temperature_view).findViewById(R.id.label))
                .getText().toString().contains("22"));
        // The THI chart stays hidden because the sensor was created without THI display turned on.
        assertEquals(View.GONE, activity.findViewById(R.id.thi_chart).getVisibility());

        // Yesterday: one reading every 20 minutes, all of that day.
        ChartHelper top = activity.findViewById(R.id.chart_top);
        ChartHelper bottom = activity.findViewById(R.id.chart_bottom);
        activity.findViewById(R.id.previous_day).performClick();
        // 72 entries is one full day: 24 hours at three readings an hour. Both charts must reach
        // it.
        AppTestEnvironment.idleUntil(() -> entries(top) == 72 && entries(bottom) == 72, 5000);
        LocalDate today = new LocalDate();
        long[] yesterday = span(top);
        // Both ends of the span lie in yesterday, at or after its midnight and before today's.
        assertTrue(yesterday[0] >= startOf(today.minusDays(1)) && yesterday[1] < startOf(today));
        assertFalse(activity.getString(R.string.info_today).equals(text(activity, R.id.day_button_text)));

        // Week: the seven days up to today, which hold the whole three-day history.
        activity.findViewById(R.id.week_tab).performClick();
        // Three full days hold 3 × 72 = 216 readings. The wait accepts 215 or more, and the exact
        // count is then checked against the database.
        AppTestEnvironment.idleUntil(() -> entries(top) >= 3 * 72 - 1, 5000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.week_range_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.previous_day).getVisibility());
        // The week covers the seven days up to today, so every stored log of this sensor, from
        // three days ago onward, is on the chart.
        assertEquals(SensorSeed.storedLogCount(sensor.getAddress()), entries(top));

        // Month: only the current month, with the month and year pickers.
        activity.findViewById(R.id.month_tab).performClick();
        // A zero-timeout wait that just runs the tasks already queued, so the tab switch takes
        // effect.
        AppTestEnvironment.idleUntil(() -> true, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.month_spinner).getVisibility());
        // On the 1st only today's readings fall in the month.
        if (today.getDayOfMonth() > 1) {
            assertTrue(entries(top) > 0);
        }
        if (entries(top) > 0) {
            // The first entry is no earlier than midnight on the 1st, so no reading from last
            // month is drawn.
            assertTrue(span(top)[0] >= startOf(today.withDayOfMonth(1)));
        }
    }

    @Test
    public void thiChartShowsOnlyForASensorShowingThi() throws Exception {
        SimulatedSensor sim = SimulatedSensor.airComfort("C0:18:00:00:00:02");
        startLoggerDaysAgo(sim, 2);
        SensorData sensor = SensorSeed.create(sim, DeviceType.AIR_COMFORT_TI);
        SensorSeed.showThi(sensor.getAddress());

        // Read back from the database, because the sensor that create returned was read before
        // showThi changed the row.
        InfoActivity activity = open(AppTestEnvironment.storedSensor(sensor.getAddress()));
        ChartHelper thi = activity.findViewById(R.id.thi_chart);
        assertNotNull(activity.findViewById(R.id.thi_view));
        activity.findViewById(R.id.previous_day).performClick();
        // THI entries come from the same logged readings, one per 20-minute slot, so yesterday's
        // THI chart also holds 72.
        AppTestEnvironment.idleUntil(() -> entries(thi) == 72, 5000);
        assertEquals(View.VISIBLE, thi.getVisibility());
    }

    @Test
    public void aReadingAfterTheFreeTrialEndedTurnsThiOff() throws Exception {
        SimulatedSensor sim = SimulatedSensor.airComfort("C0:18:00:00:00:04");
        SensorData sensor = SensorSeed.create(sim, DeviceType.AIR_COMFORT_TI);
        SensorSeed.showThi(sensor.getAddress());
        // The user took the trial (Menu).
        Injection.provideTrialManager(RuntimeEnvironment.getApplication()).enable30daysFreeTrial();
        InfoActivity activity = open(AppTestEnvironment.storedSensor(sensor.getAddress()));

        // While the trial runs, a reading leaves THI on.
        sim.setReadings(30f, 50f);
        refresh(activity);
        // Waits up to ten seconds until the stored temperature is within 0.1 of 30 and the session
        // has let go of the sensor, so the THI flag is read after this reading is fully handled.
        AppTestEnvironment.idleUntil(() -> Math.abs(AppTestEnvironment.storedSensor(sim.getAddress()).getTemperature() - 30f) < 0.1f
                && !Injection.provideConnectionSession().isBusyWith(sim.getAddress()), 10000);
        assertTrue(AppTestEnvironment.storedSensor(sim.getAddress()).isShowThi());

        // Once its end time has passed, the next reading turns it off.
        Injection.provideAppSettings(RuntimeEnvironment.getApplication())
                .setTrialPeriod(TktTimestamp.getCurrentUnixTimestamp() - 60);
        // The trial end is now 60 seconds in the past, in Unix seconds; the second refresh does
        // the reading that should clear the flag.
        refresh(activity);
        // Waits for the stored row to show THI display off after that reading.
        AppTestEnvironment.idleUntil(() -> !AppTestEnvironment.storedSensor(sim.getAddress()).isShowThi(), 10000);
    }

    @Test
    public void theVocAndCo2TabOfAnAirQualitySensorShowsItsVocAndCo2Readings() throws Exception {
        SimulatedSensor sim = SimulatedSensor.airQuality("C0:18:00:00:00:04");
        startLoggerDaysAgo(sim, 2);
        InfoActivity activity = open(SensorSeed.create(sim, DeviceType.AIR_QUALITY));

        ChartHelper top = activity.findViewById(R.id.chart_top);
        activity.findViewById(R.id.previous_day).performClick();
        AppTestEnvironment.idleUntil(() -> entries(top) == 72, 5000);
        // Before the tab switch, every value in the top chart stays under 40.
        assertTrue(top.getLineData().getYMax() < 40);
        // The same readings give the VOC chart as many entries over the same time.
        activity.findViewById(R.id.chart_humidty).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);
        // After tapping the chart_humidty tab, the top chart holds the same 72 entries, now with
        // every value above 100.
        assertEquals(72, entries(top));
        assertTrue(top.getLineData().getYMin() > 100);
    }

    @Test
    public void soilSensorGetsTheSoilChartsInsteadOfTheAirCharts() throws Exception {
        SimulatedSensor sim = SimulatedSensor.soilQuality("C0:18:00:00:00:03");
        startLoggerDaysAgo(sim, 2);
        SensorData sensor = SensorSeed.create(sim, DeviceType.SOIL_QUALITY);
        InfoActivity activity = open(sensor);

        ChartHelper moisture = activity.findViewById(R.id.moisture_chart);
        activity.findViewById(R.id.previous_day).performClick();
        // The moisture chart gets yesterday's 72 readings, like the air charts of the other sensor
        // types.
        AppTestEnvironment.idleUntil(() -> entries(moisture) == 72, 5000);
        assertEquals(View.VISIBLE, moisture.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nutrient_chart_top).getVisibility());
        // The air chart and the THI chart are both hidden for this device type.
        assertEquals(View.GONE, activity.findViewById(R.id.chart_top).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.thi_chart).getVisibility());
    }

    @Test
    public void refreshReadsTheSensorNowAndShowsTheNewReading() throws Exception {
        SimulatedSensor sim = SimulatedSensor.airComfort("C0:19:00:00:00:01");
        SensorData sensor = SensorSeed.create(sim, DeviceType.AIR_COMFORT_TI);
        // Counted before the page opens, to compare with the count after the refresh.
        int logs = SensorSeed.storedLogCount(sensor.getAddress());
        InfoActivity activity = open(sensor);

        sim.setReadings(31.5f, 58f);
        refresh(activity);
        // 0.1 absorbs float rounding of the stored temperature; the session check keeps the next
        // asserts from racing the radio work.
        AppTestEnvironment.idleUntil(() -> Math.abs(AppTestEnvironment.storedSensor(sim.getAddress()).getTemperature() - 31.5f) < 0.1f
                && !Injection.provideConnectionSession().isBusyWith(sim.getAddress()), 10000);
        // The session is no longer busy a moment before the page turns refresh back on.
        AppTestEnvironment.idleUntil(() -> ((TextView) activity.findViewById(R.id.temperature_view)
                .findViewById(R.id.label)).getText().toString().contains("31")
                && activity.findViewById(R.id.refresh).isEnabled(), 5000);
        // Humidity must be within 0.5 of the 58 the simulation now reports.
        assertEquals(58f, AppTestEnvironment.storedSensor(sim.getAddress()).getHumidity(), 0.5f);
        // Logs were downloaded a moment ago, so this was an immediate read: no new logs.
        assertEquals(logs, SensorSeed.storedLogCount(sensor.getAddress()));
    }

    @Test
    public void refreshOfASensorWithLogsDueDownloadsThemIntoTheCharts() throws Exception {
        SimulatedSensor sim = SimulatedSensor.airComfort("C0:19:00:00:00:02");
        startLoggerDaysAgo(sim, 2);
        // Puts the sensor on the simulated radio without the create path, so the app knows it only
        // through the row saved next.
        SimulatedBle.addSensor(sim);
        // Known to the app but never downloaded.
        SensorData sensor = SensorSeed.save(sim.getAddress(), DeviceType.AIR_COMFORT_TI, "Hall", false);
        // Nothing has been downloaded yet, so any logs found later came from the refresh.
        assertEquals(0, SensorSeed.storedLogCount(sensor.getAddress()));
        InfoActivity activity = open(sensor);
        ChartHelper top = activity.findViewById(R.id.chart_top);
        // Yesterday is selected before the refresh, so the reload after the download draws that
        // day.
        activity.findViewById(R.id.previous_day).performClick();

        // The download fills the database and the chart of the day on screen reloads.
        refresh(activity);
        // The logs are stored before the sensor row's download time: the wait covers both.
        AppTestEnvironment.idleUntil(() -> entries(top) == 72
                && AppTestEnvironment.storedSensor(sensor.getAddress()).getLastDownloaded() > 0, 10000);
        // The logger started two days ago, so at least 2 × 72 = 144 readings of the two full days
        // are stored, plus today's slots so far.
        assertTrue(SensorSeed.storedLogCount(sensor.getAddress()) >= 2 * 72);
    }

    @Test
    public void settingsButtonOpensTheSettingsScreenAndAThiChangeThereClosesThePage() throws Exception {
        SensorData sensor = SensorSeed.save("C0:21:00:00:01:01", DeviceType.AIR_COMFORT_TI, "Nook", false);
        InfoActivity activity = open(sensor);
        // The shadow records activities started for a result and lets the test feed results back.
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.settings).performClick();
        // The settings screen is started for a result and gets the same sensor, matched by
        // address, in the SENSOR extra.
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(com.dortario.airqualityapp.generalhome.infosettings.InfoSettingsActivity.class.getName(),
                settings.intent.getComponent().getClassName());
        assertEquals(sensor.getAddress(),
                ((SensorData) settings.intent.getParcelableExtra(InfoActivity.SENSOR)).getAddress());

        // Back from settings without a result keeps the page; RESULT_OK (showHomePage) closes it.
        shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // A cancelled result leaves the page open.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.settings).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // RESULT_OK from the settings screen finishes the page.
        assertTrue(activity.isFinishing());
    }

    private static DialogFragment openRoomDialog(InfoActivity activity) {
        // Tapping the page icon shows the room picker as a DialogFragment tagged "room"; the zero
        // wait lets the fragment transaction run before the lookup.
        activity.findViewById(R.id.icon).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("room");
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void roomIconAndCameraPhotoFromTheInfoPageAreStored() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        SensorData sensor = SensorSeed.save("C0:20:00:00:00:01", DeviceType.AIR_COMFORT_TI, "Den", false);
        InfoActivity activity = open(sensor);

        // A room icon: the kitchen (room 4).
        DialogFragment dialog = openRoomDialog(activity);
        RecyclerView icons = dialog.getView().findViewById(R.id.recyclerView);
        // A RecyclerView binds no view holders until it is measured and laid out. The 2000 by 200
        // pixel layout gives it room to bind the holder at position 4.
        icons.measure(0, 0);
        icons.layout(0, 0, 2000, 200);
        icons.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.icon_container).performClick();
        AppTestEnvironment.idleUntil(() -> AppTestEnvironment.storedSensor(sensor.getAddress()).getRoomId() == 4, 5000);
        // Picking a room leaves the stored custom icon empty.
        assertEquals("", AppTestEnvironment.storedSensor(sensor.getAddress()).getIcon());

        // A photo: the camera app is asked to write into a file of the app's FileProvider.
        openRoomDialog(activity).getView().findViewById(R.id.camera).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);
        ShadowActivity shadow = shadowOf(activity);
        // The camera request is the next activity started for a result.
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The output must be a content URI of the app's FileProvider, whose authority is the
        // package name plus ".fileprovider".
        assertEquals(activity.getPackageName() + ".fileprovider", output.getAuthority());

        // The camera writes into the given URI, so the result carries no data.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        AppTestEnvironment.idleUntil(() -> output.toString().equals(AppTestEnvironment.storedSensor(sensor.getAddress()).getIcon()), 5000);
        // A photo stores its URI as the icon and sets the room id back to 0.
        assertEquals(0, AppTestEnvironment.storedSensor(sensor.getAddress()).getRoomId());
    }

    @Test
    public void cameraWithoutPermissionAsksFirstAndOpensOnceGranted() throws Exception {
        SensorData sensor = SensorSeed.save("C0:20:00:00:00:02", DeviceType.AIR_COMFORT_TI, "Loft", false);
        InfoActivity activity = open(sensor);
        ShadowActivity shadow = shadowOf(activity);

        // Camera permission was not granted in this test, so the camera button asks for it first.
        openRoomDialog(activity).getView().findViewById(R.id.camera).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertNotNull(request);
        // Request code 1 is the one onRequestPermissionsResult is later called with.
        assertEquals(1, request.requestCode);
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // Before the grant, either nothing was started or the started activity is not the camera.
        assertTrue(started == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // requested permission counts as granted.
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(1, request.requestedPermissions, granted);
        // Once granted, the same tap's camera request goes out.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadow.getNextStartedActivityForResult().intent.getAction());
    }
}
