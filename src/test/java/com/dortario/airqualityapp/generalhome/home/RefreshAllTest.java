/*
 * Tests the Sensor tab's refresh card against simulated sensors, and the THI trial-ended reminder.
 * Sensors are added to the simulated radio and stored with different last-download ages. Tests
 * then tap the card and wait, through polling, for the operations page, the stored readings and an
 * idle connection session. The command log from SessionWatch shows which downloads were started,
 * so a test can tell that only the due sensor, or nothing extra, was fetched. The reminder tests
 * set a trial that ended a minute ago and find the reminder among the showing dialogs by its
 * message text.
 */
package com.dortario.airqualityapp.generalhome.home;

import com.android.billingclient.api.TestStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.SessionWatch;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.infosettings.model.SensorEdit;
import com.dortario.airqualityapp.generalhome.main.MainActivity;
import com.dortario.airqualityapp.generalhome.main.SectionsPagerAdapter;
import com.dortario.airqualityapp.generalhome.operation.OperationActivity;
import com.dortario.airqualityapp.generalhome.util.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.ble.SimulatedBle;
import standin.ble.SimulatedSensor;

/**
 * The Sensor tab's refresh card (refresh all sensors, the operations page while the
 * radio is busy) and the THI trial-ended reminder it and the tab's resume check for.
 */
@RunWith(AppTestRunner.class)
public class RefreshAllTest {

    /**
     * Both addresses are saved with the same readings. DUE was last downloaded DUE_AGO seconds ago
     * and RECENT 60 s ago, so only DUE is past its period.
     */
    private static final String DUE = "C4:BE:84:12:00:01";
    private static final String RECENT = "C4:BE:84:12:00:02";
    /** The simulated sensors log every 120 x 10 s; a sensor is due a period plus 60 s later. */
    private static final long DUE_AGO = 2 * 3600;

