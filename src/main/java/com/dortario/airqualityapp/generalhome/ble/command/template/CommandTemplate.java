/*
 * Runs one BLE command as a Bluetooth GATT callback. Once connected and services are discovered,
 * it takes interrogators from the supplied iterator one at a time, lets the active one start GATT
 * operations, and passes each read, write, descriptor-write or notification callback back to it.
 * Every interrogator call returns a float that is added to a shared step counter: whole steps move
 * on to later interrogators, while fractions wait for more callbacks. One timeout runs alongside
 * and is restarted on each advance. The command ends in SensorConnection.onFinalizing or
 * onCommandFailed.
 */
package com.dortario.airqualityapp.generalhome.ble.command.template;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.error.Status;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.Interrogator;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.connect.SensorConnection;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;

import java.util.Iterator;

/**
 * The CommandTemplate follows the "Template Method" design pattern.
 * <p>
 * It takes a list of objects implementing the {@link Interrogator} interface and iterates through them in
 * the order they were supplied.
 *
 * @see BluetoothGattCallback
 */
public class CommandTemplate extends BluetoothGattCallback {
    private static final String TAG = "CommandTemplate";
    private static final int MAX_TRIES = 3;
    private CommandTimeoutExecutor mTimeoutExecutor;
    /**
     * Number of timeouts over this template's life; only the timeout handler changes it, and only
     * by incrementing.
     */
    private int mTryCount;

    private BleCommand mCommand;
    private SensorConnection mConnection;
    private Iterator<Interrogator> mInterrogators;
    private CommandResult mResult;
    private Interrogator activeInterrogator;
    /**
     * Pending advance through the iterator: 1 means take the next interrogator, below 1 means the
     * active one still waits for callbacks, and each whole unit above 1 skips one interrogator.
     */
    private float step;

    public CommandTemplate(BleCommand command,
                           SensorConnection connection,
                           Iterator<Interrogator> interrogators,
                           CommandResult commandResult) {

        // Runs on the timeout executor's thread when 4000 ms pass without a restart. It asks the
        // active interrogator to retry and arms a new countdown, or reports TIME_OUT when retries
        // are used up or the interrogator declines.
        mTimeoutExecutor = new CommandTimeoutExecutor(new Runnable() {
            @Override
            public void run() {
                Log.w("AirComfort DEBUGGER", "CommandTemplate.CommandTimeoutExecutor timed out (4000ms)");

                // Post-increment compares the old count, so timeouts seen at counts 0, 1 and 2
                // retry and the one at count 3 fails the command.
                if (mTryCount++ >= MAX_TRIES) {
                    Log.e("AirComfort DEBUGGER", "CommandTemplate.CommandTimeoutExecutor - mTryCount(" + mTryCount + ") >= MAX_TRIES(" + MAX_TRIES + ")");
                    mConnection.onCommandFailed(Status.TIME_OUT);
                } else {
                    if (activeInterrogator.retry()) {
                        mTimeoutExecutor.startCountdown();
                    } else {
                        Log.e("AirComfort DEBUGGER", "CommandTemplate.CommandTimeoutExecutor - retry not available");
                        mConnection.onCommandFailed(Status.TIME_OUT);
                    }
                }
            }
        });
        step = 1f;
        mCommand = Preconditions.checkNotNull(command);
        mConnection = Preconditions.checkNotNull(connection);
        mInterrogators = Preconditions.checkNotNull(interrogators);
        mResult = Preconditions.checkNotNull(commandResult);
    }

    /**
     * Run after each successful service discovery, so a new walk starts by taking exactly one
     * interrogator.
     */
    private void reset() {
        step = 1f;
    }

    private void advanceBy(float stepAmount) {
        step += stepAmount;
    }

    /**
     * A successful connect reports the connection and starts service discovery, which continues in
     * onServicesDiscovered. A success-status disconnect and status 8 both count as a plain
     * disconnect, and any other status as a failed connection; each of these first cancels the
     * timeout so it cannot fire later.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.d("AirComfort DEBUGGER", "CommandTemplate.onConnectionStateChange - " +
                "(BluetoothGatt status: " + status +
                ", BluetoothProfile newState: " + newState + ")");

        // the gattCallback status is different than newState status so need to check both
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnection.onConnected(mResult);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // disconnected
                mTimeoutExecutor.cancel();
                mConnection.onDisconnected();
            }
        } else if (status == 8) {
            mTimeoutExecutor.cancel();
            mConnection.onDisconnected();
        } else {
            // error when connecting
            mTimeoutExecutor.cancel();
            mConnection.onConnectionFailed("Connection failed.");
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Log.d("AirComfort DEBUGGER", "CommandTemplate.onServicesDiscovered - BluetoothGatt status: " + status);
        // Only a successful discovery starts the interrogators; any other status is logged and
        // nothing more happens.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            reset();

            executeNextInterrogator(gatt);
        }
    }

    /**
     * The timeout restarts on every call, including the early return, so each partial advance buys
     * another 4000 ms. With step 1, one next() makes that interrogator active and step 0; with
     * step 2 the first is skipped and the second becomes active. If a handler returns 0.5, step is
     * 0.5 and the method returns to wait; a second 0.5 makes it 1 and the walk moves on.
     */
    void executeNextInterrogator(BluetoothGatt gatt) {
        mTimeoutExecutor.startCountdown();
        if (step < 1f) {
            return;
        }

        if (mInterrogators.hasNext()) {
            // Each pass uses one interrogator and one unit of step, so only the last one taken
            // stays active; running out mid-skip also ends the command.
            while (step != 0f) {
                if (mInterrogators.hasNext()) {
                    activeInterrogator = mInterrogators.next();
                    --step;
                } else {
                    endInterrogation();
                    return;
                }
            }

            mConnection.onNextInterrogator(activeInterrogator);
            try {
                // A non-zero return means the interrogator finished at once, so the walk continues
                // by recursion; zero means it started a GATT operation and the matching callback
                // below will continue.
                float advanceBy = activeInterrogator.processCharacteristic(mResult, gatt);
                if (advanceBy != 0f) {
                    advanceBy(advanceBy);
                    executeNextInterrogator(gatt);
                }
            } catch (CharacteristicInterrogationRuntimeException e) {
                Logger.e(TAG, "Interrogation error " + e.getMessage());
                commandFailed(e.getError());
            }
        } else {
            endInterrogation();
        }
    }

