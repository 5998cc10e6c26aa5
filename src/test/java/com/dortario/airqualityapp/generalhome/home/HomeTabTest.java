/*
 * Tests the Sensor tab through whole MainActivity instances built by the HomeTab helper, with
 * sensors and weather written straight into the app's stored data and settings beforehand. Each
 * test saves sensors and settings, opens the activity, clicks real views and lets posted work run
 * before asserting on view text, drawables, stored settings or started intents. Several tests
 * change settings while the tab stays open to check that it follows them live. Others reopen the
 * tab in a fresh activity to check what it kept. The setup turns off the weather refresh for every
 * test, so the outdoor panel only ever shows what the test stored.
 */
package com.dortario.airqualityapp.generalhome.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.connect.ActiveConnection;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.home.view.list.mover.ItemTouchHelperAdapter;
import com.dortario.airqualityapp.generalhome.info.InfoActivity;
import com.dortario.airqualityapp.generalhome.info.SensorSeed;
import com.dortario.airqualityapp.generalhome.main.MainActivity;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.weather.data.airqualityindex.Data;
import com.dortario.airqualityapp.generalhome.weather.data.airqualityindex.Pollution;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.Coord;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.Main;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.OutsideWeather;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.Sys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The Sensor tab's list and outdoor panel, reordering and the list/thumbnail
 * switch, a row opening the sensor's page, and the location "always denied" dialog.
 */
@RunWith(AppTestRunner.class)
public class HomeTabTest {

    /**
     * Distinct addresses so that each saved sensor is its own row; the reorder test needs all
     * three at once.
     */
    private static final String KITCHEN = "C4:BE:84:10:00:01";
    private static final String BEDROOM = "C4:BE:84:10:00:02";
    private static final String OFFICE = "C4:BE:84:10:00:03";

