package com.dortario.airqualityapp.generalhome.ble.command.interrogate.command;

import android.bluetooth.BluetoothGatt;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.CommandInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.model.components.DataLogsCache;
import com.dortario.airqualityapp.generalhome.ble.profile.Characteristic;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;

/**
 * Get the number of logs available on the sensor.
 * 
 * This first byte of the packet header indicates the start of the log download
 * with a 1 or termination of the log download with a 0.
 */
// CHECKSTYLE IGNORE check FOR NEXT 1 LINE
public class LoggerControlSoilLogCountCommandInterrogator extends CommandInterrogator {

	private DataLogsCache mDataLogsCache;
	
	/**
	 * Instantiates a new logger control interrogator.
	 */
	public LoggerControlSoilLogCountCommandInterrogator(DataLogsCache mDataLogsCache) {
		super(Characteristic.AIR_COMFORT_CHAR_TH_SENSOR_LOGGER_CTRL);
		this.mDataLogsCache = Preconditions.checkNotNull(mDataLogsCache);
	}

	@Override
	protected byte[] getValueForCharacteristic() {
		// Byte 0 set to 1 starts a download, and bytes 1-5 stay zero. The 6-byte length matches
		// the page requests on the same characteristic.
		return new byte[]{0x01, 0x00, 0x00, 0x00, 0x00, 0x00};
	}

	@Override
	public float onCharacteristicChanged(CommandResult commandResult, byte[] value)
			throws CharacteristicInterrogationRuntimeException {
		// The whole reply goes to the cache, which takes the expected packet count from it.
		mDataLogsCache.setExpectedNumberOfPackets(value);
		return 0.5f;
	}

	@Override
	public int getResourceIdMessage() {
		return R.string.downloading_logs;
	}

	@Override
	public boolean isDeterminate() {
		return false;
	}

	@Override
	public float onCharacteristicWrite(BluetoothGatt gatt, CommandResult commandResult, byte[] value)
			throws CharacteristicInterrogationRuntimeException {
		// Returns the same value as onCharacteristicChanged, so no step here depends on the write.
		return 0.5f;
	}

}
