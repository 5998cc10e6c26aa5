/*
 * Writes the sampling period to AIR_COMFORT_CHAR_TH_SENSOR_PERIOD as a single byte. An invalid
 * period is first replaced by TktPeriod's default, which then persists on the instance. When the
 * write completes, the echoed byte is read back as an unsigned value and stored with
 * result.setPeriod.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate.write;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.dortario.airqualityapp.generalhome.ble.command.interrogate.WriteInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktPeriod;
import com.dortario.airqualityapp.generalhome.ble.profile.Characteristic;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.NullCharacteristicResultRuntimeException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PeriodWriteInterrogator extends WriteInterrogator {

    /**
     * Not final because processCharacteristic may replace an invalid value with the default; later
     * calls then send that default.
     */
    private int mPeriod;

    public PeriodWriteInterrogator() {
        // The no-argument form sends TktPeriod's default.
        this(TktPeriod.getDefault());
    }

    public PeriodWriteInterrogator(int period) {
        mPeriod = period;
    }

    @Override
    public float processCharacteristic(CommandResult result, BluetoothGatt gatt) throws CharacteristicInterrogationRuntimeException {
        BluetoothGattCharacteristic characteristic = Characteristic.AIR_COMFORT_CHAR_TH_SENSOR_PERIOD.getBluetoothGattCharacteristic(gatt);
        // The check runs on every call, so a period set through the constructor is only checked at
        // write time.
        if(!TktPeriod.isValidPeriod(mPeriod)){
            mPeriod = TktPeriod.getDefault();
        }

        // A single byte holds the value, so byte order has no effect; the cast keeps the low 8
        // bits, so 200 goes out as 0xC8.
        ByteBuffer period = ByteBuffer.allocate(1);
        period.order(ByteOrder.LITTLE_ENDIAN);
        period.put((byte) mPeriod);
        characteristic.setValue(period.array());
        gatt.writeCharacteristic(characteristic);
        // Returns 0 once the write is queued; the period is recorded later, in
        // onCharacteristicWrite.
        return 0;
    }

    @Override
    public float onCharacteristicWrite(BluetoothGatt gatt, CommandResult result, byte[] value) throws CharacteristicInterrogationRuntimeException {
        // Every byte is converted, but only the first one is used; an empty array makes periods[0]
        // throw ArrayIndexOutOfBoundsException.
        if (value == null) {
            throw new NullCharacteristicResultRuntimeException();
        }

        // Expecting a single byte being returned; bytes are read as unsigned
        int[] periods = new int[value.length];
        for (int i = 0; i < value.length; i++) {
            // Masking undoes sign extension: byte 0xC8, which Java reads as -56, becomes 200.
            periods[i] = value[i] & 0xff;
        }
        int period = periods[0];
        result.setPeriod(period);
        // Returns 1 once the period is stored.
        return 1;
    }
}
