/*
 * Decodes an eight-byte immediate-read reply from a soil sensor into four values stored in the
 * command result: lux from bytes 0-1, UV from 2-3, moisture from 4-5 and nutrient from 6-7.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate.command;

import android.bluetooth.BluetoothGatt;

import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.IncorrectCharacteristicResultLengthRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.NullCharacteristicResultRuntimeException;

public class ImmediateReadWriteCommandSoilQualityInterrogator extends ImmediateReadCommandInterrogator {
	@Override
	public float onCharacteristicChanged(CommandResult commandResult, byte[] newValue)
			throws CharacteristicInterrogationRuntimeException {
		// The zero starting values are never used in the result, because every failure path throws
		// before the setters run.
		float moisture = 0f, nutrient = 0f, lux = 0f, uv = 0f;

		if (newValue == null) {
			throw new NullCharacteristicResultRuntimeException();
		}
		// The length is logged before it is checked, so a wrongly sized reply still shows in the
		// debug log before the exception.
		Logger.d("Soil Checker","Soil Length" + newValue.length);
		if (newValue.length != 8) {
			throw new IncorrectCharacteristicResultLengthRuntimeException();
		}
		moisture = computeMoisture(newValue);
		nutrient = computeNutrient(newValue);
		lux = computeLux(newValue);
		// Unlike humidity in the other readers, none of these four values is clamped.
		uv = computeUV(newValue);

		commandResult.setMoisture(moisture);
		commandResult.setNutrient(nutrient);
		commandResult.setLux(lux);
		commandResult.setUv(uv);

		return 0.5f;
	}

	@Override
	public float onCharacteristicWrite(BluetoothGatt gatt, CommandResult commandResult, byte[] value)
			throws CharacteristicInterrogationRuntimeException {
		return 0.5f;
	}


}
