/*
 * Describes a firmware image by zone, file name and a three-part major.minor.revision number. It
 * can be parcelled, compared for equality on all five fields, and shown as a dotted version name.
 * isVersionNewerThan parses a version string reported by a device, fills in missing trailing parts
 * with zero, and compares the parts in order to decide whether this version is later.
 */
package com.dortario.airqualityapp.generalhome.firmware.components;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Strings;
import com.dortario.airqualityapp.generalhome.firmware.Zone;

import java.util.Arrays;

public class FirmwareVersion implements Parcelable {
    private final Zone zone;
    private final String fileName;
    private final int majorVersion;
    private final int minorVersion;
    private final int revision;
    /**
     * Number of dotted parts compared; shorter reported strings are padded up to this count.
     */
    private static final int VERSION_DIGITS = 3;

    public FirmwareVersion(Zone zone, String fileName, int major, int minor, int revision) {
        this.zone = zone;
        this.fileName = fileName;
        this.majorVersion = major;
        this.minorVersion = minor;
        this.revision = revision;
    }

    protected FirmwareVersion(Parcel in) {
        zone = (Zone) in.readSerializable();
        fileName = in.readString();
        majorVersion = in.readInt();
        minorVersion = in.readInt();
        revision =in.readInt();
    }

    public static final Creator<FirmwareVersion> CREATOR = new Creator<FirmwareVersion>() {
        @Override
        public FirmwareVersion createFromParcel(Parcel in) {
            return new FirmwareVersion(in);
        }

        @Override
        public FirmwareVersion[] newArray(int size) {
            return new FirmwareVersion[size];
        }
    };


    public Zone zone() {
        return zone;
    }

    /**
     * Major 1, minor 2, revision 3 gives "1.2.3".
     */
    public String versionName() {
        return majorVersion + "." + minorVersion + "." + revision;
    }

    public String filePath() {
        return fileName;
    }

    /**
     * equals and hashCode use the same five fields, so two versions that are equal also hash
     * alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FirmwareVersion that = (FirmwareVersion) o;

        if (majorVersion != that.majorVersion) return false;
        if (minorVersion != that.minorVersion) return false;
        if (revision != that.revision) return false;
        if (zone != that.zone) return false;
        return fileName.equals(that.fileName);
    }

    @Override
    public int hashCode() {
        int result = zone.hashCode();
        result = 31 * result + fileName.hashCode();
        result = 31 * result + majorVersion;
        result = 31 * result + minorVersion;
        result = 31 * result + revision;
        return result;
    }

    @Override
    public String toString() {
        return "FirmwareVersion{" +
                "zone=" + zone +
                ", fileName='" + fileName + '\'' +
                ", majorVersion=" + majorVersion +
                ", minorVersion=" + minorVersion +
                ", revision=" + revision +

                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same field order as the Parcel constructor reads.
        dest.writeSerializable(zone);
        dest.writeString(fileName);
        dest.writeInt(majorVersion);
        dest.writeInt(minorVersion);
        dest.writeInt(revision);
    }

    public boolean isVersionNewerThan(String deviceReportedVersion) {
        // A null or empty report counts as older than any version, so this returns true.
        if (Strings.isNullOrEmpty(deviceReportedVersion)) {
            return true;
        }

        String[] versionParts = deviceReportedVersion.split("\\.");
        // "2.1" splits into two parts; copyOf adds a null third slot, which the loop below turns
        // into "0", giving 2.1.0. "5" becomes 5.0.0.
        if (versionParts.length < VERSION_DIGITS) {
            // Pad the missing trailing version parts with zeroes.
            String[] newVersionParts = Arrays.copyOf(versionParts, VERSION_DIGITS);

            // Walks back from the last slot and stops at the first part that came from the split.
            for (int i = VERSION_DIGITS - 1;
                 Strings.isNullOrEmpty(newVersionParts[i]);
                 --i) {
                newVersionParts[i] = "0";
            }

            versionParts = newVersionParts;
        }

        // Parts beyond the third are ignored, and a part that is not a whole number makes
        // Integer.valueOf throw NumberFormatException.
        final int major = Integer.valueOf(versionParts[0]);
        final int minor = Integer.valueOf(versionParts[1]);
        final int rev = Integer.valueOf(versionParts[2]);

        int[] current = {
                this.majorVersion,
                this.minorVersion,
                this.revision
        };
        int[] given = {
                major, minor, rev
        };

        // The first part that differs decides: 1.2.0 against "1.1.9" ties on major, then minor 2 >
        // 1 returns true.
        for (int i = 0; i < VERSION_DIGITS; ++i) {
            if (current[i] > given[i]) {
                return true;
            } else if (current[i] < given[i]) {
                return false;
            }
        }
        // All three parts equal, so the version is not newer.
        return false;
    }
}
