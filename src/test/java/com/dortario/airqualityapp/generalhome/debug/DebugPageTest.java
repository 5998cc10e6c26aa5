/*
 * Drives the debug page through the app's screens under Robolectric. The Menu's version label
 * unlocks debug mode, and each debug action is checked by what it leaves behind: a setting, a
 * record count, a toast or a started intent. setUp resets the test environment and the test store
 * before each test, then reads settings through Injection, where the app's actions write them.
 * Helpers count stored and unsynced climate records for one address through the app's
 * ClimateDataRepository. The data test therefore compares counts before and after each action
 * rather than inspecting storage.
 */
package com.dortario.airqualityapp.generalhome.debug;

import com.android.billingclient.api.TestStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.billing.PlayStore;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.source.ClimateDataRepository;
import com.dortario.airqualityapp.generalhome.data.source.ClimateDataSource;
import com.dortario.airqualityapp.generalhome.main.MainActivity;
import com.dortario.airqualityapp.generalhome.menu.MenuTab;
import com.dortario.airqualityapp.generalhome.sku.Sku;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.util.PhoneSensors;

import com.google.common.io.ByteStreams;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import standin.ble.SimulatedSensor;

/** Debug mode (five quick taps on the Menu's version label) and the debug page's actions. */
@RunWith(AppTestRunner.class)
public class DebugPageTest {

    /**
     * Address under which the sensor is added and whose climate records are counted, marked synced
     * and looked up after the reset.
     */
    private static final String ADDRESS = "AA:BB:CC:00:37:01";

    private Application app;
    private AppSettings settings;

