/*
 * Queues BLE work as intents and runs it through a shared GlobalExecutor. Each static starter puts
 * an action name from Operations on an Intent and starts this service; all but the update starter
 * also add a parcelable list extra. The IntentService then calls onHandleIntent for each intent on
 * its own worker thread, one at a time. onHandleIntent drops the intent if the Bluetooth adapter
 * is off; otherwise it matches the action and passes the extra to one handler. Each handler wraps
 * the list and a sensor connection from Injection into an operation and gives it to the executor,
 * while the update action submits two operations and then shuts the executor down.
 */
package com.dortario.airqualityapp.generalhome.ble.service;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.Operations;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.service.operation.AutoDownloadOperation;
import com.dortario.airqualityapp.generalhome.ble.service.operation.CreateSensorOperation;
import com.dortario.airqualityapp.generalhome.ble.service.operation.FirmwareUpgradeOperation;
import com.dortario.airqualityapp.generalhome.ble.service.operation.HorticultureOperation;
import com.dortario.airqualityapp.generalhome.ble.service.operation.RefreshSensorDataOperation;
import com.dortario.airqualityapp.generalhome.ble.service.operation.RetryFailedCommandOperation;
import com.dortario.airqualityapp.generalhome.ble.service.operation.WritePropertyOperation;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.executor.GlobalExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * So called bread and butter service for the BLE library (In other terms - coupled with various
 * operations that can be performed on any background thread). The class is mostly just responsible
 * for spawning threads that execute the specific operations for various Actions
 */
public class BleCommandIntentService extends IntentService 
{
    /**
     * Log tag for onHandleIntent; the same text is passed to the superclass constructor as the
     * worker thread's name.
     */
    public static final String TAG = "ImmediateReadService";

    public static final String NAME = "name";
    public static final String PERIOD = "period";
    public static final String LAST_DOWNLOADED = "last_downloaded";
    /**
     * Extra key that the retry, write and firmware starters put their CommandInput list under, and
     * that onHandleIntent reads back for those three actions.
     */
    public static final String COMMAND_LIST = "command_list";
    public static final String FIRMWARE = "firmware";
    /**
     * Extra key used by both the create and the refresh action, even though one carries
     * SensorDevice and the other SensorData; the action, not the key, decides which handler and
     * element type read it.
     */
    public static final String SENSOR_LIST = "sen1sor_list";


    // Instance of our global executor
    private GlobalExecutor executor = Injection.provideGlobalExecutor();
    
    /**
     * IntentService needs a name, which it gives to the worker thread that runs onHandleIntent.
     */
    public BleCommandIntentService() 
    {
        super("ImmediateReadService");
    }


    /**
     * Static methods that executed automatically on an background thread. Will appear as general
     * API for users of this library.
     * @param   context (Mandatory)   Context of the calling activity
     */
    public static void forceStartImmediateReadUpdate(Context context) 
    {
        // A null context throws NullPointerException here on the caller's thread, before any
        // intent is built; the other starters check their arguments the same way.
        Preconditions.checkNotNull(context);
        Intent intent = new Intent(context, BleCommandIntentService.class);
        intent.setAction(Operations.ACTION_UPDATE.getOperationName());
        context.startService(intent);
    }

    /**
     * Starts a service that will attemt to find and connect to a list of sensor devices
     * @param   context (Mandatory)   Context of the calling activity
     * @param   list  (Mandatory)  List of sensor information
     */
    public static void startSensorCreationService(Context context, ArrayList<? extends SensorDevice> list) 
    {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(list);
        Intent intent = new Intent(context, BleCommandIntentService.class);
        intent.setAction(Operations.ACTION_CREATE.getOperationName());
        // The element type must be Parcelable for this call, and the handler reads the list back
        // under the same key.
        intent.putParcelableArrayListExtra(SENSOR_LIST, list);
        context.startService(intent);
    }

