/*
 * Schedules the update action of the background command service with the system AlarmManager. It
 * uses a repeating RTC_WAKEUP alarm that first fires about five seconds after start and then every
 * PERIOD_INTERVAL. The PendingIntent is built once per instance, so start and cancel act on the
 * same alarm. An in-memory flag keeps start from rescheduling until cancel clears it.
 */
package com.dortario.airqualityapp.generalhome.ble.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.Operations;
import com.dortario.airqualityapp.generalhome.ble.service.BleCommandIntentService;

import java.util.concurrent.atomic.AtomicBoolean;

public class AlarmManagerImpl implements AutoSyncIntervalTimer {

    /**
     * Shared instance created lazily by getInstance; the constructor stays public, so other
     * instances with their own flags can still exist.
     */
    public static AlarmManagerImpl mInstance;

    private final AlarmManager mAlarmManager;
    private final PendingIntent mPendingIntent;
    private final AtomicBoolean mHasStarted = new AtomicBoolean();

    private static final String TAG = AlarmManagerImpl.class.getSimpleName();

    public AlarmManagerImpl(Context context) {
        Preconditions.checkNotNull(context);
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, BleCommandIntentService.class);
        alarmIntent.setAction(Operations.ACTION_UPDATE.getOperationName());
        // FLAG_CANCEL_CURRENT cancels any matching PendingIntent before creating this one, so an
        // alarm tied to the earlier one can no longer fire it.
        mPendingIntent = PendingIntent.getService(context, 0, alarmIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AirComfortApplication.logDiffSinceStart(TAG);
    }

    public static AlarmManagerImpl getInstance(Context context) {
        // The context is used only on the first call; later calls return the existing instance and
        // ignore their argument.
        if (mInstance == null) {
            mInstance = new AlarmManagerImpl(context);
        }
        return mInstance;
    }

    @Override
    public void start() {
        if (mHasStarted.get()) {
            Logger.d(TAG, "Timer is already starting");
            return;
        }
        Logger.d(TAG, "Started sync interval");
        // The first trigger comes 5000 ms from now, then every 900000 ms (15 × 60 × 1000);
        // RTC_WAKEUP wakes the device when the alarm fires.
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000,
                PERIOD_INTERVAL, mPendingIntent);
        mHasStarted.set(true);
    }

    @Override
    public void cancel() {
        Logger.d(TAG, "Stopped sync interval");
        mAlarmManager.cancel(mPendingIntent);
        // Clearing the flag lets a later start schedule the alarm again.
        mHasStarted.set(false);
    }

    /**
     * Reports only this instance's start and cancel calls, not whether the system still holds the
     * alarm.
     */
    public boolean hasTimerStarted() {
        return mHasStarted.get();
    }
}
