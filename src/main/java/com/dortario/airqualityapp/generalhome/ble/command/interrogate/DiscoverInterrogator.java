/*
 * Base for steps that look for a GATT service rather than exchange characteristic data. Subclasses
 * implement only processCharacteristic, and every data callback here just logs an error and
 * returns 0.0f. Progress is shown as indeterminate with the looking_for_service message, retry()
 * is false, and observer registration throws UnsupportedOperationException.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate;

import android.bluetooth.BluetoothGatt;

import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;

import java.util.Observer;

public abstract class DiscoverInterrogator implements Interrogator {

    @Override
    public boolean isDeterminate() {
        return false;
    }

    @Override
    public int getResourceIdMessage() {
        return R.string.looking_for_service;
    }

    @Override
    public void addObserver(Observer observer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeObserver(Observer observer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float onDescriptorWrite(CommandResult result, byte[] value) throws CharacteristicInterrogationRuntimeException {
        // This class declares no TAG field, so TAG resolves to Interrogator.TAG and these lines
        // are logged under "Interrogator".
        Logger.e(TAG, "onDescriptorWrite; Nothing to do. Should not be here");
        return 0.0f;
    }

    @Override
    public float onCharacteristicChanged(CommandResult result, byte[] value) throws CharacteristicInterrogationRuntimeException {
        Logger.e(TAG, "onCharacteristicChanged; Nothing to do. Should not be here");
        return 0.0f;
    }

    @Override
    public float onCharacteristicRead(CommandResult result, byte[] value) throws CharacteristicInterrogationRuntimeException {
        Logger.e(TAG, "onCharacteristicRead; Nothing to do. Should not be here");
        return 0.0f;
    }

    /**
     * Unlike in ReadInterrogator and WriteInterrogator, these callbacks are not final, so a
     * subclass may still override any of them.
     */
    @Override
    public float onCharacteristicWrite(BluetoothGatt gatt, CommandResult result, byte[] value) throws CharacteristicInterrogationRuntimeException {
        Logger.e(TAG, "onCharacteristicWrite; Nothing to do. Should not be here");
        return 0.0f;
    }

    @Override
    public boolean retry() {
        return false;
    }
}
