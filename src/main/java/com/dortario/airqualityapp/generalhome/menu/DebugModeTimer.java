/*
 * Counts taps on a view and calls back once five taps arrive, each no more than five seconds after
 * the one before it. Each click starts the five-second countdown again. If the countdown finishes
 * before the next tap, the count goes back to zero.
 */
package com.dortario.airqualityapp.generalhome.menu;

import android.os.CountDownTimer;
import android.view.View;

import com.google.common.base.Preconditions;

final class DebugModeTimer extends CountDownTimer implements View.OnClickListener {
    interface Callback {
        void onTapCountMaxed();
    }

    private static final String TAG = DebugModeTimer.class.getSimpleName();
    /**
     * Used as both the countdown length and the tick interval, so onTick does nothing useful and
     * only onFinish matters.
     */
    private static final int COUNT_DOWN = 5000;
    private static final int MAX_TAP_COUNT = 5;

    private int mTapCount;

    private Callback mCallback;

    DebugModeTimer(DebugModeTimer.Callback callback) {
        super(COUNT_DOWN, COUNT_DOWN);
        mTapCount = 0;
        mCallback = Preconditions.checkNotNull(callback);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Do nothing
    }

    @Override
    public void onFinish() {
        mTapCount = 0;
    }

    @Override
    public void onClick(View v) {
        increment();
        start();

        // The count resets before the callback runs, so a sixth quick tap begins a new run of
        // five.
        if (mTapCount >= MAX_TAP_COUNT) {
            mTapCount = 0;
            mCallback.onTapCountMaxed();
        }
    }

    private void increment() {
        mTapCount++;
    }
}