    private Application mApp;
    private AppSettings mSettings;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        mApp = RuntimeEnvironment.getApplication();
        // The same settings object the app gets from Injection, so weather, AQI and view mode
        // written here are what the tab reads and observes.
        mSettings = Injection.provideAppSettings(mApp);
        // The weather was checked in this foreground visit: the panel shows the cached one only.
        Injection.provideAppLifeCycle(mApp).setToCheckNewWeatherData(false);
    }

    @Test
    public void listShowsIndoorReadingsAndTheOutdoorPanelFollowsTheCachedWeatherLive() {
        // A stored sensor is needed for the outdoor panel to show at all; with none it stays
        // hidden, as the blank-panel test checks.
        HomeTab.saveSensor(KITCHEN, DeviceType.AIR_COMFORT_TI, "Kitchen", 23.5f, 48f, 60);
        // weather() stores 12 °C as 285.15 K, and the panel is expected to show "12.0°C", so the
        // tab converts back to Celsius and formats it with one decimal.
        mSettings.setOutsideWeather(weather("Berlin", 12f, 71f));
        // An AQI of 28 is expected to give the aqi_good drawable; 120 further down gives the
        // sensitive-groups drawable.
        mSettings.setOzone(new Pollution(new Data(28)));
        MainActivity main = HomeTab.open().get();

        // With a single sensor saved, row 0 can only be the Kitchen one.
        View row = HomeTab.row(HomeTab.list(main), 0);
        assertEquals("Kitchen", HomeTab.text(row, R.id.name));
        // Readings are shown with one decimal and a unit, so 23.5f reads "23.5°C" and 48f reads
        // "48.0%".
        assertEquals("23.5°C", HomeTab.text(row, R.id.temperature_value));
        assertEquals("48.0%", HomeTab.text(row, R.id.humidity_value));

        View panel = main.findViewById(R.id.outside_weather_data);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Berlin", HomeTab.text(panel, R.id.outdoor_name));
        assertEquals("12.0°C", HomeTab.text(panel, R.id.temperature_value));
        assertEquals("71.0%", HomeTab.text(panel, R.id.humidity_value));
        assertEquals(R.drawable.aqi_good, drawableOf(panel.findViewById(R.id.iv_pollution)));

        // New weather reaches the open tab without reloading it.
        mSettings.setOutsideWeather(weather("Cairo", 24f, 45f));
        mSettings.setOzone(new Pollution(new Data(120)));
        // Only settings were written, not the activity; letting queued work run is what must carry
        // the change into the panel views captured above.
        AppTestEnvironment.idleUntil(() -> true, 0);
        assertEquals("Cairo", HomeTab.text(panel, R.id.outdoor_name));
        assertEquals("24.0°C", HomeTab.text(panel, R.id.temperature_value));
        assertEquals(R.drawable.aqi_unhealthy_for_sensitive_groups,
                drawableOf(panel.findViewById(R.id.iv_pollution)));

        // Tapping the AQI logo adds the legend as a DialogFragment under the tag
        // "AirQualityIndexDialog", looked up by that tag below.
        panel.findViewById(R.id.iv_aqi_logo).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);
        DialogFragment legend = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("AirQualityIndexDialog");
        assertTrue(legend instanceof AirQualityIndexDialog);
        assertTrue(legend.getDialog().isShowing());
    }

    @Test
    public void aStoppedTabLetsGoOfTheConnectionAndTheSettingsAndCatchesUpWhenResumed() {
        HomeTab.saveSensor(KITCHEN, DeviceType.AIR_COMFORT_TI, "Kitchen", 23.5f, 48f, 60);
        mSettings.setOutsideWeather(weather("Berlin", 12f, 71f));
        // Observer counts are taken before opening and while open. After stopping, the count must
        // fall back to the first value, and after resuming it must equal the open count exactly,
        // so a second registration on resume would fail that check.
        ActiveConnection connection = Injection.provideActiveConnection();
        int observers = connection.countObservers();
        ActivityController<MainActivity> main = HomeTab.open();
        int listening = connection.countObservers();

        main.pause().stop();
        assertEquals(observers, connection.countObservers());
        // Written while the tab is stopped and not observing, so the resumed tab has to read it
        // from settings itself.
        mSettings.setOutsideWeather(weather("Cairo", 24f, 45f));
        main.start().resume();
        AppTestEnvironment.idleUntil(() -> true, 0);
        assertEquals(listening, connection.countObservers());
        assertEquals("Cairo", HomeTab.text(main.get().findViewById(R.id.outside_weather_data), R.id.outdoor_name));
    }

    @Test
    public void outdoorPanelIsBlankWithoutWeatherOrAqiAndHiddenWithoutSensors() {
        // With no sensors, the panel is GONE and the empty-list view is shown in its place.
        MainActivity empty = HomeTab.open().get();
        assertEquals(View.GONE, empty.findViewById(R.id.outside_weather_data).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyList).getVisibility());

        HomeTab.saveSensor(KITCHEN, DeviceType.AIR_COMFORT_TI, "Kitchen", 23.5f, 48f, 60);
        // A fresh activity is opened, because the first one was built before any sensor existed.
        MainActivity main = HomeTab.open().get();
        View panel = main.findViewById(R.id.outside_weather_data);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // With no weather stored, the panel falls back to the globe string for the name and "--"
        // for the values.
        assertEquals(mApp.getString(R.string.globe), HomeTab.text(panel, R.id.outdoor_name));
        assertEquals("--", HomeTab.text(panel, R.id.temperature_value));

        mSettings.setOutsideWeather(weather("Berlin", 12f, 71f));
        AppTestEnvironment.idleUntil(() -> true, 0);
        assertEquals("Berlin", HomeTab.text(panel, R.id.outdoor_name));
        // An AQI of 0 is no reading: the panel is blanked again.
        mSettings.setOzone(new Pollution(new Data(0)));
        // The blanking happens even though the Berlin weather is still stored, so a zero AQI alone
        // decides it.
        AppTestEnvironment.idleUntil(() -> true, 0);
        assertEquals(mApp.getString(R.string.globe), HomeTab.text(panel, R.id.outdoor_name));
        assertEquals("--", HomeTab.text(panel, R.id.humidity_value));
    }

    @Test
    public void draggedOrderIsKeptAndTheRowViewCardSwitchesToThumbnails() {
        // All three sensors get the same readings, so only the names tell the rows apart.
        HomeTab.saveSensor(KITCHEN, DeviceType.AIR_COMFORT_TI, "Kitchen", 21f, 40f, 60);
        HomeTab.saveSensor(BEDROOM, DeviceType.AIR_COMFORT_TI, "Bedroom", 21f, 40f, 60);
        HomeTab.saveSensor(OFFICE, DeviceType.AIR_COMFORT_TI, "Office", 21f, 40f, 60);
        MainActivity main = HomeTab.open().get();
        // The starting order is read from the list rather than assumed, so the test holds for
        // whatever order the tab first gives.
        String first = HomeTab.rowNames(main).get(0);
        String second = HomeTab.rowNames(main).get(1);
        String third = HomeTab.rowNames(main).get(2);

        // What the drag helper does when a row is dragged one place down.
        ((ItemTouchHelperAdapter) HomeTab.list(main).getAdapter()).onItemMove(0, 1);
        // Moving position 0 to 1 swaps the first two rows. The reopened activity must show the
        // same order, so the move has to be stored and not just held in the adapter.
        assertEquals(Arrays.asList(second, first, third), HomeTab.rowNames(main));
        MainActivity reopened = HomeTab.open().get();
        assertEquals(Arrays.asList(second, first, third), HomeTab.rowNames(reopened));

        // The rowView card toggles the row layout: thumbnail rows contain circle_area and list
        // rows contain cardView. The stored view mode reads 8 after this switch and 0 after
        // switching back.
        reopened.findViewById(R.id.rowView).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);
        View row = HomeTab.row(HomeTab.list(reopened), 0);
        assertNotNull(row.findViewById(R.id.circle_area));
        assertEquals(8, mSettings.getListView());
        // The tab opens again with the thumbnails, and its card switches back to the list.
        MainActivity again = HomeTab.open().get();
        assertNotNull(HomeTab.row(HomeTab.list(again), 0).findViewById(R.id.circle_area));
        again.findViewById(R.id.rowView).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);
        assertNotNull(HomeTab.row(HomeTab.list(again), 0).findViewById(R.id.cardView));
        assertEquals(0, mSettings.getListView());
    }

    @Test
    public void aSensorInHorticultureModeIsShownAsAThumbnailToo() {
        HomeTab.saveSensor(KITCHEN, DeviceType.AIR_COMFORT_TI, "Kitchen", 21f, 40f, 60);
        // Marks the Kitchen sensor for horticulture, with stage order 1, enabled bounds and now as
        // the seeding time. The test only checks that such a sensor still becomes a thumbnail
        // carrying its name.
        SensorSeed.horticulture(KITCHEN, 1, System.currentTimeMillis() / 1000L, 1,
                new Threshold(20, 27, true), new Threshold(65, 85, true));
        MainActivity main = HomeTab.open().get();

        main.findViewById(R.id.rowView).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);

        View row = HomeTab.row(HomeTab.list(main), 0);
        assertNotNull(row.findViewById(R.id.circle_area));
        assertEquals("Kitchen", HomeTab.text(row, R.id.name));
    }

    @Test
    public void tappingARowOpensTheSensorsPageForItsResult() {
        HomeTab.saveSensor(KITCHEN, DeviceType.AIR_COMFORT_TI, "Kitchen", 21f, 40f, 60);
        MainActivity main = HomeTab.open().get();

        RecyclerView list = HomeTab.list(main);
        // A row that is already laid out is used directly; otherwise HomeTab.row supplies it.
        View row = list.getChildCount() > 0 ? list.getChildAt(0) : HomeTab.row(list, 0);
        row.findViewById(R.id.cardView).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);

        // The page is started for a result, so it is taken from the activities started for result,
        // which also carries the request code checked below.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(InfoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(InfoActivity.SENSOR_INFO_IS_FINISH, started.requestCode);
        // The tapped sensor travels as a parcelable extra under InfoActivity.SENSOR; its address
        // and name show that it is the Kitchen row.
        SensorData sensor = started.intent.getParcelableExtra(InfoActivity.SENSOR);
        assertEquals(KITCHEN, sensor.getAddress());
        assertEquals("Kitchen", sensor.getName());
    }

    @Test
    public void addingASensorWhileLocationIsDeniedForGoodOffersTheAppSettings() {
        // A denied permission together with the never-ask-again flag is the case where Android
        // will not show its own prompt again, so the tab has to show its own dialog.
        shadowOf(mApp).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        mSettings.setNeverAskedAgainLocation(true);
        MainActivity main = HomeTab.open().get();

        main.findViewById(R.id.loadingLogo).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);

        // Nothing may be started before the dialog is answered.
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mApp.getString(R.string.location_permission_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the system's app-details screen for this package, built from
        // "package:" and the package name.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + mApp.getPackageName()), settings.getData());
    }

    /** Weather as the weather host gives it: temperature in Kelvin, read now. */
    private static OutsideWeather weather(String city, float celsius, float humidity) {
        return new OutsideWeather(new Coord(13.4, 52.5), new Main(celsius + 273.15f, humidity),
                new Sys("DE"), System.currentTimeMillis() / 1000L, city);
    }

    /**
     * Robolectric's shadow of the drawable gives the resource id it was created from, so drawables
     * compare as R.drawable ids.
     */
    private static int drawableOf(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
