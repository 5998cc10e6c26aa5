/*
 * Drives the firmware upgrade through the UI under Robolectric: PhoneSensors commissions a
 * simulated sensor, and the test then opens the Menu or FirmwareUpgradeActivity and clicks the
 * row's button. On the successful path it follows each started intent by hand, from MainActivity
 * to FirmwareUpgradeActivity to TransmitActivity. Meanwhile runAsThePhone advances the main looper
 * and forwards every Bluetooth adapter state change as a broadcast, recording it in
 * adapterStatesSeen. The refusal paths check that no activity starts and that a toast or dialog
 * gives the reason: bundled version already installed, Bluetooth off, or another sensor connection
 * busy. setUp must capture the adapter state so that only later changes are counted.
 */
package com.dortario.airqualityapp.generalhome.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.main.MainActivity;
import com.dortario.airqualityapp.generalhome.menu.MenuTab;
import com.dortario.airqualityapp.generalhome.transmit.TransmitActivity;
import com.dortario.airqualityapp.generalhome.util.PhoneSensors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ble.SimulatedSensor;

/** Firmware upgrade of a sensor from the Menu's Upgrade page. */
@RunWith(AppTestRunner.class)
public class FirmwareUpgradeTest {

    /**
     * One address serves every test, because each test adds its sensor afresh after
     * AppTestEnvironment.setUp.
     */
    private static final String ADDRESS = "AA:BB:CC:00:34:01";

