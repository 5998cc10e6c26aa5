/*
 * Implements ServiceInvoker by checking the Bluetooth adapter on the caller's thread and then
 * calling the matching static starter of BleCommandIntentService, so the work itself runs later on
 * that service's worker thread. A disabled adapter throws BluetoothDisabledException before any
 * intent is sent, and the service checks the adapter again when it handles the intent.
 */
package com.dortario.airqualityapp.generalhome.ble.service;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.exceptions.BleConnectionException;
import com.dortario.airqualityapp.generalhome.exceptions.BluetoothDisabledException;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the service APIs used for various operations through normal IntentService.
 */
public class ServiceInvokerImpl implements ServiceInvoker 
{

    private Context mContext;
    private BluetoothAdapter mBtAdapter;


    /**
     * Both arguments must be non-null; the context is what every starter uses to start the
     * service.
     */
    public ServiceInvokerImpl(Context context, BluetoothAdapter adapter) 
    {
        mContext = Preconditions.checkNotNull(context);
        mBtAdapter = Preconditions.checkNotNull(adapter);    
    }

    @Override
    public void startSensorCreationService(ArrayList<? extends SensorDevice> list) throws BleConnectionException 
    {
        if(!mBtAdapter.isEnabled())
        {
            throw new BluetoothDisabledException();
        }
        // After the Bluetooth check, an empty list returns here without sending an intent.
        if(list.size()==0)return;
        BleCommandIntentService.startSensorCreationService(mContext, list);
    }

    @Override
    public void startRetryFailedCommandService(List<CommandInput> list) throws BleConnectionException {
        if(!mBtAdapter.isEnabled())
        {
            throw new BluetoothDisabledException();
        }
        // An empty retry list likewise starts nothing, so the service never sees an empty retry
        // intent from this class.
        if(list.size()==0)return;
        BleCommandIntentService.startCommandRetryService(mContext, list);
    }

    @Override
    public void startRefreshSensorDataService(ArrayList<SensorData> list) throws BleConnectionException {
        // The list is null-checked here before the adapter check, and the starter checks it again.
        Preconditions.checkNotNull(list);
        if(!mBtAdapter.isEnabled())
        {
            throw new BluetoothDisabledException();
        }
        BleCommandIntentService.startRefreshSensorDataService(mContext, list);
    }

    @Override
    public void startWritePropertyService(ArrayList<CommandInput> list) throws BleConnectionException {
        Preconditions.checkNotNull(list);
        if(!mBtAdapter.isEnabled())
        {
            throw new BluetoothDisabledException();
        }
        BleCommandIntentService.startWritePropertyService(mContext, list);
    }

    @Override
    public void forceStartImmediateReadUpdate() throws BleConnectionException {
        if(!mBtAdapter.isEnabled())
        {
            throw new BluetoothDisabledException();
        }
        BleCommandIntentService.forceStartImmediateReadUpdate(mContext);
    }

    @Override
    public void startFirmwareUpgrade(CommandInput input) throws BleConnectionException 
    {
        if(!mBtAdapter.isEnabled())
        {
            throw new BluetoothDisabledException();
        }
        // The single input goes into a one-element list because the starter and the operation both
        // work on lists.
        ArrayList<CommandInput> inputList = new ArrayList<CommandInput>();
        inputList.add(input);
        BleCommandIntentService.startFirmwareUpgrade(mContext, inputList);
    }
}
