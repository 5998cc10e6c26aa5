/*
 * A lazily created singleton ConnectionList; every getInstance call returns that same shared
 * instance.
 */
package com.dortario.airqualityapp.generalhome.ble.connect;

public class FailedConnectionList extends ConnectionList {

    private static FailedConnectionList mInstance = null;

    public static FailedConnectionList getInstance() {
        if (mInstance == null) {
            mInstance = new FailedConnectionList();
        }
        return mInstance;
    }
}
