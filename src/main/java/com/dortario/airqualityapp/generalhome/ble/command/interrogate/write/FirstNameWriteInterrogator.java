/*
 * Writes the first half of a TktName to AIR_COMFORT_CHAR_TEKTOS_NAMEL. It supplies the four hooks
 * that NameWriteInterrogator calls: which characteristic to write, which half of the name to send,
 * where the echoed text goes in CommandResult, and the value returned once that is stored.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate.write;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktName;
import com.dortario.airqualityapp.generalhome.ble.profile.Characteristic;

public class FirstNameWriteInterrogator extends NameWriteInterrogator {

    public FirstNameWriteInterrogator(TktName name) {
        // Preconditions.checkNotNull throws NullPointerException right away, so a null name fails
        // at construction.
        super(Preconditions.checkNotNull(name));
    }

    @Override
    protected BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt) {
        // NAMEL holds the first half; SecondNameWriteInterrogator targets NAMEH.
        return Characteristic.AIR_COMFORT_CHAR_TEKTOS_NAMEL.getBluetoothGattCharacteristic(gatt);
    }

    @Override
    protected byte[] getHalfNameAsBytes() {
        // Only the first half is sent here; the other half goes through a separate interrogator.
        return mName.firstHalfAsBytes();
    }

    @Override
    protected void setNameInCommandResult(CommandResult result, String name) {
        result.setFirstName(name);
    }

    @Override
    protected int getIterationCounter() {
        // NameWriteInterrogator.onCharacteristicWrite returns this value once the first name is
        // stored.
        return 1;
    }
}
