/*
 * Defines the contract by which a firmware transfer screen turns the current connection state into
 * a status message and a progress value.
 */
package com.dortario.airqualityapp.generalhome.transmit.adapter;

import com.dortario.airqualityapp.generalhome.ble.connect.state.ConnectionState;

public interface FirmwareStateAdapter {
    public void        setConnectionState(ConnectionState state);
    public int         getMessageResourceId();
    public boolean     isDeterminate();
    public float       progress(float progress);
}
