/*
 * Checks the two status-bar notices the app posts around a BLE sync. The first test lets a real
 * immediate read run against a simulated sensor and a stored sensor record. A session listener
 * captures the sync notice each time the session turns busy, and the final notice is then read
 * back from Robolectric's shadow of the NotificationManager. The second test drives the sync and
 * saving notices directly: it checks the "remaining" sub text and that the finished text appears
 * only once the log count reaches zero. Notices are looked up by string resource ids used as
 * notification ids.
 */
package com.dortario.airqualityapp.generalhome.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.error.Status;
import com.dortario.airqualityapp.generalhome.ble.command.result.ImmediateReadCommandResult;
import com.dortario.airqualityapp.generalhome.ble.connect.ConnectionSession;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.ble.SimulatedBle;
import standin.ble.SimulatedSensor;

/**
 * The status-bar notices of a BLE sync and of the logs still being saved.
 */
@RunWith(AppTestRunner.class)
public class StatusNotificationTest {

    private static final String ADDRESS = "C4:BE:84:09:00:01";
    /**
     * Compared with the notice's EXTRA_TEXT, so these must match the app's strings exactly.
     */
    private static final String SYNCING = "AirComfort is syncing...";
    private static final String FINISHED = "AirComfort has finished syncing.";

    private Application mApp;
    private NotificationManager mNotifications;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        mApp = RuntimeEnvironment.getApplication();
        // Only read through Robolectric's shadow, which keeps every notification the app posts
        // under its id.
        mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aSyncShowsAnOngoingNoticeThenAFinishedOne() throws Exception {
        SimulatedBle.addSensor(SimulatedSensor.airComfort(ADDRESS));
        // The simulated radio sensor alone is not enough; the repository must also hold the sensor
        // for the service to read it.
        storeSensor();
        Robolectric.buildActivity(MainActivity.class).setup();
        // getNotification returns null for an id never posted, so this proves no sync notice
        // exists before the read starts.
        assertNull(syncNotice());

        // What the notice says while the session is busy.
        final List<Notification> whileBusy = Collections.synchronizedList(new ArrayList<Notification>());
        // Records the sync notice at each change to busy, so the first entry is the notice as it
        // stood while the radio worked, not after.
        Injection.provideConnectionSession().addSessionStateListener(new ConnectionSession.OnSessionStateChangeListener() {
            @Override
            public void onSessionStateChanged(ConnectionSession session) {
                if (session.isBusy()) {
                    // May add null if no notice was posted yet; text() on that entry would then
                    // fail at its assertNotNull.
                    whileBusy.add(syncNotice());
                }
            }

            @Override
            public void onConnectionStarted(BleCommand.Command command, SensorDevice device) {
            }

            @Override
            public void onProgress(SensorDevice device, float progress) {
            }

            @Override
            public void onConnectionEnded(BleCommand.Command command, SensorDevice device, Status status) {
            }
        });

        // The Sensor tab's "refresh all" when a sensor is due.
        Injection.provideServiceInvoker(mApp).forceStartImmediateReadUpdate();
        // The session is no longer busy a moment before it posts the finished notice.
        AppTestEnvironment.idleUntil(() -> !whileBusy.isEmpty()
                && !Injection.provideConnectionSession().isBusy() && FINISHED.equals(text(syncNotice())), 20000);

        assertEquals(SYNCING, text(whileBusy.get(0)));
        // The busy notice must not be dismissable while the sync runs.
        assertTrue((whileBusy.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Notification done = syncNotice();
        assertEquals(FINISHED, text(done));
        // Unlike the busy notice, the finished one clears itself when tapped.
        assertTrue((done.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void theFinishedNoticeWaitsUntilTheLogsAreSaved() {
        SyncStatusNotification sync = Injection.provideSyncStatusNotification(mApp);
        DbStatusNotification db = Injection.provideLocalDbStatusNotification(mApp);
        // Posts the sync notice before any saving count exists; its text is read only after the
        // later send(false, true).
        sync.send(true, false);

        db.send(150);
        assertEquals("150 remaining", subText(dbNotice()));
        // Above 100 only even counts are shown.
        db.send(151);
        // 151 is above 100 and odd, so the notice keeps the last even count, 150.
        assertEquals("150 remaining", subText(dbNotice()));

        sync.send(false, true);
        assertEquals(SYNCING, text(syncNotice()));

        // The saving notice goes with the last log, and the sync is reported finished once none
        // is left.
        db.send(1);
        // A count of 1 already removes the saving notice; it is not kept until 0.
        assertNull(dbNotice());
        db.send(0);
        // Only the count of 0 turns the sync notice to its finished text.
        assertEquals(FINISHED, text(syncNotice()));
    }

    private void storeSensor() {
        ImmediateReadCommandResult sensor = new ImmediateReadCommandResult(
                SensorDevice.create(ADDRESS, "Air Comfort", DeviceType.AIR_COMFORT_TI));
        sensor.setFirstName("Air Comfort");
        sensor.setPeriod(120);
        sensor.setBatteryLevel(85);
        sensor.setFirmwareVersion("1.0.0");
        // Seconds since the epoch, the unit the stored update time is compared in, with a period
        // of 120.
        sensor.setLastUpdated(System.currentTimeMillis() / 1000);
        Injection.provideSensorRepository(mApp).saveSensor(sensor);
    }

    private Notification syncNotice() {
        return shadowOf(mNotifications).getNotification(R.string.app_is_busy);
    }

    private Notification dbNotice() {
        return shadowOf(mNotifications).getNotification(R.string.saving_data_logs);
    }

    /**
     * The assertNotNull makes a missing notice fail as an assertion instead of a
     * NullPointerException on extras.
     */
    private static String text(Notification notification) {
        assertNotNull(notification);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static String subText(Notification notification) {
        assertNotNull(notification);
        return notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString();
    }
}
