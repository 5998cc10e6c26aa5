/*
 * Reads the sensor period as one unsigned byte and stores it on the result only when TktPeriod
 * accepts it, returning 2 in that case and 1 otherwise.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate.read;

import android.bluetooth.BluetoothGatt;

import com.dortario.airqualityapp.generalhome.ble.command.interrogate.ReadInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktPeriod;
import com.dortario.airqualityapp.generalhome.ble.profile.Characteristic;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.IncorrectCharacteristicResultLengthRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.NullCharacteristicResultRuntimeException;

public final class PeriodReadInterrogator extends ReadInterrogator {

    @Override
    public float processCharacteristic(final CommandResult result, final BluetoothGatt gatt) throws CharacteristicInterrogationRuntimeException {
        // Asynchronous; the value arrives in onCharacteristicRead.
        gatt.readCharacteristic(Characteristic.AIR_COMFORT_CHAR_TH_SENSOR_PERIOD.getBluetoothGattCharacteristic(gatt));
        return 0f;
    }

    @Override
    public float onCharacteristicRead(final CommandResult result, final byte[] value) throws CharacteristicInterrogationRuntimeException {
        if (value == null) {
            throw new NullCharacteristicResultRuntimeException();
        } else if (value.length != 1) {
            // Exactly one byte is accepted; any other length throws.
            throw new IncorrectCharacteristicResultLengthRuntimeException();
        }

        /*
         * Java byte is always signed -- not so good when the byte is not signed. So we convert to an int.
         */
        final int[] values = new int[value.length];
        int i = 0;
        for (int item : value) {
            // Masking removes sign extension: byte 0xFA reads as -6 but becomes 250.
            values[i++] = item & 0xFF;
        }

        final int period = values[0];
        // An invalid period leaves the result unchanged and returns 1 instead of 2.
        if (TktPeriod.isValidPeriod(period)) {
            result.setPeriod(period);
            return 2f;
        }

        return 1f;
    }

}