    private Application mApp;
    private AppSettings mSettings;
    /**
     * Commands the session started, in order, each as "<command> <address>".
     */
    private List<String> mStarted;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        // The store as a phone without THI bought: nothing owned.
        TestStore.reset();
        mApp = RuntimeEnvironment.getApplication();
        mSettings = Injection.provideAppSettings(mApp);
        Injection.provideAppLifeCycle(mApp).setToCheckNewWeatherData(false);
        // Taken after the environment is set up and read only after each action, so the asserts
        // expect it to hold just the commands started during the test.
        mStarted = SessionWatch.startedCommands();
    }

    @Test
    public void refreshOpensTheOperationsPageAndDownloadsTheSensorsThatAreDue() {
        // The simulated sensor reports 26 °C and 55 %, so after a download the stored temperature
        // should move from the saved 21 to about 26.
        SimulatedSensor sensor = SimulatedSensor.airComfort(DUE);
        sensor.setReadings(26f, 55f);
        SimulatedBle.addSensor(sensor);
        SimulatedBle.addSensor(SimulatedSensor.airComfort(RECENT));
        // Worked example: one period is 120 × 10 s = 1200 s, so a sensor is due after 1260 s.
        // DUE_AGO is 7200 s, which is past that, while RECENT at 60 s is not.
        HomeTab.saveSensor(DUE, DeviceType.AIR_COMFORT_TI, "Kitchen", 21f, 40f, DUE_AGO);
        HomeTab.saveSensor(RECENT, DeviceType.AIR_COMFORT_TI, "Bedroom", 21f, 40f, 60);
        long before = AppTestEnvironment.storedSensor(DUE).getLastDownloaded();
        MainActivity main = HomeTab.open().get();

        main.findViewById(R.id.refresh).performClick();

        // The operations page is the first activity started after the tap; the wait is up to 5 s.
        AppTestEnvironment.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);
        Intent ops = shadowOf(main).getNextStartedActivity();
        assertEquals(OperationActivity.class.getName(), ops.getComponent().getClassName());
        // Waits for both the stored timestamp to move and the session to go idle, so the command
        // list is complete before it is compared.
        AppTestEnvironment.idleUntil(() -> AppTestEnvironment.storedSensor(DUE).getLastDownloaded() > before
                && !Injection.provideConnectionSession().isBusy(), 30000);
        // Exactly one command: the DUE download. A download of RECENT or a repeated command would
        // break the equality.
        assertEquals(Collections.singletonList("DOWNLOAD_LOGS " + DUE), mStarted);
        // The 0.6 delta lets the stored temperature differ a little from the simulated 26.
        assertEquals(26f, AppTestEnvironment.storedSensor(DUE).getTemperature(), 0.6f);
        // The open tab shows the new reading as a tab opened now does.
        AppTestEnvironment.idleUntil(() -> true, 0);
        // The already-open tab must show the same Kitchen value as one opened after the download.
        assertEquals(kitchenTemperature(HomeTab.open().get()), kitchenTemperature(main));
    }

    @Test
    public void refreshWithNothingDueOnlySaysTheSensorsAreUpToDate() {
        SimulatedBle.addSensor(SimulatedSensor.airComfort(RECENT));
        HomeTab.saveSensor(RECENT, DeviceType.AIR_COMFORT_TI, "Bedroom", 21f, 40f, 60);
        MainActivity main = HomeTab.open().get();

        main.findViewById(R.id.refresh).performClick();

        String upToDate = mApp.getString(R.string.sensors_up_to_date);
        View tab = HomeTab.fragment(main).getView();
        // Polls the tab's own view tree for the up-to-date text for up to 5 s; the message is all
        // that happens.
        AppTestEnvironment.idleUntil(() -> HomeTab.showsText(tab, upToDate), 5000);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(mStarted.isEmpty());
    }

    @Test
    public void refreshWhileTheRadioIsBusyOnlyOpensTheOperationsPage() throws Exception {
        SimulatedSensor sensor = SimulatedSensor.airComfort(DUE);
        // A long log keeps the download going while the card is tapped.
        sensor.setLoggerStart(System.currentTimeMillis() / 1000 - 20 * 24 * 3600);
        SimulatedBle.addSensor(sensor);
        // Never downloaded: the whole long log comes.
        HomeTab.saveSensor(DUE, DeviceType.AIR_COMFORT_TI, "Kitchen", 21f, 40f, System.currentTimeMillis() / 1000);
        MainActivity main = HomeTab.open().get();
        ArrayList<SensorData> sensors = new ArrayList<>();
        sensors.add(AppTestEnvironment.storedSensor(DUE));
        // The download is started through the service invoker, not the card, so the tap below
        // lands while a refresh the card did not start is already running.
        SessionWatch.startAndAwaitBusy(() ->
                Injection.provideServiceInvoker(mApp).startRefreshSensorDataService(sensors));

        // The operations page is checked right after the tap with no idling, so the tab opens it
        // at once when the radio is busy.
        main.findViewById(R.id.refresh).performClick();

        Intent ops = shadowOf(main).getNextStartedActivity();
        assertEquals(OperationActivity.class.getName(), ops.getComponent().getClassName());
        // Waits up to 30 s for the running download to end, so any extra command the tap caused
        // would show in mStarted.
        AppTestEnvironment.idleUntil(() -> !Injection.provideConnectionSession().isBusy(), 30000);
        // Nothing more was started than the download already running.
        assertEquals(Collections.singletonList("DOWNLOAD_LOGS " + DUE), mStarted);
    }

    @Test
    public void endedTrialTurnsThiOffAndRemindsUntilTheUserPostponesIt() {
        HomeTab.saveSensor(RECENT, DeviceType.AIR_COMFORT_TI, "Bedroom", 21f, 40f, 60);
        // The stored sensor is wrapped in a SensorEdit, switched to show THI and written back
        // through the repository.
        SensorEdit edit = new SensorEdit(AppTestEnvironment.storedSensor(RECENT));
        edit.setShowThi(true);
        Injection.provideSensorRepository(mApp).updateSensor(edit);
        endedTrial();

        MainActivity main = HomeTab.open().get();

        // Only opening the tab comes before this, so the tab's own check on resume shows the
        // reminder.
        AlertDialog reminder = awaitReminder();
        // The reminder cannot be cancelled, so only its buttons close it.
        assertFalse(shadowOf(reminder).isCancelable());
        // THI has already been switched off on the stored sensor while the reminder is still up.
        assertFalse(AppTestEnvironment.storedSensor(RECENT).isShowThi());
        // The negative button postpones. The postpone time is stored in seconds and must be within
        // 5 s of now.
        reminder.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);
        assertFalse(reminder.isShowing());
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Math.abs(now - mSettings.getLastPosponeTimestamp()) <= 5);

        // The refresh card checks again: postponed, so no reminder now.
        main.findViewById(R.id.refresh).performClick();
        // The refresh card checks again here, and the stored postpone time keeps the reminder from
        // coming back.
        AppTestEnvironment.idleUntil(() -> true, 0);
        assertFalse(reminder.isShowing());
        assertNull(reminderShown());
    }

    @Test
    public void buyThiNowFromTheReminderGoesToTheMenuTab() {
        endedTrial();
        MainActivity main = HomeTab.open().get();

        // The positive button is "buy now".
        awaitReminder().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);

        ViewPager pager = main.findViewById(R.id.container);
        // The pager switches to the Menu tab, and the purchase options dialog appears there within
        // 5 s.
        assertEquals(SectionsPagerAdapter.TAB_MENU, pager.getCurrentItem());
        AppTestEnvironment.idleUntil(() -> main.getSupportFragmentManager()
                .findFragmentByTag("PurchaseOptionsDialog") != null, 5000);
        // Buying stays the user's choice in the Menu: nothing was bought here.
        assertTrue(mSettings.getLongRemaining() < 0);
    }

    @Test
    public void noReminderWhileTheTrialRunsOrWhenItWasNeverTaken() {
        // No trial set: no reminder.
        HomeTab.open();
        assertNull(reminderShown());

        // A trial enabled just now is still running: no reminder.
        Injection.provideTrialManager(mApp).enable30daysFreeTrial();
        HomeTab.open();
        assertNull(reminderShown());
    }

    /** A trial the user started (the Menu's trial offer) that has run out. */
    private void endedTrial() {
        // The trial period is then set to 60 s in the past, so the trial has just ended.
        Injection.provideTrialManager(mApp).enable30daysFreeTrial();
        mSettings.setTrialPeriod(System.currentTimeMillis() / 1000 - 60);
    }

    private AlertDialog awaitReminder() {
        // Waits up to 5 s for the reminder, then returns it.
        AppTestEnvironment.idleUntil(() -> reminderShown() != null, 5000);
        return reminderShown();
    }

    /** The trial-ended reminder if it is on the screen, else null. */
    private AlertDialog reminderShown() {
        // Only a showing AlertDialog whose message view matches trial_ended_message counts;
        // contentEquals compares the CharSequence text directly.
        String message = mApp.getString(R.string.trial_ended_message);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                TextView text = dialog.findViewById(android.R.id.message);
                if (text != null && message.contentEquals(text.getText())) {
                    return (AlertDialog) dialog;
                }
            }
        }
        return null;
    }

    private static String kitchenTemperature(MainActivity main) {
        // The row is found by name because the list order is not assumed.
        int position = HomeTab.rowNames(main).indexOf("Kitchen");
        return HomeTab.text(HomeTab.row(HomeTab.list(main), position), R.id.temperature_value);
    }
}
