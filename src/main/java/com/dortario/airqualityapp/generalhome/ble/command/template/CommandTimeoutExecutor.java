/*
 * Schedules one Runnable to run 4000 ms after startCountdown on its own single-thread scheduler.
 * Each restart cancels the earlier pending run first, so at most one countdown from startCountdown
 * is pending; cancel stops it, interrupting it if it is already running.
 */
package com.dortario.airqualityapp.generalhome.ble.command.template;

import com.google.common.base.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class CommandTimeoutExecutor {
    private static final int TIME_OUT_IN_MILLIS = 4000;  // 4sec

    private final Runnable mRunnable;
    private final ScheduledExecutorService mExecutorService = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture mFuture;


    CommandTimeoutExecutor(Runnable runnable) {
        this.mRunnable = Preconditions.checkNotNull(runnable);
    }

    void startCountdown(){
        cancel();
        mFuture = mExecutorService.schedule(mRunnable, TIME_OUT_IN_MILLIS, TimeUnit.MILLISECONDS);
    }

    void cancel() {
        if (mFuture != null)
            mFuture.cancel(true);
    }
}
