/*
 * Holds a chart time window as whole Unix seconds. fromTimestamp divides milliseconds by 1000 and
 * truncates, and the millisecond getters multiply back, so 1500 ms is stored as 1 and read back as
 * 1000.
 */
package com.dortario.airqualityapp.generalhome.info.chart;

/**
 * Represents the chart view range.
 */
public class ChartRange {

    private long mUnixTimestampMin;
    private long mUnixTimestampMax;

    public static ChartRange fromUnixTimestamp(long minUnixTimestamp, long maxUnixTimestamp) {
        return new ChartRange(minUnixTimestamp, maxUnixTimestamp);
    }

    public static ChartRange fromTimestamp(long minJavaTimestamp, long maxJavaTimestamp) {
        return new ChartRange(minJavaTimestamp / 1000, maxJavaTimestamp / 1000);
    }

    private ChartRange(long minUnixTimestamp, long maxUnixTimestamp) {
        mUnixTimestampMin = minUnixTimestamp;
        mUnixTimestampMax = maxUnixTimestamp;
    }

    public long getMinTimestamp() {
        return mUnixTimestampMin * 1000;
    }

    public long getMaxTimestamp() {
        return mUnixTimestampMax * 1000;
    }

    public long getMinUnixTimestamp() {
        return mUnixTimestampMin;
    }

    public long getMaxUnixTimestamp() {
        return mUnixTimestampMax;
    }
}
