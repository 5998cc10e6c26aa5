/*
 * Bundles a firmware image's version, header and block data so it can be passed between Android
 * components as a Parcelable. Zone, version name and file path are all read from the
 * FirmwareVersion part. Version checks are also handed to FirmwareVersion. Header and blocks are
 * returned as stored, for callers that send their bytes.
 */
package com.dortario.airqualityapp.generalhome.firmware.components;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.firmware.Zone;

public class FirmwareBinary implements Parcelable {
    private final FirmwareVersion mVersion;
    private final FirmwareHeader mHeader;
    private final FirmwareBlocks mBlocks;

    /**
     * Preconditions.checkNotNull throws NullPointerException for any null part, so a binary built
     * here always has all three.
     */
    public FirmwareBinary(FirmwareVersion version, FirmwareHeader header, FirmwareBlocks blocks) {
        mVersion = Preconditions.checkNotNull(version);
        mHeader = Preconditions.checkNotNull(header);
        mBlocks = Preconditions.checkNotNull(blocks);
    }

    protected FirmwareBinary(Parcel in) {
        mVersion = in.readParcelable(FirmwareVersion.class.getClassLoader());
        mHeader = in.readParcelable(FirmwareHeader.class.getClassLoader());
        mBlocks = in.readParcelable(FirmwareBlocks.class.getClassLoader());
    }

    /**
     * Always rebuilds a plain FirmwareBinary, so a NullFirmwareBinary or MockFirmwareBinaryZoneB
     * that is sent through a Parcel comes back as the base type, with the same parts.
     */
    public static final Creator<FirmwareBinary> CREATOR = new Creator<FirmwareBinary>() {
        @Override
        public FirmwareBinary createFromParcel(Parcel in) {
            return new FirmwareBinary(in);
        }

        @Override
        public FirmwareBinary[] newArray(int size) {
            return new FirmwareBinary[size];
        }
    };

    public Zone zone() {
        return mVersion.zone();
    }

    public String versionName() {
        return mVersion.versionName();
    }

    public String filePath() {
        return mVersion.filePath();
    }

    public FirmwareHeader getHeader() {
        return mHeader;
    }

    public FirmwareBlocks getBlocks() {
        return mBlocks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of version, header and blocks must match the read order in the Parcel
        // constructor, or the parts are read back into the wrong fields.
        dest.writeParcelable(mVersion, flags);
        dest.writeParcelable(mHeader, flags);
        dest.writeParcelable(mBlocks, flags);
    }

    /**
     * True when this binary's version is later than the string the device reports; see
     * FirmwareVersion for how the string is parsed.
     */
    public boolean isVersionNewerThan(String deviceReportedVersion) {
        return mVersion.isVersionNewerThan(deviceReportedVersion);
    }
}
