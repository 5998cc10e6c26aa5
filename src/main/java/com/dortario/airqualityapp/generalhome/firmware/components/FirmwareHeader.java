/*
 * Keeps the zone and raw header bytes of a firmware image. It can be parcelled by writing the zone
 * as a Serializable and then the bytes, and the Parcel constructor reads them back in that order.
 */
package com.dortario.airqualityapp.generalhome.firmware.components;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortario.airqualityapp.generalhome.firmware.Zone;

public class FirmwareHeader implements Parcelable {
    private final Zone mZone;
    private final byte[] mHeaderBytes;

    public FirmwareHeader(Zone zone, byte[] bytes) {
        mZone = zone;
        mHeaderBytes = bytes;
    }

    protected FirmwareHeader(Parcel in) {
        mZone = (Zone) in.readSerializable();
        mHeaderBytes = in.createByteArray();
    }

    public static final Creator<FirmwareHeader> CREATOR = new Creator<FirmwareHeader>() {
        @Override
        public FirmwareHeader createFromParcel(Parcel in) {
            return new FirmwareHeader(in);
        }

        @Override
        public FirmwareHeader[] newArray(int size) {
            return new FirmwareHeader[size];
        }
    };

    public Zone getZone() {
        return mZone;
    }

    /**
     * Returns the stored array itself, so changes made by a caller also change this header; the
     * constructor likewise keeps the array it was given.
     */
    public byte[] getHeaderBytes() {
        return mHeaderBytes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the read order in the Parcel constructor.
        dest.writeSerializable(mZone);
        dest.writeByteArray(mHeaderBytes);
    }
}
