/*
 * Runs queued BLE commands one sensor at a time. connect queues the inputs on the session and
 * starts a chain only when nothing is current. connectToNextSensor closes any earlier GATT, takes
 * the next input, may pull cloud data, starts a 15-second timer and opens a GATT connection with
 * the command's template. The public on* methods move the session's state. onDisconnected and
 * onConnectionFailed end the command and call connectToNextSensor, so the chain runs until the
 * session has nothing pending and throws BleConnectionException. Those methods and the timeout
 * task all lock this instance.
 */
package com.dortario.airqualityapp.generalhome.ble.connect;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommandFactory;
import com.dortario.airqualityapp.generalhome.ble.command.CreateSensorCommand;
import com.dortario.airqualityapp.generalhome.ble.command.error.Status;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.Interrogator;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.command.result.PreCommandResult;
import com.dortario.airqualityapp.generalhome.ble.connect.state.CloudState;
import com.dortario.airqualityapp.generalhome.ble.connect.state.ConnectingState;
import com.dortario.airqualityapp.generalhome.ble.connect.state.DisconnectedState;
import com.dortario.airqualityapp.generalhome.ble.connect.state.FailedCommandState;
import com.dortario.airqualityapp.generalhome.ble.connect.state.FailedConnectionState;
import com.dortario.airqualityapp.generalhome.ble.connect.state.FetchingPropertiesState;
import com.dortario.airqualityapp.generalhome.ble.connect.state.FinalizingState;
import com.dortario.airqualityapp.generalhome.ble.connect.state.ImmediateAddFinalizingState;
import com.dortario.airqualityapp.generalhome.ble.connect.state.InterrogationState;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.exceptions.BleConnectionException;
import com.dortario.airqualityapp.generalhome.server.ServerConnection;
import com.dortario.airqualityapp.generalhome.util.AppSettings;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SensorConnection {

    private static final String TAG = "SensorConnection";
    /**
     * Static, so each constructor overwrites it, and every instance uses the session passed to the
     * most recent constructor.
     */
    private static ConnectionSession mSession;
    /**
     * Time allowed between starting the GATT connect and onConnected cancelling the timer.
     */
    private static final int CONNECTION_TIMEOUT_IN_SECONDS = 15;
    private Context mContext;
    private BluetoothGatt mConnectedGatt;
    private BleCommand.Command currentCommand;
    private SensorData mSensorData;
    private ServerConnection mServerConnection;
    private AppSettings mAppSettings;

    public SensorConnection(Context context, ConnectionSession session, ServerConnection serverConnection, AppSettings appSettings) {
        this.mContext = Preconditions.checkNotNull(context);
        this.mSession = Preconditions.checkNotNull(session);
        this.mServerConnection = Preconditions.checkNotNull(serverConnection);
        this.mAppSettings = Preconditions.checkNotNull(appSettings);
    }

    private ScheduledExecutorService connectionTimer;

    /**
     * An empty list returns without touching the session. While the session is busy, new inputs
     * only queue, and the running chain picks them up later.
     */
    public synchronized void connect(List<CommandInput> commandInput) {
        Preconditions.checkNotNull(commandInput);
        if (commandInput.size() == 0) {
            return;
        }
        mSession.add(commandInput);
        if (mSession.isBusy() == false)
            connectToNextSensor();
    }

    /**
     * Reached with this instance's lock held, from connect, the on* callbacks or the timeout task.
     */
    private void connectToNextSensor() {
        // Be extra certain the last chain of connections has ended.
        cancelConnectionTimer();
        if (mConnectedGatt != null) {
            mConnectedGatt.close();
            mConnectedGatt = null;
        }

        try {
            // Throws BleConnectionException when nothing is pending. The session has already gone
            // idle at that point, and the chain stops in the catch below.
            CommandInput nextCommandInput = mSession.assignActiveConnection();

            currentCommand = nextCommandInput.getCommandId();
            Logger.d("Cloud", "Sensor Name: "+ nextCommandInput.getSensorDevice().getName());

            // Sensor data is read only when the user is logged in and the command is neither
            // CREATE_SENSOR nor FIRMWARE_VERIFY. Otherwise mSensorData keeps its value from an
            // earlier command.
            if (mAppSettings.isUserLoggedIn() && currentCommand != BleCommand.Command.CREATE_SENSOR && currentCommand != BleCommand.Command.FIRMWARE_VERIFY) {
                mSensorData = nextCommandInput.getSensorData();
                Logger.d("CloudSync", "SensorConnection -> get sensor data");
            }

            // The cloud pull skips CREATE_SENSOR and WRITE_PROPERTY. For example, a logged-in
            // FIRMWARE_VERIFY pulls but does not fetch fresh sensor data at 391.
            if (mAppSettings.isUserLoggedIn() && currentCommand != BleCommand.Command.CREATE_SENSOR && currentCommand != BleCommand.Command.WRITE_PROPERTY) {
                Logger.d("CloudSync", "SensorConnection -> pre cloud pull");
                onCloudSync();

                // Any exception from cloudPull is logged and swallowed, so the BLE connection
                // still goes ahead.
                try {
                    mServerConnection.cloudPull(new PreCommandResult(mSensorData), currentCommand);
                } catch (Exception e) {
                    Logger.d("CloudSync", "SensorConnection -> Exception occurred need to recover. Error message -> "+e.getMessage());
                    e.printStackTrace();
                }

                Logger.d("CloudSync", "SensorConnection -> after cloudPull call");
            }

            Logger.d("CloudSync", "SensorConnection -> Connect to next sensor");
            SensorDevice device = nextCommandInput.getSensorDevice();
            BleCommand command = BleCommandFactory.create(mContext, nextCommandInput.getCommandId());

            // A new single-thread timer is created for each attempt and started before
            // connectGatt, so the 15 seconds cover the whole connection attempt.
            connectionTimer = Executors.newSingleThreadScheduledExecutor();
            connectionTimer.schedule(timeoutRunnable, CONNECTION_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
            Logger.d("CloudSync", "SensorConnection -> connection timer start...");
            onConnecting(device);

            Logger.d("CloudSync", "SensorConnection -> googleApiConnect gatt initiate");
            // The GATT handle is kept so that disconnect, and later connectToNextSensor, can act
            // on it.
            mConnectedGatt = device.connectGatt(mContext, command.provideTemplate(this, nextCommandInput));
        } catch (IllegalStateException e) {
            Logger.e(TAG, e.getMessage());
            onConnectionFailed(e.getMessage());
        } catch (BleConnectionException e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    private void onCloudSync() {
        mSession.updateActiveConnectionState(new CloudState());
        mSession.activeConnectionStarted();
    }

    private void onConnecting(SensorDevice device) {
        mSession.updateActiveConnectionState(new ConnectingState(device));
        mSession.activeConnectionStarted();
    }

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (SensorConnection.this) {
                // The timer was cancelled while this task waited for the lock.
                if (Thread.interrupted()) {
                    return;
                }
                cancelConnectionTimer();
                // Clear the interrupt set on this thread by shutting down its own timer.
                Thread.interrupted();
                // The lock is reentrant, so the synchronized onConnectionFailed can run inside
                // this block. It ends the command and moves on to the next input.
                disconnect();
                Log.e("AirComfort DEBUGGER", "SensorConnection.timeoutRunnable");
                onConnectionFailed("Connection timeout.");
            }
        }
    };

    /**
     * Setting the field to null makes a second call do nothing. shutdownNow interrupts the timer
     * thread if the timeout task is running on it.
     */
    private void cancelConnectionTimer() {
        if (connectionTimer != null) {
            connectionTimer.shutdownNow();
            connectionTimer = null;
        }
    }

    /**
     * The connection arrived in time, so the timer is cancelled before it can report a timeout.
     */
    public synchronized void onConnected(CommandResult result) {
        cancelConnectionTimer();
        mSession.updateActiveConnectionState(new FetchingPropertiesState());
    }

    public synchronized void onNextInterrogator(Interrogator interrogator) {
        mSession.updateActiveConnectionState(new InterrogationState(interrogator));
        mSession.activeConnectionInterrogator(interrogator);
    }

    /**
     * The failed status is stored first, so the ended notification carries FAILED_CONNECTION. The
     * GATT is not disconnected here; connectToNextSensor closes it.
     */
    public synchronized void onConnectionFailed(String message) {
        Log.e("AirComfort DEBUGGER", "SensorConnection.onConnectionFailed - " + message);
        mSession.activeConnectionFailed(Status.FAILED_CONNECTION);
        FailedConnectionState state = new FailedConnectionState(message);
        mSession.updateActiveConnectionState(state);
        mSession.activeConnectionEnded();
        connectToNextSensor();
    }

    /**
     * Only marks the failure and disconnects. Ending the command and starting the next one happen
     * in onDisconnected.
     */
    public synchronized void onCommandFailed(Status status) {
        Log.e("AirComfort DEBUGGER", "SensorConnection.onCommandFailed - " + status.toString());
        mSession.activeConnectionFailed(status);

        FailedCommandState state = new FailedCommandState();
        mSession.updateActiveConnectionState(state);
        disconnect();
    }

    /**
     * The cast to CreateSensorCommand is reached only when the command id is CREATE_SENSOR. When
     * its cloud-pull-zero flag is set, the state is ImmediateAddFinalizingState instead of
     * FinalizingState.
     */
    public synchronized void onFinalizing(BleCommand bleCommand, CommandResult result) {

        if (bleCommand.getCommandId() == BleCommand.Command.CREATE_SENSOR && ((CreateSensorCommand) bleCommand).isCloudPullZero()) { // IR successfully commissioned
            Logger.d("CloudPullZero", "finished IR");
            mSession.updateActiveConnectionState(new ImmediateAddFinalizingState());

        } else {
            mSession.updateActiveConnectionState(new FinalizingState());
        }
        // The result is saved through the session before disconnecting, so it is stored before
        // onDisconnected ends the command.
        mSession.activeConnectionFinalizing(bleCommand, result);
        disconnect();
    }

    /**
     * Only disconnects and keeps the handle. Closing it and clearing the field wait for
     * connectToNextSensor.
     */
    private void disconnect() {
        if (mConnectedGatt != null) {
            mConnectedGatt.disconnect();
        }
    }

    /**
     * Ends the current command, which notifies ended listeners with the stored status, then starts
     * the next queued input.
     */
    public synchronized void onDisconnected() {
        Log.d("AirComfort DEBUGGER", "SensorConnection.onDisconnected");
        DisconnectedState state = new DisconnectedState();
        mSession.updateActiveConnectionState(state);
        mSession.activeConnectionEnded();
        connectToNextSensor();
    }
}
