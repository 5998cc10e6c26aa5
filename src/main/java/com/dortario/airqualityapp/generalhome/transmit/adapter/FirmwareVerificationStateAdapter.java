/*
 * Describes the verification phase of a firmware transfer, which takes the last tenth of the
 * progress bar. Its message stays at the checking text set in the constructor, and its bar is
 * always determinate. Progress jumps from 90 straight to 100 only when verification reports
 * completion.
 */
package com.dortario.airqualityapp.generalhome.transmit.adapter;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.connect.state.ConnectionState;
import com.dortario.airqualityapp.generalhome.ble.connect.state.IdleState;

public class FirmwareVerificationStateAdapter implements FirmwareStateAdapter {
    private int                         mCurrentResId;
    private ConnectionState             mConnectionState;
    /**
     * Lower bound of this phase on the shared bar, matching the upgrade phase's upper bound.
     */
    private static final int            MIN_PROGRESS = 90;
    public FirmwareVerificationStateAdapter() {
        mCurrentResId = R.string.checking_upgrade;
        mConnectionState   = new IdleState();
    }
    @Override
    public void setConnectionState(ConnectionState state) {
       this.mConnectionState = Preconditions.checkNotNull(state);
    }
    @Override
    public int getMessageResourceId() {
        return mCurrentResId;
    }
    @Override
    public boolean isDeterminate() {
        return true;
    }
    @Override
    public float progress(float progress) {
        // 0 to 100 should be fitted in 90 to 100
        return (progress < 100) ? MIN_PROGRESS : 100;
    }
}
