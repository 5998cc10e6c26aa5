/*
 * Holds a firmware image's block data as one byte array and serves it in fixed 16-byte slices by
 * position. The zone and the bytes are written to a Parcel and read back in the same order, and
 * shasum gives a hex SHA1 digest of all the bytes.
 */
package com.dortario.airqualityapp.generalhome.firmware.components;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortario.airqualityapp.generalhome.firmware.Zone;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class FirmwareBlocks implements Parcelable {
    private static final int BLOCK_LENGTH = 16;
    private final Zone mZone;
    private final byte[] mBlocks;

    public FirmwareBlocks(Zone zone, byte[] blocks) {
        this.mZone = zone;
        this.mBlocks = blocks;
    }

    protected FirmwareBlocks(Parcel in) {
        mZone = (Zone) in.readSerializable();
        mBlocks = in.createByteArray();
    }

    public static final Creator<FirmwareBlocks> CREATOR = new Creator<FirmwareBlocks>() {
        @Override
        public FirmwareBlocks createFromParcel(Parcel in) {
            return new FirmwareBlocks(in);
        }

        @Override
        public FirmwareBlocks[] newArray(int size) {
            return new FirmwareBlocks[size];
        }
    };

    @Override
    public String toString() {
        return "FirmwareBlocks{" +
                "mZone=" + mZone +
                ", mBlocks=" + Arrays.toString(mBlocks) +
                '}';
    }

    public int getSize() {
        // Integer division counts whole 16-byte blocks and then subtracts one: 48 bytes gives 3 -
        // 1 = 2, and fewer than 16 bytes, as with the three-byte mock or the empty null binary,
        // gives -1.
        return mBlocks.length / BLOCK_LENGTH - 1;
    }

    public byte[] getBlockBytes(int position) {
        // Position 2 copies bytes 32 to 47. If the end runs past the array the copy is padded with
        // zeros, and a start past the end or a negative position throws.
        return Arrays.copyOfRange(mBlocks, start(position), end(position));
    }

    private int start(int position) {
        return position * BLOCK_LENGTH;
    }

    private int end(int position) {
        return start(position) + BLOCK_LENGTH;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Zone then bytes, the same order the Parcel constructor reads them.
        dest.writeSerializable(mZone);
        dest.writeByteArray(mBlocks);
    }


    public String shasum() throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.update(mBlocks);
        byte[] digest = md.digest();
        StringBuffer hexString = new StringBuffer("");
        for (int i = 0; i < digest.length; i++) {
            // Adding 0x100 forces three hex digits so substring(1) keeps two with a leading zero:
            // byte 0x0a gives 266, "10a", then "0a".
            hexString.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
        }
        return hexString.toString();
    }

}
