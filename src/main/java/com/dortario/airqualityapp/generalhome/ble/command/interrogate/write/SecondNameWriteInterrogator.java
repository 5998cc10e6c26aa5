/*
 * Writes the second half of a TktName to AIR_COMFORT_CHAR_TEKTOS_NAMEH. It mirrors
 * FirstNameWriteInterrogator, taking the other half of the name, the other characteristic and the
 * other CommandResult field, while NameWriteInterrogator handles the 20-byte padding, the write
 * and the decoding of the echoed value.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate.write;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktName;
import com.dortario.airqualityapp.generalhome.ble.profile.Characteristic;

public class SecondNameWriteInterrogator extends NameWriteInterrogator {

    public SecondNameWriteInterrogator(TktName name) {
        super(Preconditions.checkNotNull(name));
    }

    @Override
    protected BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt) {
        // NAMEH holds the second half; NAMEL, used by FirstNameWriteInterrogator, holds the first.
        return Characteristic.AIR_COMFORT_CHAR_TEKTOS_NAMEH.getBluetoothGattCharacteristic(gatt);
    }

    @Override
    protected byte[] getHalfNameAsBytes() {
        // Only the second half goes out here, through NameWriteInterrogator's 20-byte padded
        // write.
        return mName.secondHalfAsBytes();
    }

    @Override
    protected void setNameInCommandResult(CommandResult result, String name) {
        result.setSecondName(name);
    }

    @Override
    protected int getIterationCounter() {
        // Same value FirstNameWriteInterrogator returns, so both halves end their write callback
        // the same way.
        return 1;
    }
}
