package com.dortario.airqualityapp.generalhome.ble.command.interrogate.command;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.CommandInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.model.components.DataLogsCache;
import com.dortario.airqualityapp.generalhome.ble.profile.Characteristic;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Observer;

/**
 * Logger control.
 *
 * Requests log pages from the sensor page by page and re-requests missing packets.
 */
// CHECKSTYLE IGNORE check FOR NEXT 1 LINE
public class LoggerControlSoilCommandInterrogator extends CommandInterrogator {

	private static final String AC_DEBUGGER = "AirComfort DEBUGGER";

	private DataLogsCache mDataLogsCache;
	/**
	 * Log pages are numbered from 1.
	 */
	private short page = 1;
	private byte[] bytePage = new byte[2];
	private int timestamp = 0;

	private ArrayList<Integer> mMissingPackets = new ArrayList<>();
	/**
	 * Reused for every request. retry() resends its bytes as they were last built.
	 */
	private ByteBuffer mLoggerControl;
	/**
	 * 0 means a page request. Any other value is the packet being re-requested.
	 */
	private int mActiveSequenceNumber = 0;
	private boolean mFinalPacketReceived = false;



	/**
	 * Instantiates a new logger control interrogator.
	 *
	 * @param mDataLogsCache logs cache
	 * @param timestamp timestamp sent with each page request
	 */
	public LoggerControlSoilCommandInterrogator(DataLogsCache mDataLogsCache,long timestamp) {
		super(Characteristic.AIR_COMFORT_CHAR_TH_SENSOR_LOGGER_CTRL);

		this.mDataLogsCache = Preconditions.checkNotNull(mDataLogsCache);
		// Only the low 32 bits of the timestamp are sent.
		this.timestamp = (int)timestamp;
		
		mLoggerControl = ByteBuffer.allocate(6);
		mLoggerControl.order(ByteOrder.LITTLE_ENDIAN);
	}

	@Override
	public void addObserver(Observer observer) {
		mDataLogsCache.addObserver(observer);
	}

	@Override
	public void removeObserver(Observer observer) {
		mDataLogsCache.deleteObserver(observer);
	}

	@Override
	protected byte[] getValueForCharacteristic() {
		((Buffer) mLoggerControl).clear();
		// A page request puts the page in bytes 0-1 and the timestamp in bytes 2-5, both
		// little-endian. For example, page 258 goes out as 0x02 0x01. clear() only resets the
		// position and leaves earlier bytes in the array.
		if(mActiveSequenceNumber == 0){
			bytePage[0]=(byte)(page & 0xFF);          
			bytePage[1]=(byte)((page >> 8) & 0xFF);
			mLoggerControl.put(0, bytePage[0]);
			mLoggerControl.put(1, bytePage[1]);
			mLoggerControl.putInt(2, timestamp);
		}else{
			// A resend request writes 0 at byte 0 and the sequence number in bytes 2-5.
			mLoggerControl.put((byte)0);
			mLoggerControl.putInt(2, mActiveSequenceNumber);
		}
		
		return mLoggerControl.array();
	}

