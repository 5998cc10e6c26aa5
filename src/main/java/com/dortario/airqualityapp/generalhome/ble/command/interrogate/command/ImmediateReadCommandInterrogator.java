/*
 * Abstract base for one-shot sensor reads. It writes the single byte 0x01 to the immediate-read
 * characteristic and leaves decoding the reply to subclasses. Each compute helper copies one
 * two-byte slice of the reply. Offsets 0, 2, 4 and 6 are shared, so each slice is read as one of
 * two quantities, depending on which helpers a subclass calls.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate.command;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.CommandInterrogator;
import com.dortario.airqualityapp.generalhome.ble.profile.Characteristic;
import com.dortario.airqualityapp.generalhome.data.climate.CO2;
import com.dortario.airqualityapp.generalhome.data.climate.Humidity;
import com.dortario.airqualityapp.generalhome.data.climate.LUX;
import com.dortario.airqualityapp.generalhome.data.climate.Moisture;
import com.dortario.airqualityapp.generalhome.data.climate.Nutrient;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.UV;
import com.dortario.airqualityapp.generalhome.data.climate.VOC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Reads sensor data including temperature and humidity, by writing the immediate read command
 * to the CHAR_TH_SENSOR_IM_READ characteristic. Response is received from this same characteristic.
 */
// CHECKSTYLE IGNORE check FOR NEXT 1 LINE
public abstract class ImmediateReadCommandInterrogator extends CommandInterrogator {



	/**
	 * Instantiates a new IReadCommandInterrogator.
	 */
	public ImmediateReadCommandInterrogator() {
		super(Characteristic.AIR_COMFORT_CHAR_TH_SENSOR_IM_READ);
	}
	
	@Override
	protected byte[] getValueForCharacteristic() {
		// A single byte has no byte order, so the little-endian setting does not change the
		// output; the command is always {0x01}.
		ByteBuffer aux = ByteBuffer.allocate(1);
		aux.order(ByteOrder.LITTLE_ENDIAN);
    	aux.put(new byte[]{0x01});
		return aux.array();
	}

	/**
	 * Each helper copies bytes from the start offset up to the end offset, with the end excluded,
	 * so the reply must be at least as long as the end offset or copyOfRange throws; here that
	 * means bytes 2 and 3.
	 */
	float computeHumidity(byte[] value) {
		return Humidity.decode(Arrays.copyOfRange(value, 2, 4));
	}

	float computeTemperature(byte[] value) {
		return Temperature.decode(Arrays.copyOfRange(value, 0, 2));
	}

	/**
	 * Unlike the float decoders, the CO2 and VOC helpers build a value object, take its raw value
	 * and narrow it to int.
	 */
	int computeCo2(byte[] value) {
		return new CO2 (Arrays.copyOfRange(value, 4, 6)).getRawValue().intValue();
	}
	
	int computeVoc(byte[] value) {
		return new VOC (Arrays.copyOfRange(value, 6, 8)).getRawValue().intValue();
	}
	
	float computeMoisture(byte[] value) {
		return Moisture.decode(Arrays.copyOfRange(value, 4, 6));
	}
	
	float computeNutrient(byte[] value) {
		return Nutrient.decode(Arrays.copyOfRange(value, 6, 8));
	}
	
	float computeLux(byte[] value) {
		return LUX.decode(Arrays.copyOfRange(value, 0, 2));
	}
	
	float computeUV(byte[] value) {
		return UV.decode(Arrays.copyOfRange(value, 2, 4));
	}

	@Override
	public int getResourceIdMessage() {
		return R.string.doing_imm_read;
	}

	@Override
	public boolean isDeterminate() {
		return false;
	}

}
