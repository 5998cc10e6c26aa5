/*
 * Base for steps that write one characteristic. Subclasses supply processCharacteristic and
 * onCharacteristicWrite. The descriptor-write, change and read callbacks are final, log an error
 * and return 0.0f. It shows indeterminate progress under fetching_properties, returns false from
 * retry(), and rejects observers with UnsupportedOperationException.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate;

import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;

import java.util.Observer;

public abstract class WriteInterrogator implements Interrogator {
    /**
     * This instance field hides Interrogator.TAG, so a subclass can reassign it to label the error
     * logs below with its own name.
     */
    protected String TAG = "WriteInterrogator";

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
    public final float onCharacteristicRead(CommandResult commandResult, byte[] value) throws CharacteristicInterrogationRuntimeException {
        Logger.e(TAG, "onCharacteristicRead; Nothing to do. Should not be here");
        return 0.0f;
    }

    /**
     * Not final, so a write subclass may override it to return true.
     */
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
