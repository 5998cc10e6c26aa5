/*
 * Writes a fixed logger control value and passes the notified reply to the shared DataLogsCache,
 * which sets the expected number of packets from it. Both the write and the notification report
 * 0.5, and progress is shown as indeterminate.
 */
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
 * Sets the logger control to report how many actual packets there are
 */
public class LoggerControlTHLogCountCommandInterrogator extends
		CommandInterrogator {

	private DataLogsCache mDataLogsCache;

	public LoggerControlTHLogCountCommandInterrogator(
			final DataLogsCache dataLogsCache) {
		super(Characteristic.AIR_COMFORT_CHAR_TH_SENSOR_LOGGER_CTRL);
		mDataLogsCache = Preconditions.checkNotNull(dataLogsCache);
	}

	@Override
	protected byte[] getValueForCharacteristic() {
		// A fresh array each call, so nothing outside can alter a later write.
		final byte[] logCountSignal = { (byte) 0x01, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00 };
		return logCountSignal;
	}

	@Override
	public float onCharacteristicChanged(final CommandResult result,
			final byte[] value)
			throws CharacteristicInterrogationRuntimeException {
		// The raw notification bytes are handed over unparsed; their interpretation belongs to the
		// cache.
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
	public float onCharacteristicWrite(final BluetoothGatt gatt,
			final CommandResult result, final byte[] value)
			throws CharacteristicInterrogationRuntimeException {
		// The write alone moves progress to 0.5; the count arrives by notification.
		return 0.5f;
	}

}
