/*
 * Turns a byte array into a lowercase hex string and joins two byte values into one integer.
 */
package com.dortario.airqualityapp.generalhome.util;

public final class ByteArray {

    public static String toHexString(byte[] array) {
        StringBuilder sb = new StringBuilder();
        for (byte b : array) {
            sb.append(String.format("%02x", b));
        }

        return sb.toString();
    }

    /**
     * Computes msb*256 + lsb; for example, 0x12 and 0x34 give 4660. Both inputs must be in 0..255.
     */
    public static int toUnsignedInt(int msb, int lsb) {
        int msbUpShifted = msb * 0x100;
        return msbUpShifted + lsb;
    }
}
