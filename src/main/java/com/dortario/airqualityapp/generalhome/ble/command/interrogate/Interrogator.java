/*
 * Contract for one step of a BLE exchange. processCharacteristic starts the operation on a
 * BluetoothGatt, and the on* methods receive the matching GATT callbacks with a CommandResult and
 * the raw bytes. retry, isDeterminate and getResourceIdMessage describe how the step is repeated
 * and shown. The Observer methods register progress listeners.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate;

import android.bluetooth.BluetoothGatt;

import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;

import java.util.Observer;

public interface Interrogator {

    /**
     * Implicitly public static final, so implementations without a TAG field of their own log
     * under this value.
     */
    String TAG = "Interrogator";

    float processCharacteristic(CommandResult result, BluetoothGatt gatt) throws CharacteristicInterrogationRuntimeException;

    float onDescriptorWrite(CommandResult result, byte[] value) throws CharacteristicInterrogationRuntimeException;

    float onCharacteristicChanged(CommandResult result, byte[] value) throws CharacteristicInterrogationRuntimeException;

    float onCharacteristicRead(CommandResult result, byte[] value) throws CharacteristicInterrogationRuntimeException;

    float onCharacteristicWrite(BluetoothGatt gatt, CommandResult result, byte[] compoundValue) throws CharacteristicInterrogationRuntimeException;

    boolean retry();

    boolean isDeterminate();

    int getResourceIdMessage();

    void addObserver(Observer observer);

    void removeObserver(Observer observer);
}
