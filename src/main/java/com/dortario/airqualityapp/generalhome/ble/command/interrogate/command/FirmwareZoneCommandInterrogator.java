package com.dortario.airqualityapp.generalhome.ble.command.interrogate.command;

import android.bluetooth.BluetoothGatt;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.CommandInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktFirmware;
import com.dortario.airqualityapp.generalhome.ble.profile.Characteristic;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;
import com.dortario.airqualityapp.generalhome.firmware.Zone;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Unlock the firmware upgrade by sending the default header and reading the firmware version A or B.
 */
// CHECKSTYLE IGNORE check FOR NEXT 1 LINE
public class FirmwareZoneCommandInterrogator extends CommandInterrogator {
	

	private static final String TAG = "FirmwareUpgrade";
	/**
	 * Starts at A. Once switched to B, it never goes back for this instance.
	 */
	private Zone mZone = Zone.A;
	private final TktFirmware firmware;

	/**
	 * Instantiates a new unlock firmware upgrade interrogator.
	 * @param firmware firmware
	 */
	public FirmwareZoneCommandInterrogator(TktFirmware firmware) {
		super(Characteristic.AIR_COMFORT_CHAR_OAD_IMAGE_IDENTIFY);
		this.firmware = Preconditions.checkNotNull(firmware);
	}

	@Override
	protected byte[] getValueForCharacteristic() {
		return getHeader(mZone).array();
	}

	@Override
	public float onCharacteristicChanged(CommandResult commandResult, byte[] value)
			throws CharacteristicInterrogationRuntimeException {
		// Only a 2-byte reply counts as acceptance, and that reply sets the firmware's starting
		// block number.
		if(isInRightZone(value)){
			firmware.setBlockNumber(value);
			return 1f;
		}else{
			// Any other length moves to zone B. A further rejection sends the B header again.
			mZone = Zone.B;
			processCharacteristic(commandResult, mGatt); // read zone B
		}
		return 0f; // characteristic hasn't been read successfully yet
	}

	@Override
	public float onCharacteristicWrite(BluetoothGatt gatt, CommandResult commandResult, byte[] value)
			throws CharacteristicInterrogationRuntimeException {
		return 0f; // characteristic hasn't been read successfully yet
	}

	private boolean isInRightZone(byte[] value) {
		return value.length==2;
	}
	
	private ByteBuffer getHeader(Zone zone){
		
		// 8 bytes. A longer header throws BufferOverflowException, and a shorter one is
		// zero-padded.
		ByteBuffer bb = ByteBuffer.allocate(8);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(firmware.getHeader(zone));
		return bb;
	}

	@Override
	public int getResourceIdMessage() {
		return R.string.checking_firmware;
	}

	@Override
	public boolean isDeterminate() {
		return false;
	}


}
