package com.dortario.airqualityapp.generalhome.util;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;

/**
 * Formats time spans as localized text.
 */
public class TimeUtils {

    private static final long SECONDS_PER_MINUTE = 60L;
    private static final long SECONDS_PER_HOUR = 60L * SECONDS_PER_MINUTE;
    private static final long SECONDS_PER_DAY = 24L * SECONDS_PER_HOUR;

    private final Context mContext;

    public TimeUtils(Context context) {
        mContext = Preconditions.checkNotNull(context);
    }

    /**
     * Remaining trial time in whole days, else whole hours, else minutes. For example 200,000 s
     * gives "2 days left" and 90 s gives "1 minute left". Zero or less gives the ended text.
     */
    public String getRemainingTrial(long seconds) {
        if (seconds <= 0) {
            return mContext.getString(R.string.trial_time_expired);
        }
        if (seconds >= SECONDS_PER_DAY) {
            int days = (int) (seconds / SECONDS_PER_DAY);
            return mContext.getResources().getQuantityString(R.plurals.trial_days_left, days, days);
        }
        if (seconds >= SECONDS_PER_HOUR) {
            int hours = (int) (seconds / SECONDS_PER_HOUR);
            return mContext.getResources().getQuantityString(R.plurals.trial_hours_left, hours, hours);
        }
        // Under a minute still reads as one minute, not zero.
        int minutes = (int) Math.max(1, seconds / SECONDS_PER_MINUTE);
        return mContext.getResources().getQuantityString(R.plurals.trial_minutes_left, minutes, minutes);
    }
}
