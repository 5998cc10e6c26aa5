/*
 * Reports the CLOUD_SYNC status together with the cloud_syncing string resource; it holds no
 * fields.
 */
package com.dortario.airqualityapp.generalhome.ble.connect.state;

import com.dortario.airqualityapp.generalhome.R;

public class CloudState implements ConnectionState {

    @Override
    public Status getStatus() {
        return Status.CLOUD_SYNC;
    }

    @Override
    public int getMessageResourceId() {
        return R.string.cloud_syncing;
    }
}