    /**
     * Runs before each test; resetting TestStore keeps purchases recorded in one test from
     * reaching the next.
     */
    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        TestStore.reset();
        app = RuntimeEnvironment.getApplication();
        settings = Injection.provideAppSettings(app);
    }

    @Test
    public void fiveQuickTapsOpenTheDebugPageWhoseActionsChangeTheSettings() {
        ActivityController<MainActivity> main = MenuTab.open();
        View debugCard = main.get().findViewById(R.id.debug);
        // The card stays hidden until debug mode is on.
        assertEquals(View.GONE, debugCard.getVisibility());

        tapVersion(main.get(), 5);
        assertEquals(View.VISIBLE, debugCard.getVisibility());
        assertTrue(settings.isDebugModeEnabled());
        MenuTab.tap(main.get(), R.id.debug);
        // The Menu starts the page for a result, so the page's disable action can report back
        // through the result intent checked below.
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(DebugActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(DebugActivity.DEBUG_MODE, started.requestCode);
        // Built from the captured intent, as Android would launch it.
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, started.intent).setup().get();

        MenuTab.tap(debug, R.id.serverOption);
        assertTrue(settings.isDevelopmentServerDomainUsed());
        assertEquals("Server: DEV", ((Button) debug.findViewById(R.id.serverOption)).getText().toString());
        MenuTab.tap(debug, R.id.activateThreeMinutesTrial);
        assertEquals(app.getString(R.string.success_activate), ShadowToast.getTextOfLatestToast());
        // The trial end is compared to now() in seconds: it must lie about 180 s (three minutes)
        // ahead, with 5 s of slack; at now 1000 any value from 1176 to 1184 passes.
        assertTrue(Math.abs(settings.getTrialPeriod() - (now() + 180)) < 5);
        assertTrue(PlayStore.isRecordedAsBought(Sku.THI_FREE_TRIAL));
        MenuTab.tap(debug, R.id.disable);

        assertFalse(settings.isDebugModeEnabled());
        assertTrue(debug.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(debug).getResultCode());
        // With true as the default, this passes only if the extra is present and false.
        assertFalse(shadowOf(debug).getResultIntent().getBooleanExtra(DebugActivity.DEBUG_STATUS, true));
        // The card is checked only after the Menu pauses and resumes.
        main.pause().resume();
        assertEquals(View.GONE, debugCard.getVisibility());
    }

    @Test
    public void tapsFurtherApartThanFiveSecondsDoNotCount() {
        MainActivity main = MenuTab.open().get();

        tapVersion(main, 4);
        // 5100 ms is just past the five-second window, so the four earlier taps no longer count
        // and the next tap starts a new run of one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        tapVersion(main, 1);
        assertFalse(settings.isDebugModeEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.debug).getVisibility());

        // That single tap plus these four make five within one window, which unlocks debug mode.
        tapVersion(main, 4);
        assertTrue(settings.isDebugModeEnabled());
    }

    @Test
    public void dataActionsExportTheSettingsMarkRecordsUnsyncedAndResetEverything() throws Exception {
        // Granted before the export, so the test runs it with storage permission held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhoneSensors.add(SimulatedSensor.airComfort(ADDRESS), DeviceType.AIR_COMFORT_TI);
        // Adding the sensor leaves stored records for this address; their count is the baseline
        // the markUnsync step must restore.
        int records = storedRecords();
        assertTrue(records > 0);
        // As the cloud sync does once the server has taken the records.
        JSONArray pending = climate().getUnsyncRecords(ADDRESS);
        // Collects each pending record's "s" value, which is what markSynchronizedRecords is
        // given.
        long[] taken = new long[pending.length()];
        for (int i = 0; i < taken.length; i++) {
            taken[i] = pending.getJSONObject(i).getLong("s");
        }
        climate().markSynchronizedRecords(ADDRESS, taken);
        // Every record now counts as synced, so any unsynced ones later come from markUnsync.
        assertEquals(0, unsynced());
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();

        MenuTab.tap(debug, R.id.exportAppSettings);
        // One-element array because the lambda cannot assign a local; it keeps the intent that
        // ended the wait.
        ShadowActivity.IntentForResult[] mailed = new ShadowActivity.IntentForResult[1];
        AppTestEnvironment.idleUntil(
                () -> (mailed[0] = shadowOf(debug).getNextStartedActivityForResult()) != null, 5000);
        ShadowActivity.IntentForResult started = mailed[0];
        // Started by the fragment: the activity's request code carries the fragment's in its low 16 bits.
        assertEquals(DebugFragment.APP_SETTINGS_EXPORT_EMAIL, started.requestCode & 0xffff);
        // The started intent is a chooser, and the mail intent travels inside it as EXTRA_INTENT.
        Intent mail = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // A file: uri in an intent would stop the chooser from starting on Android 7 and later.
        assertEquals("content", attachment.getScheme());
        // Reading through the content resolver shows that the URI resolves to the exported text.
        String content = new String(ByteStreams.toByteArray(
                app.getContentResolver().openInputStream(attachment)), StandardCharsets.UTF_8);
        // The export is lines of "label: value"; the one sensor added above is counted here.
        assertTrue(content.contains("App version: 4.11.0\n"));
        assertTrue(content.contains("Number of sensors: 1\n"));

        MenuTab.tap(debug, R.id.markUnsync);
        // Every record counted at the start is unsynced again.
        assertEquals(records, unsynced());

        MenuTab.tap(debug, R.id.reset);
        // Reset removes both the records and the stored sensor.
        assertEquals(0, storedRecords());
        assertNull(AppTestEnvironment.storedSensor(ADDRESS));
    }

    @Test
    public void theThreeMinuteTrialIsRefusedWhileAPaidThiIsOwned() {
        // The store reports an owned premium subscription before any page starts.
        PlayStore.own(BillingClient.SkuType.SUBS, Sku.THI_PREMIUM_SUBS);
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // The page itself starts billing; the subscription is restored from the store.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits up to 5000 ms for the restored purchase to be recorded, so the trial tap sees it.
        AppTestEnvironment.idleUntil(() -> PlayStore.isRecordedAsBought(Sku.THI_PREMIUM_SUBS), 5000);

        MenuTab.tap(debug, R.id.activateThreeMinutesTrial);

        assertEquals(app.getString(R.string.unable_to_activate), ShadowToast.getTextOfLatestToast());
        // A refused trial leaves the period at 0 and records no free-trial purchase.
        assertEquals(0, settings.getTrialPeriod());
        assertFalse(PlayStore.isRecordedAsBought(Sku.THI_FREE_TRIAL));
    }

    @Test
    public void toggleButtonsFlipTheirSettingAndNameTheNextAction() {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        Button firmware = debug.findViewById(R.id.showFirmwareVersion);
        Button reminder = debug.findViewById(R.id.buyThiReminder);
        assertEquals(app.getString(R.string.show_firmware_version), firmware.getText().toString());
        // Default reminder interval in seconds; one tap on the reminder button sets it to 60, and
        // a second tap restores this value.
        assertEquals(2629743L, settings.getBuyThiDuration());

        MenuTab.tap(debug, R.id.showFirmwareVersion);
        // Tapped once only; its new label is checked below.
        MenuTab.tap(debug, R.id.showInvalidRecords);
        MenuTab.tap(debug, R.id.buyThiReminder);

        assertTrue(settings.toShowFirmwareVersion());
        assertEquals(app.getString(R.string.hide_firmware_version), firmware.getText().toString());
        assertTrue(settings.toShowInvalidRecords());
        assertEquals(app.getString(R.string.hide_invalid_records),
                ((Button) debug.findViewById(R.id.showInvalidRecords)).getText().toString());
        assertEquals(60L, settings.getBuyThiDuration());
        // At 60 s, the button names the action that goes back to the long interval.
        assertEquals(app.getString(R.string.activate_three_month_reminder), reminder.getText().toString());

        // A second tap flips each toggle back.
        MenuTab.tap(debug, R.id.showFirmwareVersion);
        MenuTab.tap(debug, R.id.buyThiReminder);
        assertFalse(settings.toShowFirmwareVersion());
        assertEquals(2629743L, settings.getBuyThiDuration());
    }

    /**
     * Taps the label the given number of times with no clock advance between taps, so every tap
     * falls within one window.
     */
    private static void tapVersion(MainActivity main, int times) {
        for (int i = 0; i < times; i++) {
            main.findViewById(R.id.version).performClick();
        }
        // The condition is already true and the timeout is 0, so callers go straight on to check
        // the result of the taps.
        AppTestEnvironment.idleUntil(() -> true, 0);
    }

    /**
     * Current time in whole seconds, the unit getTrialPeriod is compared in.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Fetched on each call through Injection, the same way the app obtains it.
     */
    private ClimateDataRepository climate() {
        return Injection.provideClimateDataRepository(app);
    }

    /**
     * Length of the JSON array of pending records for ADDRESS.
     */
    private int unsynced() {
        return climate().getUnsyncRecords(ADDRESS).length();
    }

    private int storedRecords() {
        // One-element array so the anonymous callback can write the count.
        final int[] count = {0};
        climate().getAllClimateData(new ClimateDataSource.LoadAllClimateDataCallback() {
            @Override
            public void onAllClimateDataLoaded(int totalLogCount, Map<String, ArrayList<ClimateDataLog>> data) {
                count[0] = totalLogCount;
            }

            @Override
            public void onDataNotAvailable() {
                count[0] = 0;
            }
        });
        // Read right after getAllClimateData returns, so it holds the callback's value only if the
        // callback ran during that call; otherwise it is still 0.
        return count[0];
    }
}
