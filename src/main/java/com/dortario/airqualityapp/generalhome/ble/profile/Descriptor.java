/*
 * Holds the UUID of the client characteristic configuration descriptor, 0x2902, which
 * Characteristic uses to find the descriptor that controls notifications.
 */
package com.dortario.airqualityapp.generalhome.ble.profile;

import java.util.UUID;

public enum Descriptor {

    NOTIFICATION_DESCRIPTOR("00002902-0000-1000-8000-00805f9b34fb");


    private UUID uuid;
    private String uuidString;

    Descriptor(String uuidStr) {
        this.uuidString = uuidStr;
        this.uuid = UUID.fromString(uuidStr);
    }

    String getUuidString(){
        return this.uuidString;
    }

    UUID getUuid() {
        return this.uuid;
    }

}