    /**
     * The countdown is cancelled before reporting so the timeout cannot also fail a finished
     * command; the result is stamped with the current Unix time.
     */
    private void endInterrogation() {
        mTimeoutExecutor.cancel();
        mResult.setLastUpdated(TktTimestamp.getCurrentUnixTimestamp());
        mConnection.onFinalizing(mCommand, mResult);
    }

    /**
     * The GATT callbacks share one shape: a failed status ends the command with EXECUTION_FAILED;
     * otherwise the active interrogator handles the event, its returned advance is added to step
     * and the walk goes on. Interrogation errors keep their own Status and other exceptions become
     * UNKNOWN.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt,
                                  BluetoothGattDescriptor descriptor, int status) {
        Log.d("AirComfort DEBUGGER", "CommandTemplate.onDescriptorWrite - BluetoothGatt status: " + status);
        if (status != BluetoothGatt.GATT_SUCCESS) {
            commandFailed(Status.EXECUTION_FAILED);
            return;
        }
        try {
            float advanceBy = activeInterrogator.onDescriptorWrite(mResult, null);

            advanceBy(advanceBy);

            executeNextInterrogator(gatt);
        } catch (CharacteristicInterrogationRuntimeException e) {
            Logger.e(TAG, e.getMessage());
            commandFailed(e.getError());
        } catch (Exception e) {
            e.printStackTrace();
            commandFailed(Status.UNKNOWN);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Log.d("AirComfort DEBUGGER", "CommandTemplate.onCharacteristicChanged - characteristic: " + characteristic.getUuid());
        try {
            float advanceBy = activeInterrogator.onCharacteristicChanged(mResult, characteristic.getValue());

            advanceBy(advanceBy);

            executeNextInterrogator(gatt);
        } catch (CharacteristicInterrogationRuntimeException e) {
            Logger.e(TAG, e.getMessage());
            commandFailed(e.getError());
        } catch (Exception e) {
            e.printStackTrace();
            commandFailed(Status.UNKNOWN);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.d("AirComfort DEBUGGER", "CommandTemplate.onCharacteristicRead - characteristic: " + characteristic.getUuid() + ", BluetoothGatt status: " + status);
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.d("BLE SYNC DEBUG", "status != BluetoothGatt.GATT_SUCCESS");
            commandFailed(Status.EXECUTION_FAILED);
            return;
        }
        try {
            float advanceBy = activeInterrogator.onCharacteristicRead(mResult, characteristic.getValue());

            advanceBy(advanceBy);

            executeNextInterrogator(gatt);
        } catch (CharacteristicInterrogationRuntimeException e) {
            Logger.e(TAG, e.getMessage());
            commandFailed(e.getError());
        } catch (Exception e) {
            e.printStackTrace();
            commandFailed(Status.UNKNOWN);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.d("AirComfort DEBUGGER", "CommandTemplate.onCharacteristicWrite - characteristic: " + characteristic.getUuid() + ", BluetoothGatt status: " + status);


        if (status != BluetoothGatt.GATT_SUCCESS) {
            commandFailed(Status.EXECUTION_FAILED);
            return;
        }
        try {
            // The write handler also passes the GATT object, so the interrogator can issue a
            // follow-up operation.
            float advanceBy = activeInterrogator.onCharacteristicWrite(gatt, mResult, characteristic.getValue());
            advanceBy(advanceBy);

            executeNextInterrogator(gatt);
        } catch (CharacteristicInterrogationRuntimeException e) {
            Logger.e(TAG, e.getMessage());
            commandFailed(e.getError());
        } catch (Exception e) {
            Logger.e(TAG, "Uknown error in onCharacteristicWrite");
            e.printStackTrace();
            commandFailed(Status.UNKNOWN);
        }
    }

    /**
     * Cancelling before notifying keeps a pending timeout from reporting a second failure for the
     * same command.
     */
    private void commandFailed(Status status) {
        Log.e("AirComfort DEBUGGER", "CommandTemplate.commandFailed - status: " + status.toString());
        Logger.d("CloudSync", "CommandTemplate -> STATE_onCommandFailed");
        mTimeoutExecutor.cancel();
        mConnection.onCommandFailed(status);
    }
}
