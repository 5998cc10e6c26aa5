/*
 * Reports the FETCHING status and the fetching_properties string resource; it is stateless, so one
 * instance can be shared freely.
 */
package com.dortario.airqualityapp.generalhome.ble.connect.state;

import com.dortario.airqualityapp.generalhome.R;

public class FetchingPropertiesState implements ConnectionState {

    @Override
    public Status getStatus() {
        return Status.FETCHING;
    }

    @Override
    public int getMessageResourceId() {
        return R.string.fetching_properties;
    }
}
