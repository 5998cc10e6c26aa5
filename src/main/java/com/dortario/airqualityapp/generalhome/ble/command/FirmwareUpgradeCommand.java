/*
 * Runs a firmware upgrade on a connected sensor. provideTemplate reads the firmware image from the
 * input's parameter Bundle and builds the upgrade interrogators from it, and nothing is stored
 * afterwards.
 */
package com.dortario.airqualityapp.generalhome.ble.command;

import android.os.Bundle;

import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.InterrogatorFactory;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.command.template.CommandTemplate;
import com.dortario.airqualityapp.generalhome.ble.connect.SensorConnection;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktFirmware;

public class FirmwareUpgradeCommand extends BleCommand {

    private static final String TAG = "FirmwareUpgrade";

  public static BleCommand create() {
      return new FirmwareUpgradeCommand();
    }

    private FirmwareUpgradeCommand() {
        super(Command.FIRMWARE_UPGRADE);
    }

    @Override
    public CommandTemplate provideTemplate(SensorConnection connection, CommandInput input) {
        SensorDevice sensorDevice = input.getSensorDevice();
        Bundle parameter = input.getParameter();
        // The Bundle needs the class loader of TktFirmware before getParcelable can rebuild that
        // custom Parcelable. A missing "firmware" entry yields null, which is passed on unchecked.
        parameter.setClassLoader(TktFirmware.class.getClassLoader());
        TktFirmware firmware = parameter.getParcelable("firmware");
        // The result object is a FirmwareVerificationCommandResult, the same type the verify
        // command fills.
        return new CommandTemplate(this,
                connection,
                InterrogatorFactory.provideFirmwareUpgradeInterrogators(firmware).iterator(),
                provideCommandResult(getCommandId(), sensorDevice));
    }

    @Override
    public void saveResult(CommandResult result) {
        //No need to persist anything here....
    }
}
