/*
 * Takes one set of current readings from a sensor and updates the stored record with them. The
 * class is package-private, so it is built from within this package, as BleCommandFactory does.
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

class ImmediateReadCommand extends BleCommand {

  private SensorRepository mRepository;

    static ImmediateReadCommand create(SensorRepository repository) {
        return new ImmediateReadCommand(repository);
    }

    private ImmediateReadCommand(SensorRepository repository) {
        super(Command.IMMEDIATE_READ);
        this.mRepository = Preconditions.checkNotNull(repository);
    }

    /**
     * This only updates an existing record. For a sensor missing from the repository, the
     * exception is printed and the reading is dropped.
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
        // Both arguments are checked up front, so a null fails here with a NullPointerException
        // rather than deeper in template construction.
        Preconditions.checkNotNull(connection);
        Preconditions.checkNotNull(input);
        SensorDevice device = input.getSensorDevice();
        // The interrogator set depends on the device type. CreateSensorCommand uses the same set
        // on its cloud-pull path.
        return new CommandTemplate(this,
                connection,
                InterrogatorFactory.provideImmediateReadInterrogators(device.getDeviceType()).iterator(),
                provideCommandResult(getCommandId(), device));
    }
}
