/*
 * A lazily created singleton ConnectionList that serves queued inputs in order.
 * assignActiveConnection removes and returns the head, or returns null when the list is empty, so
 * callers must handle null.
 */
package com.dortario.airqualityapp.generalhome.ble.connect;

import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;

public class PendingConnectionList extends ConnectionList {

    private static PendingConnectionList mInstance = null;

    public static PendingConnectionList getInstance() {
        if (mInstance == null) {
            mInstance = new PendingConnectionList();
        }
        return mInstance;
    }

    /**
     * Get first pending connection in the list
     */
    CommandInput assignActiveConnection() {
        if (isEmpty()) {
            return null;
        } else {
            return popFirstItem();
        }
    }

}