    /**
     * Takes any List and copies it into a new ArrayList, because putParcelableArrayListExtra
     * accepts only an ArrayList.
     */
    public static void startCommandRetryService(Context context, List<CommandInput> list) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(list);
        Intent intent = new Intent(context, BleCommandIntentService.class);
        intent.setAction(Operations.ACTION_RETRY.getOperationName());
        intent.putParcelableArrayListExtra(COMMAND_LIST, new ArrayList<>(list));
        context.startService(intent);
    }

    /**
     * Uses SENSOR_LIST like the create starter, so onHandleIntent tells the two apart only by the
     * action.
     */
    public static void startRefreshSensorDataService(Context context, ArrayList<? extends SensorData> list) 
    {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(list);
        Intent intent = new Intent(context, BleCommandIntentService.class);
        intent.setAction(Operations.ACTION_REFRESH.getOperationName());
        intent.putParcelableArrayListExtra(SENSOR_LIST, list);
        context.startService(intent);
    }

    public static void startWritePropertyService(Context context, ArrayList<CommandInput> list) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(list);
        Intent intent = new Intent(context, BleCommandIntentService.class);
        intent.setAction(Operations.ACTION_WRITE.getOperationName());
        intent.putParcelableArrayListExtra(COMMAND_LIST, list);
        context.startService(intent);
    }

    /**
     * Sends the whole list under COMMAND_LIST; the shown invoker calls this with a one-element
     * list.
     */
    public static void startFirmwareUpgrade(Context context, ArrayList<CommandInput> list) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(list);
        Intent intent = new Intent(context, BleCommandIntentService.class);
        intent.setAction(Operations.ACTION_FIRMWARE_UPGRADE.getOperationName());
        intent.putParcelableArrayListExtra(COMMAND_LIST, list);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The adapter is checked when the intent is handled, not when it was queued, so an intent
        // queued while Bluetooth was on is discarded without any message if Bluetooth is off by
        // now.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if(!adapter.isEnabled()) {
            return;
        }

        // A null intent is only logged, and nothing runs.
        if (intent != null) {
            final String action = intent.getAction();
            // Each test calls equals on the constant name, so a null or unknown action matches no
            // branch and the intent is ignored without a log.
            if (Operations.ACTION_UPDATE.getOperationName().equals(action)) {
                handleActionUpdate();
            } else if (Operations.ACTION_CREATE.getOperationName().equals(action)) {
                // getParcelableArrayListExtra gives null when the extra is absent, as for an
                // intent not built by these starters, and that null is passed on to the operation.
                handleActionCreate(intent.getParcelableArrayListExtra(SENSOR_LIST));
            } else if(Operations.ACTION_RETRY.getOperationName().equals(action)) {
                handleActionRetry(intent.getParcelableArrayListExtra(COMMAND_LIST));
            } else if (Operations.ACTION_REFRESH.getOperationName().equals(action)) {
                handleActionRefresh(intent.getParcelableArrayListExtra(SENSOR_LIST));
            } else if(Operations.ACTION_WRITE.getOperationName().equals(action)) {
                handleActionWrite(intent.getParcelableArrayListExtra(COMMAND_LIST));
            } else if(Operations.ACTION_FIRMWARE_UPGRADE.getOperationName().equals(action)) {
                handleActionFirmwareUpgrade(intent.getParcelableArrayListExtra(COMMAND_LIST));
            }
        } else {
            Logger.w(TAG, "Null intent");
        }
    }

    /**
     * Each handler builds a new sensor connection from the application context rather than from
     * the service, since an IntentService stops itself once its queue is empty; the handler
     * returns as soon as submitAndTerminate returns.
     */
    private void handleActionFirmwareUpgrade(ArrayList<CommandInput> list) {
        executor.submitAndTerminate(new FirmwareUpgradeOperation(
                Injection.provideSensorConnection(getApplicationContext()), list));
    }

    private void handleActionWrite(ArrayList<CommandInput> list) {
        executor.submitAndTerminate(new WritePropertyOperation(
                Injection.provideSensorConnection(getApplicationContext()), list));
    }


    private void handleActionRefresh(ArrayList<SensorData> list) {
        executor.submitAndTerminate(new RefreshSensorDataOperation(
                Injection.provideSensorConnection(getApplicationContext()), list));
    }


    private void handleActionCreate(ArrayList<SensorDevice> list) {
        executor.submitAndTerminate(new CreateSensorOperation(
                Injection.provideSensorConnection(getApplicationContext()), list));
    }

    private void handleActionRetry(ArrayList<CommandInput> list) {
        executor.submitAndTerminate(new RetryFailedCommandOperation(
                Injection.provideSensorConnection(getApplicationContext()), list));
    }

    /**
     * Handle the update operation - submits the horticulture validation and the auto download
     * operations on a separate thread, then shuts the executor down
     */
    private void handleActionUpdate() {
        // The submits and the shutdown run on a separate thread, so onHandleIntent returns right
        // after start and the service can move on to its next intent.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Both operations are submitted before shutdown, so neither is offered to an
                // executor that is already shutting down; the horticulture operation is submitted
                // first.
                executor.submit(new HorticultureOperation(
                        Injection.provideHorticultureValidator(getApplicationContext())));
                executor.submit(new AutoDownloadOperation(
                        Injection.provideSensorRepository(getApplicationContext()),
                        Injection.provideSensorConnection(getApplication())));
                executor.shutdown();
            }
        });
        t.start();
        
    }
}
