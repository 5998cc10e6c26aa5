/*
 * Runs the BLE operations directly on an injected GlobalExecutor from the calling thread, with no
 * Android service in between. Every method first throws BluetoothDisabledException if the adapter
 * is off. It then builds the same operation that BleCommandIntentService would build for that
 * action, with a fresh sensor connection from Injection, and submits it. Because the check and the
 * submit happen in the caller, the exception reaches the caller directly and nothing is submitted
 * while Bluetooth is off. forceStartImmediateReadUpdate submits two operations and then shuts the
 * executor down.
 */
package com.dortario.airqualityapp.generalhome.ble.service;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.service.operation.AutoDownloadOperation;
import com.dortario.airqualityapp.generalhome.ble.service.operation.CreateSensorOperation;
import com.dortario.airqualityapp.generalhome.ble.service.operation.FirmwareUpgradeOperation;
import com.dortario.airqualityapp.generalhome.ble.service.operation.HorticultureOperation;
import com.dortario.airqualityapp.generalhome.ble.service.operation.RefreshSensorDataOperation;
import com.dortario.airqualityapp.generalhome.ble.service.operation.RetryFailedCommandOperation;
import com.dortario.airqualityapp.generalhome.ble.service.operation.WritePropertyOperation;
import com.dortario.airqualityapp.generalhome.ble.timer.JobSchedulerImpl;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.exceptions.BleConnectionException;
import com.dortario.airqualityapp.generalhome.exceptions.BluetoothDisabledException;
import com.dortario.airqualityapp.generalhome.executor.GlobalExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the service APIs that runs the various operations directly on the global
 * executor.
 */
public class JobServiceInvokerImpl implements ServiceInvoker 
{
    private final String TAG = "JobServiceInvokerImpl";

    private Context mContext;
    private BluetoothAdapter mBtAdapter;
    private GlobalExecutor mExecutor;
    private JobSchedulerImpl mJobSchedulerImpl;


    /**
     * All four arguments must be non-null; checkNotNull throws NullPointerException at the first
     * null one, so no instance exists with a missing dependency.
     */
    public JobServiceInvokerImpl(Context context, BluetoothAdapter adapter, JobSchedulerImpl jobSchedulerImpl, GlobalExecutor executor)
    {
        mContext = Preconditions.checkNotNull(context);
        mBtAdapter = Preconditions.checkNotNull(adapter);
        mJobSchedulerImpl = Preconditions.checkNotNull(jobSchedulerImpl);
        mExecutor = Preconditions.checkNotNull(executor);
    }


    @Override
    public void startSensorCreationService(ArrayList<? extends SensorDevice> list) throws BleConnectionException
    {
        // The Bluetooth check comes before the size check, so a disabled adapter throws even for
        // an empty list, while an empty list with Bluetooth on returns without submitting
        // anything.
        if(!mBtAdapter.isEnabled())
        {
            throw new BluetoothDisabledException();
        }
        if(list.size()==0)return;
        mExecutor.submitAndTerminate(new CreateSensorOperation(
                Injection.provideSensorConnection(mContext), list));
    }

    @Override
    public void startRetryFailedCommandService(List<CommandInput> list) throws BleConnectionException
    {
        if(!mBtAdapter.isEnabled())
        {
            throw new BluetoothDisabledException();
        }
        mExecutor.submitAndTerminate(new RetryFailedCommandOperation(
                Injection.provideSensorConnection(mContext), list));
    }

    @Override
    public void startRefreshSensorDataService(ArrayList<SensorData> list) throws BleConnectionException
    {
        // The null check comes first, so a null list throws NullPointerException whether Bluetooth
        // is on or off; the write method below keeps the same order.
        Preconditions.checkNotNull(list);
        if(!mBtAdapter.isEnabled())
        {
            throw new BluetoothDisabledException();
        }
        mExecutor.submitAndTerminate(new RefreshSensorDataOperation(
                Injection.provideSensorConnection(mContext), list));
    }

    @Override
    public void startWritePropertyService(ArrayList<CommandInput> list) throws BleConnectionException
    {
        Preconditions.checkNotNull(list);
        if(!mBtAdapter.isEnabled())
        {
            throw new BluetoothDisabledException();
        }
        mExecutor.submitAndTerminate(new WritePropertyOperation(
                Injection.provideSensorConnection(mContext), list));
    }

    @Override
    public void forceStartImmediateReadUpdate() throws BleConnectionException
    {
        if(!mBtAdapter.isEnabled())
        {
            throw new BluetoothDisabledException();
        }
        // Same two operations, in the same order, as the update action in BleCommandIntentService,
        // but submitted on the caller's thread; both submits must come before shutdown.
        mExecutor.submit(new HorticultureOperation(
                Injection.provideHorticultureValidator(mContext)));
        mExecutor.submit(new AutoDownloadOperation(
                Injection.provideSensorRepository(mContext),
                Injection.provideSensorConnection(mContext)));
        mExecutor.shutdown();
    }

    @Override
    public void startFirmwareUpgrade(CommandInput input) throws BleConnectionException 
    {
        if(!mBtAdapter.isEnabled())
        {
            throw new BluetoothDisabledException();
        }
        // FirmwareUpgradeOperation takes a list, so the single input is wrapped in a new list of
        // size 1.
        ArrayList<CommandInput> inputList = new ArrayList<CommandInput>();
        inputList.add(input);
        mExecutor.submitAndTerminate(new FirmwareUpgradeOperation(
                Injection.provideSensorConnection(mContext), inputList));
    }
}
