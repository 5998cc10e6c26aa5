/*
 * Checks that a name is 1 to 40 characters and splits it at character 20 into two parts, each
 * returned as UTF-8 bytes.
 */
package com.dortario.airqualityapp.generalhome.ble.model.components;

import com.google.common.base.Preconditions;

import java.nio.charset.Charset;
import java.security.InvalidParameterException;

public class TktName {
    private static final int MAX_LENGTH = 40;
    private final String mName;

    public TktName(String name) {
        Preconditions.checkNotNull(name);
        // Length counts UTF-16 chars, not bytes, so a half of 20 two-byte characters such as é
        // encodes to 40 bytes.
        if(name.length() <= 0 || name.length() > MAX_LENGTH)
            throw new InvalidParameterException("Name must be 1 to 40 characters");
        mName = name;
    }

    public byte[] firstHalfAsBytes() {
        return firstHalf().getBytes(getCharSet());
    }

    public byte[] secondHalfAsBytes() {
        return secondHalf().getBytes(getCharSet());
    }

    String firstHalf() {
        int length = Math.min(MAX_LENGTH / 2, mName.length());
        return mName.substring(0, length);
    }

    String secondHalf() {
        // E.g. a 25-character name gives characters 0-19 and 20-24; a name of 20 or fewer gives an
        // empty second half.
        return (mName.length() > (MAX_LENGTH / 2)) ? mName.substring((MAX_LENGTH / 2), mName.length()) : "";
    }

    public static Charset getCharSet() {
        return Charset.forName("UTF-8");
    }
}
