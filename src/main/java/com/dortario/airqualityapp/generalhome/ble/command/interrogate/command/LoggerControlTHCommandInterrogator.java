/*
 * Downloads temperature/humidity logs page by page through the logger control characteristic,
 * feeding every notified packet into the shared DataLogsCache. Each write is a 5-byte
 * little-endian command: the page number followed by the timestamp, or a zero byte followed by one
 * sequence number to ask for a packet again. onCharacteristicChanged caches packets and, at
 * sequence number 64 or a final packet, either decodes the page and requests the next one or
 * starts re-requesting missing packets. onCharacteristicWrite chains the next re-request after
 * each one is written. Progress stays 0 until a final page decodes with no gaps, which returns 1.
 */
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

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Observer;

public final class LoggerControlTHCommandInterrogator extends
		CommandInterrogator {

	/**
	 * Starts at 1 and rises by one per completed non-final page; as a byte it wraps from 127 to
	 * -128.
	 */
	private byte page = 1;
	private int timestamp = 0;

	private DataLogsCache mDataLogsCache;
	private ByteBuffer mLoggerControl;

	/**
	 * Sequence numbers still to re-request; each request removes the head.
	 */
	private ArrayList<Integer> mMissingPackets = new ArrayList<Integer>();
	/**
	 * 0 selects the page-request layout in getValueForCharacteristic; any other value is the
	 * sequence number currently being re-requested.
	 */
	private int mActiveSequenceNumber = 0;
	/**
	 * Set when the final packet arrived with gaps, so that filling them reports completion instead
	 * of requesting another page.
	 */
	private boolean mFinalPacketReceived = false;

	public LoggerControlTHCommandInterrogator(DataLogsCache cache,
			long timestamp) {
		super(Characteristic.AIR_COMFORT_CHAR_TH_SENSOR_LOGGER_CTRL);
		Preconditions.checkNotNull(cache);
		mDataLogsCache = cache;

		// The cast keeps only the low 32 bits of the long.
		this.timestamp = (int) timestamp;
		// One command byte plus a 4-byte int, low byte first: page 1 with timestamp 16 gives 01 10
		// 00 00 00.
		mLoggerControl = ByteBuffer.allocate(5);
		mLoggerControl.order(ByteOrder.LITTLE_ENDIAN);
	}

	@Override
	public void addObserver(final Observer observer) {
		// Observers are notified by the cache, not by this interrogator.
		mDataLogsCache.addObserver(observer);
	}

	@Override
	public void removeObserver(final Observer observer) {
		mDataLogsCache.deleteObserver(observer);
	}

	@Override
	protected byte[] getValueForCharacteristic() {
		// clear() resets the position so put() writes index 0; putInt(1, ...) is absolute.
		// Re-requesting packet 5 gives 00 05 00 00 00.
		mLoggerControl.clear();
		if (mActiveSequenceNumber == 0) {
			mLoggerControl.put(page);
			mLoggerControl.putInt(1, this.timestamp);
		} else {
			mLoggerControl.put((byte) 0);
			mLoggerControl.putInt(1, mActiveSequenceNumber);
		}
		// The same backing array is returned on every call.
		return mLoggerControl.array();
	}

	@Override
	public float onCharacteristicChanged(final CommandResult result,
			final byte[] value)
			throws CharacteristicInterrogationRuntimeException {
		final int sqn = mDataLogsCache.add(value);
		Log.d("AirComfort DEBUGGER",
				"LoggerControlTHCommandInterrogator.onCharacteristicChanged - sequenceNumber: "
						+ String.valueOf(sqn));
		// While re-requests are queued, packets are only cached; onCharacteristicWrite drains the
		// queue.
		if (mMissingPackets.size() != 0) {
			Log.e("AirComfort DEBUGGER",
					"LoggerControlTHCommandInterrogator.onCharacteristicChanged - "
							+ String.valueOf(mMissingPackets.size())
							+ " missing packets");
		} else { // - We have all packets, so we are good to decode the
				// logs packets
			if (mActiveSequenceNumber != 0) {
				// Every resend has been requested; the page is decoded once no gaps remain.
				if (mDataLogsCache.checkForMissingPackets().size() == 0) {
					// Back to page-request layout before any further write.
					mActiveSequenceNumber = 0;
					mDataLogsCache.decode(result);
					if (mFinalPacketReceived) {
						mFinalPacketReceived = false;
						return 1.0f;
					}
					// Incremented before the write so the request names the next page.
					this.incrementPage();
					this.processCharacteristic(result, this.mGatt);
				}
				return 0f;
			}
			// Reached only in page-request mode.
			if (mDataLogsCache.isFinalPacket(value)) { // Final Packet no other
				// packet of the page now,
				// start decoding
				Log.d("AirComfort DEBUGGER",
						"LoggerControlTHCommandInterrogator.onCharacteristicChanged - isFinalPacket:"
								+ value.toString());
				mMissingPackets = mDataLogsCache.checkForMissingPackets();

				if (mMissingPackets.size() == 0) {
					Log.d("AirComfort DEBUGGER",
							"LoggerControlTHCommandInterrogator.onCharacteristicChanged - 0 missing packets");
					mActiveSequenceNumber = 0;
					mDataLogsCache.clearLastEmptyPackets();
					mDataLogsCache.decode(result);
					return 1.0f;
				} else {
					Log.e("AirComfort DEBUGGER",
							"LoggerControlTHCommandInterrogator.onCharacteristicChanged - Missing packets: "
									+ mMissingPackets.size());
					// The final packet is the last one cached until the resends arrive.
					mDataLogsCache.clearLastEmptyPackets();
					mFinalPacketReceived = true;
					// The first gap is requested here; the rest follow from onCharacteristicWrite.
					this.mActiveSequenceNumber = mMissingPackets.remove(0);
					this.processCharacteristic(result, this.mGatt);
					return 0f;
				}
			}

			// Sequence number 64 closes a non-final page.
			if (sqn == 64) {
				// We have complete CompPacket, another one is coming
				// Write logger control to get additional packet

				mMissingPackets = mDataLogsCache.checkForMissingPackets();

				if (mMissingPackets.size() == 0) {
					this.mActiveSequenceNumber = 0;
					mDataLogsCache.decode(result);
					this.incrementPage();
					this.processCharacteristic(result, this.mGatt);
				} else {
					Log.e("AirComfort DEBUGGER",
							"LoggerControlTHCommandInterrogator.onCharacteristicChanged - sqn64 Missing packets: "
									+ mMissingPackets.size());
					this.mActiveSequenceNumber = mMissingPackets.remove(0);
					this.processCharacteristic(result, this.mGatt);
				}
			}
		}
		return 0f;
	}

	@Override
	public float onCharacteristicWrite(final BluetoothGatt gatt,
										final CommandResult result, final byte[] value)
			throws CharacteristicInterrogationRuntimeException {
		String str = "0x";
		for (byte b : value)
			str += String.format("%02x", b) + " ";

		// Only re-request writes, whose command byte is 0, chain the next re-request; page-request
		// writes do not.
		if (value[0] == 0) {

			if (mMissingPackets.size() != 0) {
				this.mActiveSequenceNumber = mMissingPackets.remove(0);

			} else {
				// No resends remain to request. The page is decoded once the last resent packet
				// is notified in onCharacteristicChanged.
				return 0f;
			}
			this.processCharacteristic(result, gatt);
		}
		return 0f;
	}

	private void incrementPage() {
		// Compound assignment narrows back to byte without a cast.
		this.page += 1;
	}

	@Override
	public boolean retry() {
		// Cached packets and pending resends are discarded and the current page is requested
		// again.
		mDataLogsCache.clear();
		mMissingPackets.clear();
		mActiveSequenceNumber = 0;
		mFinalPacketReceived = false;
		// Built after the reset, so it is a page request for the current page and stored
		// timestamp.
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
		// Progress is reported as a fraction rather than a spinner.
		return true;
	}

}
