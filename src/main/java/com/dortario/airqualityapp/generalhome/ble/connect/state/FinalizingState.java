/*
 * Reports FINALIZING with the finalizing message; ImmediateAddFinalizingState extends it and
 * changes only the message.
 */
package com.dortario.airqualityapp.generalhome.ble.connect.state;

import com.dortario.airqualityapp.generalhome.R;

public class FinalizingState implements ConnectionState {
    @Override
    public Status getStatus() {
        return Status.FINALIZING;
    }

    @Override
    public int getMessageResourceId() {
        return R.string.finalizing;
    }
}
