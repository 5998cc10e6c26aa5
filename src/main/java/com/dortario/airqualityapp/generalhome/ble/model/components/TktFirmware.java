/*
 * Holds the zone A and zone B firmware binaries taken from a FirmwareBinaryMap. getHeader records
 * which zone is in use. getBlock then serves that zone's block at the number last given to
 * setBlockNumber, which also reports progress against zone A's block count. Parceling carries only
 * the two binaries, so a rebuilt instance has no zone or block number and needs getHeader again
 * before getBlock.
 */
package com.dortario.airqualityapp.generalhome.ble.model.components;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortario.airqualityapp.generalhome.firmware.FirmwareBinaryMap;
import com.dortario.airqualityapp.generalhome.firmware.Zone;
import com.dortario.airqualityapp.generalhome.firmware.components.FirmwareBinary;
import com.dortario.airqualityapp.generalhome.util.ByteArray;

/*
Serves the firmware header and blocks of the selected zone and reports the upload progress.
 */
public class TktFirmware extends ProgressObservable implements Parcelable {
    private static final String TAG = "TktFirmware";
    private final FirmwareBinary mFirmwareBinaryZoneA;
    private final FirmwareBinary mFirmwareBinaryZoneB;
    /**
     * Stays 0 until setBlockNumber runs, so an earlier getBlock passes 0.
     */
    private int mBlockNumber;
    private Zone mValidZone;

    public TktFirmware(FirmwareBinaryMap firmwareBinaryMap) {
        mFirmwareBinaryZoneA = firmwareBinaryMap.getBinary(Zone.A);
        mFirmwareBinaryZoneB = firmwareBinaryMap.getBinary(Zone.B);
    }

    /**
     * Reads in the same order writeToParcel writes: zone A, then zone B.
     */
    protected TktFirmware(Parcel in) {
        mFirmwareBinaryZoneA = in.readParcelable(FirmwareBinary.class.getClassLoader());
        mFirmwareBinaryZoneB = in.readParcelable(FirmwareBinary.class.getClassLoader());
    }

    /**
     * Taken from zone A only.
     */
    public String getVersion() {
        return mFirmwareBinaryZoneA.versionName();
    }

    public byte[] getHeader(Zone zone) {
        // Stored before the checks, so the value is kept even when the call throws.
        mValidZone = zone;
        if (zone == Zone.A) {
            return mFirmwareBinaryZoneA.getHeader().getHeaderBytes();
        } else if (zone == Zone.B) {
            return mFirmwareBinaryZoneB.getHeader().getHeaderBytes();
        }
        throw new IllegalArgumentException("Invalid Zone " + zone);
    }

    public byte[] getBlock() {
        if (mValidZone == null) {
            throw new IllegalStateException("Zone is not yet initialized. Call getHeader with zone");
        } else if (mValidZone == Zone.A) {
            return mFirmwareBinaryZoneA.getBlocks().getBlockBytes(getBlockNumber());
        } else {
            return mFirmwareBinaryZoneB.getBlocks().getBlockBytes(getBlockNumber());
        }
    }


    public void setBlockNumber(byte[] value) {
        // Byte 0 is the high part and byte 1 the low part, each masked to 0..255.
        int lower = value[1] & 0xff;
        int higher = value[0] & 0xff;
        mBlockNumber = ByteArray.toUnsignedInt(lower, higher);
        notifyPercentage(mBlockNumber, getLastBlockNumber());
    }

    public int getBlockNumber() {
        return mBlockNumber;
    }

    public int getLastBlockNumber() {
        // Zone A's block count is used even when zone B is selected.
        return mFirmwareBinaryZoneA.getBlocks().getSize();
    }


    public static final Creator<TktFirmware> CREATOR = new Creator<TktFirmware>() {
        @Override
        public TktFirmware createFromParcel(Parcel in) {
            return new TktFirmware(in);
        }

        @Override
        public TktFirmware[] newArray(int size) {
            return new TktFirmware[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mFirmwareBinaryZoneA, flags);
        dest.writeParcelable(mFirmwareBinaryZoneB, flags);
    }
}
