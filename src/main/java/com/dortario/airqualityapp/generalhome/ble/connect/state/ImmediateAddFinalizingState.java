/*
 * Keeps the inherited FINALIZING status but swaps the message for done_disconnecting.
 */
package com.dortario.airqualityapp.generalhome.ble.connect.state;

import com.dortario.airqualityapp.generalhome.R;

public class ImmediateAddFinalizingState extends FinalizingState {

    @Override
    public int getMessageResourceId() {
        return R.string.done_disconnecting;
    }
}
