/*
 * Turns notifications on or off for one characteristic, chosen by a flag fixed at construction.
 * processCharacteristic first enables or disables local delivery on the BluetoothGatt, then writes
 * the notification descriptor so the remote device starts or stops sending. onDescriptorWrite is
 * left to subclasses to handle the outcome of that write. The read, write and change callbacks are
 * final and only log an error.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.profile.Characteristic;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;

import java.util.Observer;

public abstract class SubscribeInterrogator implements Interrogator {

    private Characteristic mCharacteristic;
    /**
     * true writes ENABLE_NOTIFICATION_VALUE and false writes DISABLE_NOTIFICATION_VALUE. The same
     * flag drives setCharacteristicNotification, so the local and remote settings match.
     */
    private boolean mEnableNotification;
    protected String TAG = "SubscribeInterrogator";

    public SubscribeInterrogator(Characteristic characteristic, boolean enableNotification) {
        // A null profile is rejected at construction rather than when processCharacteristic first
        // resolves it.
        mCharacteristic = Preconditions.checkNotNull(characteristic);
        mEnableNotification = enableNotification;
    }

    @Override
    public boolean isDeterminate() {
        return false;
    }

    @Override
    public final float onCharacteristicChanged(CommandResult commandResult, byte[] value) throws CharacteristicInterrogationRuntimeException {
        Logger.e(TAG, "onCharacteristicChanged; Nothing to do. Should not be here");
        return 0.0f;
    }

    @Override
    public float processCharacteristic(CommandResult commandResult, BluetoothGatt bluetoothGatt) throws CharacteristicInterrogationRuntimeException {

        BluetoothGattCharacteristic bluetoothGattCharacteristic = mCharacteristic.getBluetoothGattCharacteristic(bluetoothGatt);

        // Both halves are needed on Android. setCharacteristicNotification only controls local
        // dispatch of onCharacteristicChanged, while the descriptor write tells the peripheral.
        bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, mEnableNotification);

        // The descriptor is looked up on the resolved characteristic, so it must come after
        // getBluetoothGattCharacteristic.
        BluetoothGattDescriptor descriptor = mCharacteristic.getNotificationDescriptor(bluetoothGattCharacteristic);

        descriptor.setValue(mEnableNotification ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // The write completes asynchronously and its outcome arrives later in the GATT
        // onDescriptorWrite callback. The 0.0f returned here says nothing about success.
        bluetoothGatt.writeDescriptor(descriptor);

        return 0.0f;
    }

    @Override
    public final float onCharacteristicRead(CommandResult commandResult, byte[] value) throws CharacteristicInterrogationRuntimeException {
        Logger.e(TAG, "onCharacteristicRead; Nothing to do. Should not be here");
        return 0.0f;
    }

    @Override
    public final float onCharacteristicWrite(BluetoothGatt bluetoothGatt, CommandResult commandResult, byte[] compoundValue) throws CharacteristicInterrogationRuntimeException {
        Logger.e(TAG, "onCharacteristicWrite; Nothing to do. Should not be here");
        return 0.0f;
    }

    @Override
    public boolean retry() {
        return false;
    }

    @Override
    public int getResourceIdMessage() {
        return R.string.fetching_properties;
    }

    @Override
    public void addObserver(Observer observer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeObserver(Observer observer) {
        throw new UnsupportedOperationException();
    }

}
