package com.dortario.airqualityapp.generalhome.ble.service;

import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.exceptions.BleConnectionException;

import java.util.ArrayList;
import java.util.List;

/**
 * Layer for invoking the various service calls on the BLE library. Can be used to actually
 * perform the various background operations through a service different service caller for example
 * the job scheduler
 */
public interface ServiceInvoker {

    /**
     * Method to invoke the link discovering and creation service
     * @param   list    List for which sensor connections need to be created
     */
    public void startSensorCreationService(ArrayList<? extends SensorDevice> list) throws BleConnectionException;

    /**
     * Starts another attempt for commands in the list.
     */
    public void startRetryFailedCommandService(List<CommandInput> list) throws BleConnectionException;

    public void startRefreshSensorDataService(ArrayList<SensorData> list) throws BleConnectionException;

    /**
     * Sends the given write commands to their sensors.
     */
    public void startWritePropertyService(ArrayList<CommandInput> list) throws BleConnectionException;

    /**
     * Takes no list and starts the periodic read work at once.
     */
    public void forceStartImmediateReadUpdate() throws BleConnectionException;

    /**
     * Takes one command. Implementations wrap it in a one-element list before starting the
     * upgrade.
     */
    public void startFirmwareUpgrade(CommandInput input) throws BleConnectionException;
}
