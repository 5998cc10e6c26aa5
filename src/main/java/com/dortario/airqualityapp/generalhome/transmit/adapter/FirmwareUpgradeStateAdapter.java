/*
 * Maps the connection state during the upgrade phase of a firmware transfer to a status message
 * and scales raw progress into the first 90% of the bar. A caller sets the latest state with
 * setConnectionState and then reads getMessageResourceId, isDeterminate and progress. The message
 * is kept in mCurrentResId between calls, so the answer can depend on what was shown before. This
 * lets the upgrading text stay on screen while interrogation continues, and keeps the bar
 * determinate once it has become so.
 */
package com.dortario.airqualityapp.generalhome.transmit.adapter;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.connect.state.ConnectionState;
import com.dortario.airqualityapp.generalhome.ble.connect.state.IdleState;
import com.dortario.airqualityapp.generalhome.ble.connect.state.InterrogationState;

public class FirmwareUpgradeStateAdapter implements FirmwareStateAdapter {
    /**
     * Last message chosen; it starts as the connecting text and is returned unchanged for statuses
     * the switch does not handle.
     */
    private int             mCurrentResId;
    private boolean         mDeterminate;
    private ConnectionState mConnectionState;
    /**
     * Upper bound, in percent, of the bar share given to this phase; the verification phase fills
     * the rest.
     */
    static final int MAX_PROGRESS = 90;
    public FirmwareUpgradeStateAdapter() {
        mCurrentResId = R.string.connecting;
        mConnectionState = new IdleState();
    }
    @Override
    public void setConnectionState(ConnectionState state) {
        // Null is rejected here, so the other methods can read the state without a null check.
        this.mConnectionState = Preconditions.checkNotNull(state);
    }
    @Override
    public int getMessageResourceId() {
        switch (mConnectionState.getStatus()) {
            case IDLE : {
                mCurrentResId     = R.string.connecting;
                break;
            }
            case CONNECTING : {
                mCurrentResId     = R.string.connecting;
                break;
            }
            case FETCHING   : {
                mCurrentResId     = R.string.checking_firmware;
                break;
            }
            // While commands run or fail, the text comes from the interrogation state, subject to
            // the sticky upgrading text.
            case COMMAND_EXECUTE : {
                mCurrentResId = getInterrogationMessageResourceId();
                break;
            }
            case FAILED_COMMAND : {
                mCurrentResId = getInterrogationMessageResourceId();
                break;
            }
            // A failed connect shows the same text as connecting, so the user sees no separate
            // error message here.
            case FAILED_CONNECT : {
                mCurrentResId = R.string.connecting;
                break;
            }
            case DONE : {
                mCurrentResId = R.string.checking_upgrade;
                break;
            }
            default : break;
        }
        return mCurrentResId;
    }
    @Override
    public boolean isDeterminate() {
        // States that are not interrogation states always give an indeterminate bar, whatever was
        // latched before.
        if(!(mConnectionState instanceof InterrogationState)) {
            return false;
        }
        // The compound OR latches the flag, so once an interrogation state reports determinate,
        // later interrogation states stay determinate even if they report false.
        return mDeterminate |= ((InterrogationState) mConnectionState).isDeterminate();
    }
    private int getInterrogationMessageResourceId() {
        if(!(mConnectionState instanceof InterrogationState)) {
            // Keeps the previous message if the status says command phase but the state object
            // holds no interrogation detail.
            return mCurrentResId;
        }
        final InterrogationState state = ((InterrogationState) mConnectionState);
        // once firmware_upgrading is shown, keep showing it
        if(mCurrentResId == R.string.firmware_upgrading) {
            return mCurrentResId;
        }
        return state.getMessageResourceId();
    }
    @Override
    public float progress(float progress) {
        // 0 to 100 should be fitted in 0 to 90
        return progress * (float) MAX_PROGRESS / 100;
    }
}
