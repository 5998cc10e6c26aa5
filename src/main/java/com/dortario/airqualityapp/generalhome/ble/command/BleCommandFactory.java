/*
 * Builds the concrete BleCommand for a Command constant, pulling each command's repositories and
 * services from Injection. Every dependency is resolved against the application context, so the
 * returned command does not keep the caller's Activity or Service context alive.
 */
package com.dortario.airqualityapp.generalhome.ble.command;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.server.NetworkManager;

public class BleCommandFactory {

    public static BleCommand create(Context context, BleCommand.Command command) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(command);
        // Resolving this once keeps every branch on the same long-lived context.
        Context applicationContext = context.getApplicationContext();
        switch (command) {
            case CREATE_SENSOR:
                return CreateSensorCommand.create(Injection.provideSensorRepository(applicationContext),
                        Injection.provideClimateDataRepository(applicationContext),
                        Injection.provideServerConnection(applicationContext),
                        Injection.provideServiceInvoker(applicationContext),
                        Injection.provideAppSettings(applicationContext),
                        NetworkManager.createInstance(applicationContext));
            // Log downloads are served by UpdateSensorCommand, not by a class named after the
            // constant.
            case DOWNLOAD_LOGS:
                return UpdateSensorCommand.create(Injection.provideSensorRepository(applicationContext),
                        Injection.provideClimateDataRepository(applicationContext),
                        Injection.provideServerConnection(applicationContext));
            case IMMEDIATE_READ:
                return ImmediateReadCommand.create(Injection.provideSensorRepository(applicationContext));
            case WRITE_PROPERTY:
                return WritePropertyCommand.create(Injection.provideSensorRepository(applicationContext),
                        Injection.provideNewsRepository(applicationContext),
                        Injection.provideServerConnection(applicationContext));
            case FIRMWARE_UPGRADE:
                // This command takes no dependencies because its saveResult persists nothing.
                return FirmwareUpgradeCommand.create();
            case FIRMWARE_VERIFY:
                return FirmwareVerifyCommand.create(Injection.provideSensorRepository(applicationContext));
            // Every current constant has a case, so this is reached only if Command gains a value
            // that is not handled here.
            default:
                throw new RuntimeException("Unknown Command");
        }
    }

}
