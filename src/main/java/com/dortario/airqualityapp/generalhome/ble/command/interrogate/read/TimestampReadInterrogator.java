/*
 * Reads the device timestamp as a 4-byte little-endian int and reports whether the device clock is
 * synchronised, returning 1 when it is not and 2 when it is.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate.read;

import android.bluetooth.BluetoothGatt;

import com.dortario.airqualityapp.generalhome.ble.command.interrogate.ReadInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.ble.profile.Characteristic;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.IncorrectCharacteristicResultLengthRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.NullCharacteristicResultRuntimeException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class TimestampReadInterrogator extends ReadInterrogator {

    @Override
    public float processCharacteristic(final CommandResult result, final BluetoothGatt gatt) throws CharacteristicInterrogationRuntimeException {
        gatt.readCharacteristic(Characteristic.AIR_COMFORT_CHAR_TIMESTAMP.getBluetoothGattCharacteristic(gatt));
        return 0f;
    }

    @Override
    public float onCharacteristicRead(final CommandResult result, final byte[] value) throws CharacteristicInterrogationRuntimeException {
        if (value == null) {
            throw new NullCharacteristicResultRuntimeException();
        } else if (value.length != 4) {
            // Only exactly 4 bytes fit the int read below; any other length throws.
            throw new IncorrectCharacteristicResultLengthRuntimeException();
        }

        final ByteBuffer buffer = ByteBuffer.wrap(value);
        // Little-endian: bytes 10 00 00 00 give 16.
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        final int timestamp = buffer.getInt();
        // The timestamp is not stored on the result here; only its synchronised state picks the
        // return value.
        final TktTimestamp ts = new TktTimestamp(timestamp);
        if( ts.isUnsync()) {
            // The device clock is not synchronised
            return 1f;
        } else {
            return 2f;
        }
    }

}
