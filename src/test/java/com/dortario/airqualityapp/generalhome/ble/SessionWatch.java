package com.dortario.airqualityapp.generalhome.ble;

import static org.junit.Assert.assertTrue;

import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.error.Status;
import com.dortario.airqualityapp.generalhome.ble.connect.ConnectionSession;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Watches the app's BLE connection session of the current test, through its own listener.
 */
public final class SessionWatch {

    public interface Start {
        void run() throws Exception;
    }

    private SessionWatch() {
    }

    /**
     * The commands the session starts from now on, as "COMMAND address" in start order, each
     * connection once (the session reports a start again for each of its steps).
     */
    public static List<String> startedCommands() {
        final List<String> started = Collections.synchronizedList(new ArrayList<String>());
        final String[] last = new String[1];
        Injection.provideConnectionSession().addSessionStateListener(new Listener() {
            @Override
            public void onConnectionStarted(BleCommand.Command command, SensorDevice device) {
                String name = command + " " + device.getAddress();
                if (!name.equals(last[0])) {
                    started.add(name);
                    last[0] = name;
                }
            }

            @Override
            public void onConnectionEnded(BleCommand.Command command, SensorDevice device, Status status) {
                last[0] = null;
            }
        });
        return started;
    }

    /**
     * Runs start and returns as soon as the session is busy, without running the main looper: the
     * caller acts while the connection goes on.
     */
    public static void startAndAwaitBusy(Start start) throws Exception {
        final CountDownLatch busy = new CountDownLatch(1);
        ConnectionSession session = Injection.provideConnectionSession();
        Listener listener = new Listener() {
            @Override
            public void onSessionStateChanged(ConnectionSession changed) {
                if (changed.isBusy()) {
                    busy.countDown();
                }
            }
        };
        session.addSessionStateListener(listener);
        start.run();
        assertTrue("session not busy", busy.await(10, TimeUnit.SECONDS));
        session.removeSessionListener(listener);
    }

    private static class Listener implements ConnectionSession.OnSessionStateChangeListener {
        @Override
        public void onSessionStateChanged(ConnectionSession session) {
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
    }
}
