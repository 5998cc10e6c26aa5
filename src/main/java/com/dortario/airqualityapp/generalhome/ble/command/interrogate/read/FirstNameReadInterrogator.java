/*
 * Requests the first name characteristic and stores the decoded name as the result's first name.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate.read;

import android.bluetooth.BluetoothGatt;

import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.profile.Characteristic;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;

/**
 * Reads the first name (see NameInterrogator)
 */
public final class FirstNameReadInterrogator extends NameInterrogator {


    @Override
    public float processCharacteristic(final CommandResult result, final BluetoothGatt gatt) throws CharacteristicInterrogationRuntimeException {
        // The returned bytes are decoded by the parent's onCharacteristicRead, which then calls
        // setName.
        gatt.readCharacteristic(Characteristic.AIR_COMFORT_CHAR_TEKTOS_NAMEL.getBluetoothGattCharacteristic(gatt));
        return 0f;
    }

    @Override
    protected void setName(final CommandResult result, final String name) throws RuntimeException {
        result.setFirstName(name);

    }

}
