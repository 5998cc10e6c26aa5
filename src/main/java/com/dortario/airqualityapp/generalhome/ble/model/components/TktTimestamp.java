/*
 * Holds device time as seconds counted from OFFSET, converts it to and from Unix seconds,
 * milliseconds and Date, and checks its drift from the system clock.
 */
package com.dortario.airqualityapp.generalhome.ble.model.components;

import java.io.Serializable;
import java.util.Date;

public class TktTimestamp implements Serializable  {

    public static final int OFFSET = 1420070400;
    public static final int MAX_THRESHOLD = 10;
    public static final int MIN_THRESHOLD = -10;
    /**
     * Evaluated once when the class loads, not per call.
     */
    public static final long CHART_OFFSET = System.currentTimeMillis()/1000;
    private long tktTimestamp;

    public TktTimestamp(long timestamp) {
        // Negative values are clamped to 0, so any Unix time before OFFSET maps back to OFFSET.
        tktTimestamp = (timestamp < 0) ? 0: timestamp;
    }

    public static TktTimestamp fromUnixTimestamp(long unixTimestamp) {
        return new TktTimestamp(unixTimestamp - OFFSET);

    }

    public Date getDate() {
        return new Date(getMillis());
    }

    public long getMillis() {
        return getUnixTimestamp() * 1000L;
    }

    public boolean isUnsync() {
        // The clock counts as in sync within 10 seconds either way; e.g. a timestamp 15 seconds
        // old gives 15 and is out of sync.
        long misalignment  = getCurrentUnixTimestamp() - getUnixTimestamp();
        return misalignment > MAX_THRESHOLD || misalignment < MIN_THRESHOLD;
    }

    public long getUnixTimestamp() {
        return tktTimestamp + OFFSET;
    }

    public long getTktTimestamp() {
        return tktTimestamp;
    }

    public static long getCurrentTktTimestamp() {
        return getCurrentUnixTimestamp() - OFFSET;
    }

    public static long getCurrentUnixTimestamp() {
        return getCurrentMIllis() / 1000;
    }

    public static long getCurrentMIllis() {
        return System.currentTimeMillis();
    }

    // just a wrapper
    public static Date getCurrentDate() {
        return new Date();
    }
}
