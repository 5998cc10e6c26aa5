/*
 * Writes one computed byte value to a single GATT characteristic. It also keeps the connection and
 * the resolved characteristic for later callbacks. processCharacteristic resolves the
 * characteristic through the Characteristic profile, fills it with getValueForCharacteristic() and
 * starts the write. Subclasses supply that value and implement onCharacteristicChanged,
 * onCharacteristicWrite, isDeterminate and getResourceIdMessage, which this abstract class leaves
 * open. The read and descriptor-write callbacks are final and only log an error, so subclasses
 * cannot react to them.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.profile.Characteristic;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;

import java.util.Observer;

public abstract class CommandInterrogator implements Interrogator{

    /**
     * This instance field hides Interrogator.TAG, so a subclass can reassign it to label these log
     * lines with its own name.
     */
    protected String TAG = "CommandInterrogator";
    private Characteristic mCharacteristic;
    /**
     * Null until processCharacteristic has run, so subclasses that read mGatt or
     * mBtGattCharacteristic in later callbacks depend on that call coming first.
     */
    protected BluetoothGatt mGatt;
    protected BluetoothGattCharacteristic mBtGattCharacteristic;

    public CommandInterrogator(Characteristic characteristic) {
        // A null profile fails here at construction instead of at the first processCharacteristic
        // call.
        mCharacteristic = Preconditions.checkNotNull(characteristic);
    }

    @Override
    public final float onDescriptorWrite(CommandResult commandResult, byte[] compoundValue) throws CharacteristicInterrogationRuntimeException {
        Logger.e(TAG, "onDescriptorWrite; Nothing to do. Should not be here");
        return 0.0f;
    }

    @Override
    public float processCharacteristic(CommandResult commandResult, BluetoothGatt bluetoothGatt) throws CharacteristicInterrogationRuntimeException {

        mGatt = bluetoothGatt;
        mBtGattCharacteristic = mCharacteristic.getBluetoothGattCharacteristic(bluetoothGatt);

        // setValue must come before writeCharacteristic, because Android sends the value currently
        // stored on the characteristic object.
        mBtGattCharacteristic.setValue(getValueForCharacteristic());
        mGatt.writeCharacteristic(mBtGattCharacteristic);

        // The write completes asynchronously, so 0.0f reports nothing about its outcome.
        return 0.0f;
    }

    protected abstract byte[] getValueForCharacteristic();

    @Override
    public final float onCharacteristicRead(CommandResult commandResult, byte[] value) throws CharacteristicInterrogationRuntimeException {
        Logger.e(TAG, "onCharacteristicRead; Nothing to do. Should not be here");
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
