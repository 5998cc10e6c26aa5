/*
 * Chooses each X label's format from the chart's current visible X range. At three days or more it
 * shows month and day with a one-day step. From three hours up it shows time with a one-hour step,
 * switching to month and day when the day changes. Below that it shows time with a five-minute
 * step. Values are seconds shifted by TktTimestamp.CHART_OFFSET. mPrevious carries the last
 * label's date from call to call, so the day-change check depends on labels being formatted in
 * axis order. Time labels are rounded to 5 minutes and use the 12- or 24-hour style from
 * AppSettings.
 */
package com.dortario.airqualityapp.generalhome.info.chart;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.util.HourFormat;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Draws the x-axis labels dynamically based on the chart range.
 */
class DynamicAxisFormatter implements IAxisValueFormatter {

    static final float THREE_DAYS = 3 * 24 * 60 * 60;
    static final float TWENTY_FOUR_HOURS = 24 * 60 * 60;
    static final float THREE_HOURS = 3 * 60 * 60;
    static final float SIXTY_MINUTES = 60 * 60;
    static final float FIVE_MINUTES = 5 * 60;
    private static final int ROUNDED_IN_MINUTES = 5;

    // formats
    private static final SimpleDateFormat mMonthFormat = new SimpleDateFormat("MMM d", Locale.getDefault());
    private static final SimpleDateFormat mHourFormat = new SimpleDateFormat("h:mma", Locale.getDefault());
    private static final SimpleDateFormat mTwentyFourHourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());


    private final LineChart mChart;
    private DateTime mPrevious;
    private AppSettings mAppSettings;

    private boolean forceMonthFormat = false;

    DynamicAxisFormatter(LineChart chart, AppSettings appSettings) {
        mChart = Preconditions.checkNotNull(chart);
        mAppSettings = Preconditions.checkNotNull(appSettings);
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Adds the offset to the axis value and converts seconds to milliseconds for DateTime.
        DateTime now = new DateTime(((long) value + TktTimestamp.CHART_OFFSET) * 1000L);
        if (mChart.getVisibleXRange() >= THREE_DAYS) {
            // set the granularity to one day
            axis.setGranularity(TWENTY_FOUR_HOURS);
            return monthFormat(now);
        } else if (mChart.getVisibleXRange() >= THREE_HOURS) {
            // set the granularity to one hour
            axis.setGranularity(SIXTY_MINUTES);

            // The first label is found by matching the axis's first entry; unless forced, it shows
            // a time even when the day has changed.
            if (axis.mEntries[0] == value) {
                // the first label on the axis shows the month only when forced
                if (forceMonthFormat) {

                    return monthFormat(now);
                } else {

                    return hourFormat(now);
                }
            } else if (mPrevious == null) {
                // Reached when no label has been formatted yet, so the first comparison point is a
                // month label.
                return monthFormat(now);
            }

            // Only the day of the month is compared; for example, a 23:00 label followed by a
            // 01:00 label prints a month-and-day label instead of 01:00.
            if (mPrevious.getDayOfMonth() != now.getDayOfMonth()) {

                return monthFormat(now);
            } else {
                return hourFormat(now);
            }
        } else {
            // granularity will not go below five minutes
            axis.setGranularity(FIVE_MINUTES);
            return hourFormat(now);
        }
    }

    private String monthFormat(DateTime now) {
        mPrevious = now;
        return format(mMonthFormat, now);
    }

    private String hourFormat(DateTime now) {
        mPrevious = now;
        return format(getHourFormat(), roundOff(now));
    }

    private SimpleDateFormat getHourFormat() {
        if (mAppSettings.getHourFormat().id() == HourFormat.Type.TWENTY_FOUR_HOUR_FORMAT.id()) {
            return mTwentyFourHourFormat;
        }
        return mHourFormat;
    }

    private String format(SimpleDateFormat format, DateTime date) {
        // For time labels this stores the rounded date, so a time such as 23:58 rounded to 00:00
        // counts as the next day in the next comparison.
        mPrevious = new DateTime(date);
        return format.format(date.toDate());
    }

    private DateTime roundOff(DateTime dateTime) {
        int rounded = roundOff(dateTime.getMinuteOfHour());
        if (rounded >= 60) {
            // Rounding to 60 moves to the next hour; for minute 58, round(11.6) * 5 = 60, so 2
            // minutes are added to reach :00. Minute 57 gives round(11.4) * 5 = 55.
            return new DateTime(dateTime.plusMinutes(60 - dateTime.getMinuteOfHour()));
        }
        return dateTime.withMinuteOfHour(rounded);
    }

    int roundOff(int input) {
        // Rounds to the nearest multiple of 5; for example, 7 gives 5 and 8 gives 10.
        return Math.round(input / (float) ROUNDED_IN_MINUTES) * ROUNDED_IN_MINUTES;
    }

    @Override
    public int getDecimalDigits() {
        return 0;
    }

    public void forceMonthFormat(boolean forceMonthFormat) {
        this.forceMonthFormat = forceMonthFormat;
    }
}
