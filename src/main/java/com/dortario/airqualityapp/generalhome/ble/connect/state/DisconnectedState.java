/*
 * Reports the DISCONNECTED status with the disconnected string resource; it has no fields, so
 * every instance behaves alike.
 */
package com.dortario.airqualityapp.generalhome.ble.connect.state;

import com.dortario.airqualityapp.generalhome.R;

public class DisconnectedState implements ConnectionState {

    @Override
    public Status getStatus() {
        return Status.DISCONNECTED;
    }

    @Override
    public int getMessageResourceId() {
        return R.string.disconnected;
    }
}
