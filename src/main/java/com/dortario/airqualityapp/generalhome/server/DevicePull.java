/*
 * Reuses all of InitSynchronization's payload building unchanged except for the command name.
 * Because getCommand is overridden, every payload built through this class carries "devicepull"
 * instead of "devicepush". Instances come only from createInstance.
 */
package com.dortario.airqualityapp.generalhome.server;

import android.content.Context;

import com.dortario.airqualityapp.generalhome.util.AppSettings;

public class DevicePull extends InitSynchronization {

    private static final String COMMAND             = "devicepull";

    public static DevicePull createInstance(Context context, AppSettings appSettings) {
        return new DevicePull(context, appSettings);
    }

    private DevicePull(Context context, AppSettings appSettings) {
        super(context, appSettings);
    }

    @Override
    String getCommand() {
        return COMMAND;
    }

}
