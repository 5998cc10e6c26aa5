/*
 * Decodes an eight-byte immediate-read reply. Temperature and humidity come from the first four
 * bytes, and the CO2 and VOC counts come from the last four; all four values are stored in the
 * command result.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate.command;

import android.bluetooth.BluetoothGatt;

import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.IncorrectCharacteristicResultLengthRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.NullCharacteristicResultRuntimeException;

public class ImmediateReadWriteCommandAirQualityInterrogator extends ImmediateReadCommandInterrogator {
	@Override
	public float onCharacteristicChanged(CommandResult commandResult, byte[] newValue)
			throws CharacteristicInterrogationRuntimeException {
		float temperature = 0f;

		if (newValue == null) {
			throw new NullCharacteristicResultRuntimeException();
		} else if (newValue.length != 8) {
			// Exactly eight bytes are required, since the VOC slice ends at offset 8.
			throw new IncorrectCharacteristicResultLengthRuntimeException();
		}

        temperature = computeTemperature(newValue);
        float humidity = computeHumidity(newValue);
		// A decoded humidity above 100 is cut to 100, so 103.5 becomes 100; values are not limited
		// below.
		humidity = (humidity > 100f ? 100f : humidity);
		commandResult.setTemperature(temperature);
		commandResult.setHumidity(humidity);

		int co2 = computeCo2(newValue);
		int voc = computeVoc(newValue);
		commandResult.setCo2(co2);
		commandResult.setVoc(voc);

		// Returns 0.5, the same value as onCharacteristicWrite.
		return 0.5f;
	}

	@Override
	public float onCharacteristicWrite(BluetoothGatt gatt, CommandResult commandResult, byte[] value)
			throws CharacteristicInterrogationRuntimeException {
		return 0.5f;
	}


}
