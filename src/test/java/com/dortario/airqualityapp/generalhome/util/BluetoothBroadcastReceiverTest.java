/*
 * Checks how BluetoothBroadcastReceiver reacts to adapter state broadcasts: they stop and restart
 * the auto-download job, and callbacks registered under UUID keys are stored, replaced and
 * removed. Broadcasts are sent through the application and delivered by idling the main looper.
 * Whether the timer runs shows as a pending JobScheduler job under the ACTION_UPDATE operation id.
 * isRegistered looks through the app's registered receivers to prove that removing the last
 * callback also unregisters the receiver itself.
 */
package com.dortario.airqualityapp.generalhome.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.ble.Operations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The Bluetooth on/off receiver, as the app uses it for the auto-download timer.
 */
@RunWith(AppTestRunner.class)
public class BluetoothBroadcastReceiverTest {

    /**
     * The auto-download job is scheduled under the operation's own id, so this id finds it.
     */
    private static final int JOB_ID = Operations.ACTION_UPDATE.getOperationId();

    private Application mApp;
    private JobScheduler mJobScheduler;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        mApp = RuntimeEnvironment.getApplication();
        mJobScheduler = (JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Test
    public void bluetoothOffStopsTheAutoDownloadTimerAndOnStartsItAgain() {
        Injection.provideAppSettings(mApp).setAutoDownloadEnabled(true);
        // Advances the main looper 6 s, so any work posted with a delay up to that long runs
        // before the job is checked.
        idleFor(6000);
        assertNotNull(mJobScheduler.getPendingJob(JOB_ID));

        sendState(BluetoothAdapter.STATE_TURNING_OFF);
        // TURNING_OFF leaves the job in place; only the STATE_OFF that follows cancels it.
        assertNotNull(mJobScheduler.getPendingJob(JOB_ID));
        sendState(BluetoothAdapter.STATE_OFF);
        assertNull(mJobScheduler.getPendingJob(JOB_ID));

        sendState(BluetoothAdapter.STATE_ON);
        // STATE_ON reschedules the job because auto-download is still enabled.
        assertNotNull(mJobScheduler.getPendingJob(JOB_ID));
    }

    @Test
    public void bluetoothOnDoesNotStartTheTimerWhileAutoDownloadIsOff() {
        // Auto-download is never enabled in this test, so the setting left by setUp applies.
        idleFor(6000);
        sendState(BluetoothAdapter.STATE_OFF);
        sendState(BluetoothAdapter.STATE_ON);

        assertNull(mJobScheduler.getPendingJob(JOB_ID));
    }

    @Test
    public void callbacksAreKeptPerKeyAndTheLastOneRemovedStopsListening() {
        BluetoothBroadcastReceiver receiver = Injection.provideBluetoothBroadcastReceiver(mApp);
        List<String> calls = new ArrayList<>();
        UUID first = UUID.randomUUID();
        UUID second = UUID.randomUUID();
        receiver.register(first, callback("first", calls));
        // Registering under the same key replaces the earlier callback, so "first" remains the
        // entry's name but only "replacement" stays registered.
        receiver.register(first, callback("replacement", calls));
        receiver.register(second, callback("second", calls));

        sendState(BluetoothAdapter.STATE_OFF);
        // The order of the two callbacks isn't fixed by this test, so contains is used rather than
        // an index.
        assertEquals(2, calls.size());
        assertTrue(calls.contains("first off"));
        assertTrue(calls.contains("second off"));

        receiver.unRegister(first);
        sendState(BluetoothAdapter.STATE_ON);
        // Index 2 because, after the first key is removed, only the second callback is left to
        // answer.
        assertEquals("second on", calls.get(2));
        assertTrue(isRegistered(receiver));

        receiver.unRegister(second);
        assertFalse(isRegistered(receiver));
        // With the receiver unregistered, this broadcast reaches no callback, so the count stays
        // at 3.
        sendState(BluetoothAdapter.STATE_OFF);
        assertEquals(3, calls.size());
    }

    private boolean isRegistered(BluetoothBroadcastReceiver receiver) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(mApp).getRegisteredReceivers()) {
            // Compared by identity, because it must be this very instance that the app registered.
            if (wrapper.getBroadcastReceiver() == receiver) {
                return true;
            }
        }
        return false;
    }

    private static BluetoothBroadcastReceiver.Callback callback(final String name, final List<String> calls) {
        return new BluetoothBroadcastReceiver.Callback() {
            @Override
            public void onTurnedOff() {
                calls.add(name + " off");
            }

            @Override
            public void onTurnedOn() {
                calls.add(name + " on");
            }
        };
    }

    private void sendState(int state) {
        mApp.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state));
        // Idling delivers the broadcast on the main thread before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
