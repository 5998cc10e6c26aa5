/*
 * Checks what the Manage sensors card does under four conditions: default permissions, location
 * denied once, location denied with the never-ask-again flag stored, and a sensor connection in
 * progress. Each test opens the Menu tab with MenuTab.open, taps manage_sensors, and then looks at
 * the started intent or the latest dialog. The busy case first starts a connection through
 * Injection.provideSensorConnection to an address the test expects to stay pending, and waits for
 * the connection session to report busy before tapping.
 */
package com.dortario.airqualityapp.generalhome.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.main.MainActivity;
import com.dortario.airqualityapp.generalhome.scan.ScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The Manage sensors card and the location-permission logic in front of the Scan page. */
@RunWith(AppTestRunner.class)
public class ManageSensorsTest {

    private Application app;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void manageSensorsOpensTheScanPageForItsResult() {
        MainActivity activity = MenuTab.open().get();

        MenuTab.tap(activity, R.id.manage_sensors);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());
        // The scan page is started for a result with ScanActivity.MANAGE_SENSORS as request code.
        assertEquals(ScanActivity.MANAGE_SENSORS, started.requestCode);
    }

    @Test
    public void locationDeniedOnceStillOpensTheScanPageWhichAsksAgain() {
        // Both location permissions are denied, yet without the stored flag the scan page still
        // opens.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = MenuTab.open().get();

        MenuTab.tap(activity, R.id.manage_sensors);

        assertEquals(ScanActivity.class.getName(),
                MenuTab.nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void locationDeniedForGoodShowsTheSettingsDialogInsteadOfTheScanPage() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The stored flag, not the denied permissions alone, turns the tap into the settings
        // dialog.
        Injection.provideAppSettings(app).setNeverAskedAgainLocation(true);
        MainActivity activity = MenuTab.open().get();

        MenuTab.tap(activity, R.id.manage_sensors);

        assertNull(MenuTab.nextStarted(activity));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.location_permission_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the app-details settings screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);
        Intent settings = MenuTab.nextStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is "package:" followed by the app's package name.
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
    }

    @Test
    public void whileASensorConnectionRunsOnlyTheBusyDialogIsShown() {
        MainActivity activity = MenuTab.open().get();
        // The Sensor tab spins its refresh button while a connection runs; frames are left out
        // from here on, or the endless spin would keep the main looper from ever becoming idle.
        ShadowChoreographer.setPaused(true);
        // A sensor out of range: its connection stays in the session until it times out.
        Injection.provideSensorConnection(app).connect(Collections.singletonList(new CommandInput(
                BleCommand.Command.IMMEDIATE_READ,
                SensorDevice.create("AA:BB:CC:00:00:99", "Air Comfort", DeviceType.AIR_COMFORT_TI), null)));
        // Waits up to 5000 ms for the session to report busy, so the tap below meets a running
        // connection.
        AppTestEnvironment.idleUntil(() -> Injection.provideConnectionSession().isBusy(), 5000);

        MenuTab.tap(activity, R.id.manage_sensors);

        // While busy, no screen is started; only the busy dialog shows.
        assertNull(MenuTab.nextStarted(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.device_is_busy),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
