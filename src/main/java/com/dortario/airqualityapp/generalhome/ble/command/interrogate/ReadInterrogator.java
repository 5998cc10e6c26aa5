/*
 * Base for steps that read one characteristic. Subclasses supply processCharacteristic to start
 * the read and onCharacteristicRead to consume the returned bytes. The descriptor-write, change
 * and write callbacks are final, log an error and return 0.0f. Progress is indeterminate under the
 * fetching_properties message, retry() is false, and observer registration throws
 * UnsupportedOperationException.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate;

import android.bluetooth.BluetoothGatt;

import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;

import java.util.Observer;

public abstract class ReadInterrogator implements Interrogator {
    /**
     * This instance field hides Interrogator.TAG, so a subclass can reassign it and the final
     * callbacks below log under its name.
     */
    protected String TAG = "ReadInterrogator";

    @Override
    public boolean isDeterminate() {
        return false;
    }

    @Override
    public int getResourceIdMessage() {
        return R.string.fetching_properties;
    }

    @Override
    public final float onDescriptorWrite(CommandResult commandResult, byte[] compoundValue) throws CharacteristicInterrogationRuntimeException {
        Logger.e(TAG, "onDescriptorWrite; Nothing to do. Should not be here");
        return 0.0f;
    }

    @Override
    public final float onCharacteristicChanged(CommandResult commandResult, byte[] value) throws CharacteristicInterrogationRuntimeException {
        Logger.e(TAG, "onCharacteristicChanged; Nothing to do. Should not be here");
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
    public void addObserver(Observer observer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeObserver(Observer observer) {
        throw new UnsupportedOperationException();
    }

}
