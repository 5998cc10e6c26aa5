/*
 * Defines the base for sensor commands. Each subclass names one Command constant and builds a
 * CommandTemplate that pairs a connection, an iterator of interrogators and an empty result
 * object; saveResult later receives that result once filled. Identity rests solely on the Command
 * constant. The nested enum carries the message shown while a command runs, and
 * provideCommandResult picks the result class each command fills.
 */
package com.dortario.airqualityapp.generalhome.ble.command;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.command.result.DownloadLogsCommandResult;
import com.dortario.airqualityapp.generalhome.ble.command.result.FirmwareVerificationCommandResult;
import com.dortario.airqualityapp.generalhome.ble.command.result.ImmediateReadCommandResult;
import com.dortario.airqualityapp.generalhome.ble.command.result.WritePropertyCommandResult;
import com.dortario.airqualityapp.generalhome.ble.command.template.CommandTemplate;
import com.dortario.airqualityapp.generalhome.ble.connect.SensorConnection;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;

/**
 * BleCommand is a base class which defines a specific interrogation operation
 * by providing an instance of CommandTemplate which dictates
 * how the interrogation should be done during this command.
 * Commands also define how to save the results of interrogation.
 */
public abstract class BleCommand {

    /**
     * Never null, because the constructor checks it. It is set once and used for equality, hashing
     * and the progress message.
     */
    private Command mCommandId;

    public BleCommand(Command command) {
        mCommandId = Preconditions.checkNotNull(command);
    }

    public Command getCommandId() {
        return mCommandId;
    }

    public int getMessageResourceId() {
        return mCommandId.getMessageResourceId();
    }

    /**
     * Called before interrogation. The returned template drives the exchange with the sensor and
     * carries the result object later handed to saveResult.
     */
    public abstract CommandTemplate provideTemplate(SensorConnection connection, CommandInput input);

    /**
     * saveResult is responsible for persisting the CommandResult after one command is
     * executed. Implementation is upon subclass; not all commands persist anything.
     */
    public abstract void saveResult(CommandResult result);

    /**
     * Only the Command constant is compared, by reference, which is sound for enum values.
     * Subclass fields are ignored, so two instances of one subclass are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ( !(o instanceof BleCommand)) return false;

        BleCommand that = (BleCommand) o;

        return mCommandId == that.mCommandId;
    }

    @Override
    public int hashCode() {
        return mCommandId.hashCode();
    }

    /**
     * Maps each command to the result type its interrogators fill. CREATE_SENSOR shares
     * DownloadLogsCommandResult with DOWNLOAD_LOGS, and both firmware commands share
     * FirmwareVerificationCommandResult. A constant added to Command without a case here throws
     * IllegalArgumentException.
     */
    protected CommandResult provideCommandResult(Command command, SensorDevice sensorDevice) {
        switch (command) {
            case IMMEDIATE_READ:
                return new ImmediateReadCommandResult(sensorDevice);
            case DOWNLOAD_LOGS:
                return new DownloadLogsCommandResult(sensorDevice);
            case WRITE_PROPERTY:
                return new WritePropertyCommandResult(sensorDevice);
            case CREATE_SENSOR:
                return new DownloadLogsCommandResult(sensorDevice);
            case FIRMWARE_UPGRADE:
                return new FirmwareVerificationCommandResult(sensorDevice);
            case FIRMWARE_VERIFY:
                return new FirmwareVerificationCommandResult(sensorDevice);
            default:
                throw new IllegalArgumentException("Command " + command.name() + " is invalid");
        }
    }

    /**
     * Each constant holds an Android string resource id for the message shown while that command
     * runs.
     */
    public enum Command {

        IMMEDIATE_READ(R.string.doing_imm_read),
        CREATE_SENSOR(R.string.saving_new_sensor),
        DOWNLOAD_LOGS(R.string.downloading_logs),
        WRITE_PROPERTY(R.string.write_property),
        FIRMWARE_UPGRADE(R.string.firmware_upgrading),
        FIRMWARE_VERIFY(R.string.verifying_firmware);

        private int messageResourceId;

        Command(int messageResourceId) {
            this.messageResourceId = messageResourceId;
        }

        public int getMessageResourceId() {
            return messageResourceId;
        }
    }
}