	@Override
	public float onCharacteristicChanged(CommandResult commandResult, byte[] value)
			throws CharacteristicInterrogationRuntimeException {
		int sequenceNumber = mDataLogsCache.add(value);

		Log.d(AC_DEBUGGER, "LoggerControlSoilCommandInterrogator.onCharacteristicChanged - sequenceNumber: " + String.valueOf(sequenceNumber));

		// While re-requests are pending, notifications are only cached.
		if(mMissingPackets.size() != 0) {
			Log.e(AC_DEBUGGER, "LoggerControlSoilCommandInterrogator.onCharacteristicChanged - " + String.valueOf(mMissingPackets.size()) + " missing packets");
			return 0f;
		}

		// After the last resend request, the page is decoded once no gaps remain.
		if(mActiveSequenceNumber != 0) {
			if(mDataLogsCache.checkForMissingPackets().size() == 0) {
				mActiveSequenceNumber = 0;
				mDataLogsCache.decode(commandResult);
				if(mFinalPacketReceived) {
					mFinalPacketReceived = false;
					return 1f;
				}
				incrementPage();
				processCharacteristic(commandResult, mGatt);
			}
			return 0f;
		}

		// On the final packet, having no gaps means the download is finished, and trailing empty
		// packets are dropped before decoding. Otherwise the first gap is re-requested.
		if(mDataLogsCache.isFinalPacket(value)) {
			Log.d(AC_DEBUGGER, "LoggerControlSoilCommandInterrogator.onCharacteristicChanged - isFinalPacket:" + value.toString());
			mMissingPackets = mDataLogsCache.checkForMissingPackets();
			if(mMissingPackets.size() == 0) {
				Log.d(AC_DEBUGGER, "LoggerControlSoilCommandInterrogator.onCharacteristicChanged - 0 missing packets");
				mActiveSequenceNumber = 0;
				mDataLogsCache.clearLastEmptyPackets();
				mDataLogsCache.decode(commandResult);
				return 1f;
			}
			Log.e(AC_DEBUGGER, "LoggerControlSoilCommandInterrogator.onCharacteristicChanged - Missing packets: " + mMissingPackets.size());
			// The final packet is the last one cached until the resends arrive.
			mDataLogsCache.clearLastEmptyPackets();
			mFinalPacketReceived = true;
			mActiveSequenceNumber = mMissingPackets.remove(0);
			processCharacteristic(commandResult, mGatt);
			return 0f;
		}
		// Sequence number 64 ends a page: request the next page, or the first missing packet
		if (sequenceNumber == 64){
			// A page is decoded only once it has no gaps.
			mMissingPackets = mDataLogsCache.checkForMissingPackets();
			if(mMissingPackets.size() == 0) {
				mActiveSequenceNumber = 0;
				mDataLogsCache.decode(commandResult);
				incrementPage();
				processCharacteristic(commandResult, mGatt);
			}else {
				Log.e(AC_DEBUGGER, "LoggerControlSoilCommandInterrogator.onCharacteristicChanged - sqn64 Missing packets: " + mMissingPackets.size());
				mActiveSequenceNumber = mMissingPackets.remove(0);
				processCharacteristic(commandResult, mGatt);
			}
		}
		
		return 0f;
	}



	private void incrementPage() {
		page++;
	}

	@Override
	public float onCharacteristicWrite(BluetoothGatt gatt, CommandResult commandResult,
			byte[] byteValue) throws CharacteristicInterrogationRuntimeException {
		int length = byteValue.length; 
		String value = "0x";
		for (int i = 0; i < length; i++) {
			value +=String.format("%02x", byteValue[i]);
			value +=" ";
		}
		// Check for missing packets and request them from the sensor again
		if(mActiveSequenceNumber != 0) {
			// This runs after resend writes. It takes the next gap; when none remain, the page is
			// decoded once the last resent packet is notified in onCharacteristicChanged.
			if(mMissingPackets.size() != 0) {
				mActiveSequenceNumber = mMissingPackets.remove(0);
			} else {
				return 0f;
			}
			processCharacteristic(commandResult, gatt);
		}
		return 0f;
	}

	/**
	 * Clears logs cache and requests the current page again.
	 */
	@Override
	public boolean retry() {
		// Cached packets and pending resends are dropped, and the current page is requested again.
		mDataLogsCache.clear();
		mMissingPackets.clear();
		mActiveSequenceNumber = 0;
		mFinalPacketReceived = false;
		
	    mBtGattCharacteristic.setValue(getValueForCharacteristic());
    	mGatt.writeCharacteristic(mBtGattCharacteristic);
	    
	    return true;
	}

	@Override
	public int getResourceIdMessage() {
		return R.string.downloading_logs;
	}

	@Override
	public boolean isDeterminate() {
		return true;
	}

}