    private Application app;
    /**
     * Shared between setUp and runAsThePhone: the last adapter state already reported to the app,
     * and every change reported so far, in order.
     */
    private int lastAdapterState;
    private final List<Integer> adapterStatesSeen = new ArrayList<>();

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        app = RuntimeEnvironment.getApplication();
        // Without this baseline the first poll in runAsThePhone would record the starting state as
        // a change.
        lastAdapterState = BluetoothAdapter.getDefaultAdapter().getState();
    }

    @Test
    public void upgradeSendsTheImageResetsBluetoothAndSavesTheNewVersion() {
        SimulatedSensor sensor = SimulatedSensor.airComfort(ADDRESS);
        // Older than the bundled 0.7.2, so the sensor counts as needing an upgrade.
        sensor.setFirmwareVersion("0.6.0");
        PhoneSensors.add(sensor, DeviceType.AIR_COMFORT_TI);
        ActivityController<MainActivity> main = MenuTab.open();
        TextView upgradeLabel = main.get().findViewById(R.id.upgradeLabel);
        // The label turns red once the Menu finds a sensor to upgrade; it waits up to 5 s.
        runAsThePhone(() -> upgradeLabel.getCurrentTextColor() == app.getColor(R.color.red), 5000);

        MenuTab.tap(main.get(), R.id.upgrade);
        // The Menu starts the page for a result, and Robolectric only records the intent, so the
        // test builds the activity itself from that intent below.
        ShadowActivity.IntentForResult upgradePage = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(FirmwareUpgradeActivity.class.getName(), upgradePage.intent.getComponent().getClassName());
        assertEquals(FirmwareUpgradeActivity.UPGRADE_PAGE_IS_FINISH, upgradePage.requestCode);
        // Pausing and stopping mirrors the Menu going to the back stack, which makes the later
        // restart, start and resume meaningful.
        main.pause().stop();
        FirmwareUpgradeActivity upgrade = Robolectric.buildActivity(FirmwareUpgradeActivity.class,
                upgradePage.intent).setup().get();
        // Rows are filled in asynchronously, so the button only exists once the list has a child.
        Button button = awaitRowButton(upgrade);
        assertEquals(app.getString(R.string.upgrade), button.getText().toString());

        // A sensor that needs an upgrade makes the click start TransmitActivity, which sends the
        // image.
        button.performClick();
        Intent transmitIntent = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(TransmitActivity.class.getName(), transmitIntent.getComponent().getClassName());
        TransmitActivity transmit = Robolectric.buildActivity(TransmitActivity.class, transmitIntent).setup().get();
        TextView description = transmit.findViewById(R.id.description);
        // Allows up to 60 s of wall-clock time, because the image goes to the simulated sensor
        // through worker threads.
        runAsThePhone(() -> app.getString(R.string.upgraded_successfully).equals(description.getText().toString()), 60000);

        // The new version must be both on the sensor and in the app's storage.
        assertEquals("0.7.2", sensor.getFirmwareVersion());
        assertEquals("0.7.2", AppTestEnvironment.storedSensor(ADDRESS).getFirmwareVersion());
        // Exactly one OFF followed by one ON, as seen at runAsThePhone's polling steps, is the
        // Bluetooth reset the test expects.
        assertEquals(Arrays.asList(BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON), adapterStatesSeen);
        transmit.findViewById(R.id.done).performClick();
        assertTrue(transmit.isFinishing());
        // Back on the Menu, nothing is left to upgrade.
        main.restart().start().resume();
        // White means the Menu now finds nothing to upgrade.
        runAsThePhone(() -> upgradeLabel.getCurrentTextColor() == app.getColor(R.color.white), 5000);
    }

    @Test
    public void aSensorOnTheBundledVersionIsUpToDateAndIsNotUpgraded() {
        SimulatedSensor sensor = SimulatedSensor.airComfort(ADDRESS);
        sensor.setFirmwareVersion("0.7.2");
        PhoneSensors.add(sensor, DeviceType.AIR_COMFORT_TI);
        // Built without an intent, so the page opens directly rather than from the Menu.
        FirmwareUpgradeActivity upgrade = Robolectric.buildActivity(FirmwareUpgradeActivity.class).setup().get();
        Button button = awaitRowButton(upgrade);
        assertEquals(app.getString(R.string.up_to_date), button.getText().toString());

        button.performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);

        // No TransmitActivity is started for a sensor already on the bundled version; a toast is
        // shown instead.
        assertNull(shadowOf(upgrade).getNextStartedActivity());
        assertEquals(app.getString(R.string.firmware_up_to_date), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withBluetoothOffTheUserIsAskedToTurnItOnFirst() {
        SimulatedSensor sensor = SimulatedSensor.airComfort(ADDRESS);
        sensor.setFirmwareVersion("0.6.0");
        PhoneSensors.add(sensor, DeviceType.AIR_COMFORT_TI);
        // Turned off before the page opens, so the click finds the adapter disabled.
        BluetoothAdapter.getDefaultAdapter().disable();
        FirmwareUpgradeActivity upgrade = Robolectric.buildActivity(FirmwareUpgradeActivity.class).setup().get();

        awaitRowButton(upgrade).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);

        assertNull(shadowOf(upgrade).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.turn_on_bluetooth_to_proceed),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button must turn Bluetooth on; the null check that follows shows the
        // upgrade still does not start by itself afterwards.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertNull(shadowOf(upgrade).getNextStartedActivity());
    }

    @Test
    public void whileAnotherSensorConnectionRunsTheUpgradeIsRefused() {
        SimulatedSensor sensor = SimulatedSensor.airComfort(ADDRESS);
        sensor.setFirmwareVersion("0.6.0");
        PhoneSensors.add(sensor, DeviceType.AIR_COMFORT_TI);
        FirmwareUpgradeActivity upgrade = Robolectric.buildActivity(FirmwareUpgradeActivity.class).setup().get();
        Button button = awaitRowButton(upgrade);
        // A sensor out of range: its connection stays in the session until it times out.
        Injection.provideSensorConnection(app).connect(Collections.singletonList(new CommandInput(
                BleCommand.Command.IMMEDIATE_READ,
                SensorDevice.create("AA:BB:CC:00:34:99", "Air Comfort", DeviceType.AIR_COMFORT_TI), null)));

        // The button was fetched before the other connection began, so the row was already shown
        // while the session was idle.
        button.performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);

        assertNull(shadowOf(upgrade).getNextStartedActivity());
        assertEquals(app.getString(R.string.wait_for_other_sync_to_finish), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the first row's button, the only row, since each test adds a single sensor; fails if
     * the list stays empty for 5 s.
     */
    private Button awaitRowButton(FirmwareUpgradeActivity activity) {
        RecyclerView list = activity.findViewById(R.id.list_item);
        AppTestEnvironment.idleUntil(() -> list.getChildCount() > 0, 5000);
        return list.getChildAt(0).findViewById(R.id.upgrade);
    }

    /**
     * Lets time pass on the main thread, as on a phone, while the worker threads and the simulated
     * sensor go on; and as Android does, tells the app when the Bluetooth adapter it switched
     * turns off or on.
     */
    private void runAsThePhone(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            // Advances Robolectric's main-thread clock and runs every task that becomes due within
            // those 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            int state = BluetoothAdapter.getDefaultAdapter().getState();
            // Each change is broadcast once; comparing with lastAdapterState keeps an unchanged
            // state from being sent again.
            if (state != lastAdapterState) {
                lastAdapterState = state;
                adapterStatesSeen.add(state);
                app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                        .putExtra(BluetoothAdapter.EXTRA_STATE, state));
            }
            try {
                // A real sleep so that worker threads and the simulated sensor make progress
                // between looper steps.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
