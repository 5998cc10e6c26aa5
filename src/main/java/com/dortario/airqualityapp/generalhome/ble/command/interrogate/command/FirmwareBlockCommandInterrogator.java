package com.dortario.airqualityapp.generalhome.ble.command.interrogate.command;

import android.bluetooth.BluetoothGatt;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.CommandInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktFirmware;
import com.dortario.airqualityapp.generalhome.ble.profile.Characteristic;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Observer;

/**
 * Interrogate the next firmware block.
 */
public class FirmwareBlockCommandInterrogator extends CommandInterrogator {

	/**
	 * Shared with the caller. The device's replies move its block number, and observers added here
	 * watch this object.
	 */
	private final TktFirmware firmware;

	/**
	 * Instantiates a new interrogate firmware block interrogator.
	 *
	 * @param firmware firmware
	 */
	public FirmwareBlockCommandInterrogator(TktFirmware firmware) {
		super(Characteristic.AIR_COMFORT_CHAR_OAD_IMAGE_BLOCK);
		this.firmware = Preconditions.checkNotNull(firmware);
		// Read once at construction. Later changes to the firmware's last block number are not
		// seen here.
		lastBlock = firmware.getLastBlockNumber();
	}

	@Override
	protected byte[] getValueForCharacteristic() {
		return getBlock().array();
	}

	/**
	 * Gets the block: a 2-byte block number followed by the block data.
	 * 
	 * @return the block
	 */
	private ByteBuffer getBlock() {
		// 18 bytes: 2 for the block number plus 16 for data. A longer block throws
		// BufferOverflowException, and a shorter one is zero-padded.
		ByteBuffer block = ByteBuffer.allocate(18);
		block.order(ByteOrder.LITTLE_ENDIAN);

		// Sends the low 16 bits, little-endian. For example, block 300 goes out as 0x2C 0x01.
		block.putShort((short) firmware.getBlockNumber());
		block.put(firmware.getBlock());
		return block;
	}

	@Override
	public float onCharacteristicChanged(CommandResult commandResult, byte[] value)
			throws CharacteristicInterrogationRuntimeException {
		// fail-safe: set the block number according to the device's response
		firmware.setBlockNumber(value);

		// The block sent next is the one the device just named, not a local counter.
		processCharacteristic(commandResult, mGatt); // loop until the end
		return 0f; // characteristic hasn't been read successfully yet
	}

	@Override
	public float onCharacteristicWrite(BluetoothGatt gatt, CommandResult commandResult, byte[] value)
			throws CharacteristicInterrogationRuntimeException {

		// Completion is checked only after a write, against the number read at construction.
		if (firmware.getBlockNumber() == lastBlock) {
			return 1f;
		}
		return 0f; // characteristic hasn't been read successfully yet
	}

	private final int lastBlock;

	@Override
	public void addObserver(Observer observer) {
		firmware.addObserver(observer);
	}

	@Override
	public void removeObserver(Observer observer) {
		firmware.deleteObserver(observer);
	}

	@Override
	public int getResourceIdMessage() {
		return R.string.firmware_upgrading;
	}

	@Override
	public boolean isDeterminate() {
		return true;
	}
}
