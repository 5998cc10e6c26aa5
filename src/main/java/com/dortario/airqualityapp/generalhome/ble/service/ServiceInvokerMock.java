/*
 * Implements ServiceInvoker with methods that do nothing: no Bluetooth check, no intent, no
 * operation and no exception. Code that takes a ServiceInvoker can therefore run without a
 * Bluetooth adapter or an executor. None of its methods declare BleConnectionException.
 */
package com.dortario.airqualityapp.generalhome.ble.service;

import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;

import java.util.ArrayList;
import java.util.List;

/**
 * No-op implementation of the service APIs.
 */
public class ServiceInvokerMock implements ServiceInvoker 
{
    public ServiceInvokerMock() 
    {
        // nothing
    }

    /**
     * Any argument, including a null or empty list, is ignored, and the same holds for every
     * method below.
     */
    @Override
    public void startSensorCreationService(ArrayList<? extends SensorDevice> list) 
    {
        //nothing
    }

    @Override
    public void startRetryFailedCommandService(List<CommandInput> list)
    {
        //nothing
    }

    @Override
    public void startRefreshSensorDataService(ArrayList<SensorData> list) 
    {
        //nothing
    }

    @Override
    public void startWritePropertyService(ArrayList<CommandInput> list) 
    {
        //nothing
    }

    @Override
    public void forceStartImmediateReadUpdate() 
    {
        //nothing
    }

    @Override
    public void startFirmwareUpgrade(CommandInput input) 
    {
        //nothing
    }
}
