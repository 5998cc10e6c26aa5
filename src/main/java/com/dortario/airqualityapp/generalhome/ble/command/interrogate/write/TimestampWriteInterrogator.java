/*
 * Sets the device clock by writing the current TktTimestamp to AIR_COMFORT_CHAR_TIMESTAMP as a
 * four-byte little-endian integer. When the write completes, the echoed bytes must be exactly four
 * long. They are decoded the same way, converted to a Unix timestamp through TktTimestamp, and
 * stored with setResetTimestamp.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate.write;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.dortario.airqualityapp.generalhome.ble.command.interrogate.WriteInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.ble.profile.Characteristic;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.IncorrectCharacteristicResultLengthRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.NullCharacteristicResultRuntimeException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TimestampWriteInterrogator extends WriteInterrogator {

    @Override
    public float processCharacteristic(CommandResult result, BluetoothGatt gatt) throws CharacteristicInterrogationRuntimeException {
        BluetoothGattCharacteristic characteristic = Characteristic.AIR_COMFORT_CHAR_TIMESTAMP.getBluetoothGattCharacteristic(gatt);
        // Cast to int so the value fits the four-byte field the device expects.
        int timestamp = (int) TktTimestamp.getCurrentTktTimestamp();
        ByteBuffer timeStampBuffer = ByteBuffer.allocate(4);
        timeStampBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Little-endian order sends the low byte first: 0x01020304 becomes the bytes 04 03 02 01.
        timeStampBuffer.putInt(timestamp);
        characteristic.setValue(timeStampBuffer.array());
        gatt.writeCharacteristic(characteristic);
        // Returns 0 once the write is queued; the timestamp is recorded later, in
        // onCharacteristicWrite.
        return 0;
    }

    @Override
    public float onCharacteristicWrite(BluetoothGatt gatt, CommandResult result, byte[] value) throws CharacteristicInterrogationRuntimeException {
        if (value == null) {
            throw new NullCharacteristicResultRuntimeException();
        }
        // Exactly four bytes are needed for getInt; any other length is rejected instead of being
        // read in part.
        if (value.length != 4) {
            throw new IncorrectCharacteristicResultLengthRuntimeException();
        }

        ByteBuffer timestampBuffer = ByteBuffer.wrap(value);
        timestampBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The byte order must match processCharacteristic, so the bytes 04 03 02 01 read back as
        // 0x01020304.
        int timestamp = timestampBuffer.getInt();
        TktTimestamp tktTimestamp = new TktTimestamp(timestamp);
        // The device value is converted to Unix time before it is stored, so CommandResult holds
        // Unix time rather than the device's own count.
        result.setResetTimestamp(tktTimestamp.getUnixTimestamp());
        return 1;
    }
}
