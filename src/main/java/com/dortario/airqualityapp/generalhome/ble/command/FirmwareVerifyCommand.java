/*
 * Reads a sensor's firmware information over BLE and writes it onto the stored sensor record. The
 * interrogators depend on the device type, and the filled FirmwareVerificationCommandResult goes
 * to the repository unchanged.
 */
package com.dortario.airqualityapp.generalhome.ble.command;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.InterrogatorFactory;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.command.template.CommandTemplate;
import com.dortario.airqualityapp.generalhome.ble.connect.SensorConnection;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.exceptions.SensorNotInDatabaseRuntimeException;

public class FirmwareVerifyCommand extends BleCommand {

    private static final String TAG = "FirmwareVerify";
    private SensorRepository mRepository;

    public static BleCommand create(SensorRepository repository) {
        return new FirmwareVerifyCommand(repository);
    }

    private FirmwareVerifyCommand(SensorRepository repository) {
        super(Command.FIRMWARE_VERIFY);
        this.mRepository = Preconditions.checkNotNull(repository);
    }

    /**
     * updateSensor needs the sensor to be stored already. If it is not, the exception is printed
     * and dropped, so verifying an unsaved sensor stores nothing.
     */
    @Override
    public void saveResult(CommandResult result) {
        try {
            mRepository.updateSensor(result);
        } catch (SensorNotInDatabaseRuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public CommandTemplate provideTemplate(SensorConnection connection, CommandInput input) {
        // A null input or connection fails at once with a NullPointerException from Preconditions,
        // before any template is built.
        SensorDevice sensorDevice = Preconditions.checkNotNull(input).getSensorDevice();
        return new CommandTemplate(this,
                Preconditions.checkNotNull(connection),
                InterrogatorFactory.provideFirmwareVerificationInterrogators(sensorDevice.getDeviceType()).iterator(),
                provideCommandResult(getCommandId(), sensorDevice));
    }
}
