/*
 * Provides the shared write-and-confirm flow for the two name halves. processCharacteristic pads
 * one half of the name to 20 bytes and queues the GATT write, returning 0. When the write
 * completes, onCharacteristicWrite decodes the echoed bytes, trims them and stores the text in
 * CommandResult. Subclasses choose the characteristic, the half, the result field and the return
 * value.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate.write;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.WriteInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktName;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.NullCharacteristicResultRuntimeException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

abstract class NameWriteInterrogator extends WriteInterrogator {

    /**
     * The name this interrogator sends; it is set once in the constructor and read by the
     * subclasses' getHalfNameAsBytes.
     */
    protected final TktName mName;

    NameWriteInterrogator(TktName name) {
        mName = Preconditions.checkNotNull(name);
    }

    @Override
    public float processCharacteristic(CommandResult result, BluetoothGatt gatt) throws CharacteristicInterrogationRuntimeException {
        BluetoothGattCharacteristic characteristic = getCharacteristic(gatt);
        // The value is always 20 bytes long and the unused tail stays zero, so a 7-byte half goes
        // out as 7 name bytes followed by 13 zero bytes; a half longer than 20 bytes makes put
        // throw BufferOverflowException.
        ByteBuffer nameArray = ByteBuffer.allocate(20);
        nameArray.put(getHalfNameAsBytes());
        // Byte order affects only multi-byte puts; put(byte[]) has already copied the bytes
        // unchanged, so this call does not alter the output.
        nameArray.order(ByteOrder.LITTLE_ENDIAN);
        characteristic.setValue(nameArray.array());
        gatt.writeCharacteristic(characteristic);
        // Returns 0 once the write is queued; the result is recorded later, in
        // onCharacteristicWrite.
        return 0;
    }

    @Override
    public float onCharacteristicWrite(BluetoothGatt gatt, CommandResult result, byte[] value) throws CharacteristicInterrogationRuntimeException {
        if (value == null) {
            throw new NullCharacteristicResultRuntimeException();
        }
        // trim() strips leading and trailing characters at or below U+0020, which removes the zero
        // padding added in processCharacteristic, so the padded 20-byte value decodes back to the
        // bare half name.
        String halfName = new String(value, TktName.getCharSet()).trim();
        setNameInCommandResult(result, halfName);
        // Each subclass decides what to return after the result field is set.
        return getIterationCounter();
    }

    protected abstract BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt);

    protected abstract byte[] getHalfNameAsBytes();

    protected abstract void setNameInCommandResult(CommandResult result, String name);

    protected abstract int getIterationCounter();
}
