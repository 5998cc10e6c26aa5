/*
 * Reads temperature and humidity from a four-byte immediate-read reply and stores both in the
 * command result.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate.command;

import android.bluetooth.BluetoothGatt;

import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.IncorrectCharacteristicResultLengthRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.NullCharacteristicResultRuntimeException;

public final class ImmediateReadWriteCommandAirComfortInterrogator extends ImmediateReadCommandInterrogator {

	@Override
	public float onCharacteristicChanged(CommandResult commandResult, byte[] newValue)
			throws CharacteristicInterrogationRuntimeException {
		float temperature = 0f;
		if (newValue == null) {
			throw new NullCharacteristicResultRuntimeException();
		} else if (newValue.length != 4) {
			// Only a reply of exactly four bytes is accepted, holding the temperature slice at 0-1
			// and the humidity slice at 2-3; longer replies are rejected as well.
			throw new IncorrectCharacteristicResultLengthRuntimeException();
		}

        temperature = computeTemperature(newValue );
        float humidity = computeHumidity(newValue);
		// Humidity is capped at 100 but not limited below.
		humidity = (humidity > 100f ? 100f : humidity);
		
		
		commandResult.setTemperature(temperature);
		commandResult.setHumidity(humidity);

		// This callback and onCharacteristicWrite each return 0.5.
		return 0.5f;
	}

	@Override
	public float onCharacteristicWrite(BluetoothGatt gatt, CommandResult commandResult, byte[] value)
			throws CharacteristicInterrogationRuntimeException {
		return 0.5f;
	}

	

}
