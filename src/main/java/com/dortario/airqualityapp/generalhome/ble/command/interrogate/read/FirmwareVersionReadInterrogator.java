/*
 * Reads the firmware revision characteristic and stores its bytes on the result as a string.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate.read;

import android.bluetooth.BluetoothGatt;

import com.dortario.airqualityapp.generalhome.ble.command.interrogate.ReadInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.profile.Characteristic;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.NullCharacteristicResultRuntimeException;

public class FirmwareVersionReadInterrogator extends ReadInterrogator {

    @Override
    public float processCharacteristic(final CommandResult result, final BluetoothGatt gatt) throws CharacteristicInterrogationRuntimeException {
        // The read is asynchronous: 0 is returned now and the value arrives in
        // onCharacteristicRead.
        gatt.readCharacteristic(Characteristic.AIR_COMFORT_CHAR_DEVICE_INFORMATION_FIRMWARE_REV.getBluetoothGattCharacteristic(gatt));
        return 0f;
    }

    @Override
    public float onCharacteristicRead(final CommandResult result, final byte[] value) throws CharacteristicInterrogationRuntimeException {
        if (value == null) {
            throw new NullCharacteristicResultRuntimeException();
        }

        // No length check is made; an empty value gives an empty string, and bytes decode with the
        // platform default charset.
        result.setFirmwareVersion(new String(value));
        return 1f;
    }

   
}
