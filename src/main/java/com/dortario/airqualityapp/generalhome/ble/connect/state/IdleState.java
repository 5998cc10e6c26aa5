/*
 * Reports IDLE with the waiting_for_connection message; a SensorDevice starts in this state until
 * setConnectionState replaces it.
 */
package com.dortario.airqualityapp.generalhome.ble.connect.state;

import com.dortario.airqualityapp.generalhome.R;

public class IdleState implements ConnectionState {

    @Override
    public Status getStatus() {
        return Status.IDLE;
    }

    @Override
    public int getMessageResourceId() {
        return R.string.waiting_for_connection;
    }
}
