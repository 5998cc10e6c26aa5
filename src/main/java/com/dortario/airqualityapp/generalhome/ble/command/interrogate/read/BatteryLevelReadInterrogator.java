package com.dortario.airqualityapp.generalhome.ble.command.interrogate.read;

import android.bluetooth.BluetoothGatt;

import com.dortario.airqualityapp.generalhome.ble.command.interrogate.ReadInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.ble.profile.Characteristic;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.IncorrectCharacteristicResultLengthRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.NullCharacteristicResultRuntimeException;

/**
 * Reads the battery level
 */
public final class BatteryLevelReadInterrogator extends ReadInterrogator {

    @Override
    public float processCharacteristic(final CommandResult result, final BluetoothGatt gatt) throws CharacteristicInterrogationRuntimeException {
    	// Soil quality devices expose the battery level on their own characteristic. Every other
    	// device type uses the air comfort one.
    	if(result.getDeviceType().equals(DeviceType.SOIL_QUALITY)) {
            gatt.readCharacteristic(Characteristic.SOIL_QUALITY_CHAR_BATTERY_LEVEL.getBluetoothGattCharacteristic(gatt));
    	}else{
            gatt.readCharacteristic(Characteristic.AIR_COMFORT_CHAR_BATTERY_LEVEL.getBluetoothGattCharacteristic(gatt));
    	}
        // 0 here because the value only arrives later in onCharacteristicRead.
        return 0f;
    }

    @Override
    public float onCharacteristicRead(final CommandResult result, final byte[] value) throws CharacteristicInterrogationRuntimeException {
        if (value == null) {
            throw new NullCharacteristicResultRuntimeException();
        } else if (value.length < 1 || value.length > 2) {//accepts 1 or 2 bytes
            throw new IncorrectCharacteristicResultLengthRuntimeException();
        }

        /*
         * The battery level characteristic returns unsigned bytes; convert them to ints here.
         */
        final int[] values = new int[value.length];
        int i = 0;
        for (int item : value) {
            /*
             * Java doesn't support unsigned bytes therefore we need to do an AND operation on the byte we receive
             * to get the real value.
             */
            values[i++] = item & 0xFF;
        }

		// Only the first byte is used, and a second byte, if present, is ignored. For example,
		// 0xFA is stored as 250, not -6.
		result.setBatteryLevel(values[0]);
        return 1f;
    }
}
