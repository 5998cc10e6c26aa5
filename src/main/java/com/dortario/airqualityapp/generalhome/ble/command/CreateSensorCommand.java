/*
 * Adds a newly found sensor to local storage after interrogating it, by one of two paths. When the
 * user is logged in and the network is up, provideTemplate runs a short immediate read and sets
 * the cloud-pull flag; saveResult then stores the sensor and starts a refresh service for it, or
 * syncs to the server if the refresh cannot start. Otherwise the full log history is downloaded,
 * and the sensor and its logs are stored and synced. The flag is set in provideTemplate and read
 * in saveResult, so both must be called on the same instance in that order.
 */
package com.dortario.airqualityapp.generalhome.ble.command;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.InterrogatorFactory;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.command.result.DownloadLogsCommandResult;
import com.dortario.airqualityapp.generalhome.ble.command.template.CommandTemplate;
import com.dortario.airqualityapp.generalhome.ble.connect.SensorConnection;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.ble.service.ServiceInvoker;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.ClimateDataRepository;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.exceptions.BleConnectionException;
import com.dortario.airqualityapp.generalhome.exceptions.SensorNotInDatabaseRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.ServerRuntimeException;
import com.dortario.airqualityapp.generalhome.server.NetworkManager;
import com.dortario.airqualityapp.generalhome.server.ServerConnection;
import com.dortario.airqualityapp.generalhome.util.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CreateSensorCommand extends BleCommand {
    private ServiceInvoker mServiceInvoker;
    private ServerConnection mServer;
    private SensorRepository mRepository;
    private ClimateDataRepository mDataRepository;

    private final AppSettings mAppSettings;
    private final NetworkManager mNetworkManager;

    /**
     * Written only by provideTemplate, which only ever sets it to true. saveResult reads it to
     * choose how to store the sensor.
     */
    private boolean isCloudPullZero = false;

    private CreateSensorCommand(SensorRepository repository, ClimateDataRepository dataRepository, ServerConnection serverConnection, ServiceInvoker serviceInvoker,
                                AppSettings appSettings, NetworkManager networkManager) {
        super(Command.CREATE_SENSOR);
        mRepository = Preconditions.checkNotNull(repository);
        mDataRepository = Preconditions.checkNotNull(dataRepository);
        mServer = Preconditions.checkNotNull(serverConnection);
        mServiceInvoker = Preconditions.checkNotNull(serviceInvoker);
        mAppSettings = Preconditions.checkNotNull(appSettings);
        mNetworkManager = Preconditions.checkNotNull(networkManager);
    }

    static CreateSensorCommand create(SensorRepository repository, ClimateDataRepository dataRepository, ServerConnection serverConnection, ServiceInvoker serviceInvoker,
                                     AppSettings appSettings, NetworkManager networkManager) {
        return new CreateSensorCommand(repository, dataRepository, serverConnection, serviceInvoker, appSettings, networkManager);
    }

    public boolean isCloudPullZero() {
        return isCloudPullZero;
    }

    /**
     * Receives the result built by provideTemplate once interrogation is done. Both runtime
     * exceptions below are printed and swallowed, so a failed save or sync is not reported to the
     * caller.
     */
    @Override
    public void saveResult(final CommandResult finalResult) {
        try {
            // Set dummy soil thresholds
            if (finalResult.getDeviceType().equals(DeviceType.SOIL_QUALITY)){
                // Soil sensors get a moisture threshold of 0 to 70 and a nutrient threshold of 0
                // to 10000, both disabled. The sensor is therefore stored with threshold objects
                // present but no alerts active.
                Threshold tempMoistureThreshold = new Threshold(0,70);
                tempMoistureThreshold.setEnabled(false);
                Threshold tempNutrientThreshold = new Threshold(0, 10000);
                tempNutrientThreshold.setEnabled(false);
                finalResult.setMoistureThreshold(tempMoistureThreshold);
                finalResult.setNutrientThreshold(tempNutrientThreshold);
            }
            // The sensor has to be stored first, because the cloud-pull branch reloads it by
            // address.
            mRepository.saveSensor(finalResult);
            // Start a refresh of the saved sensor, falling back to a server sync; wait until one of them is started
            if (isCloudPullZero) {
                Logger.d("CloudPullZero", "finished saving sensor. starting cloud pull zero");
                // The latch holds this thread until the callback has either started the refresh or
                // fallen back to a sync. If the callback never runs, await blocks indefinitely.
                final CountDownLatch latch = new CountDownLatch(1);
                mRepository.getSensor(finalResult.getAddress(), new SensorDataSource.GetSensorCallback() {
                    @Override
                    public void onSensorLoaded(SensorData sensor) {
                        ArrayList<SensorData> sensorsToSync = new ArrayList<>();
                        sensorsToSync.add(sensor);
                        try {
                            mServiceInvoker.startRefreshSensorDataService(sensorsToSync);
                        } catch (BleConnectionException e) {
                            mServer.sync(finalResult);
                        }
                        latch.countDown();
                    }

                    @Override
                    public void onDataNotAvailable() {
                        mServer.sync(finalResult);
                        latch.countDown();
                    }
                });
                try {
                    // Any exception, including an interrupted wait, is printed and the method
                    // returns normally.
                    latch.await();
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The cast holds because provideCommandResult maps CREATE_SENSOR to
                // DownloadLogsCommandResult. The returned list is modified in place below.
                List<ClimateDataLog> climateDataLogList = ((DownloadLogsCommandResult) finalResult).getClimateLogs();
                // An empty download still leads to one saved log, so saveClimateData always
                // receives at least one entry.
                if (climateDataLogList.isEmpty())   {
                    // Create a dummy log from the current readings with last updated as timestamp
                    ClimateDataLog zoneLog = new ClimateDataLog(finalResult.getLastUpdated(), finalResult.getHumidity(), finalResult.getTemperature(),
                            finalResult.getMoisture(), finalResult.getNutrient(), finalResult.getLux(), finalResult.getUv(), false);
                    climateDataLogList.add(zoneLog);
                }
                mDataRepository.saveClimateData(finalResult, climateDataLogList);
                mServer.sync(finalResult);
            }
        }catch (SensorNotInDatabaseRuntimeException e) {
            e.printStackTrace();
        } catch (ServerRuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public CommandTemplate provideTemplate(SensorConnection connection, CommandInput input) {
        SensorDevice device = input.getSensorDevice();
        // Both conditions must hold for the cloud-pull path. Its interrogators take only current
        // readings, but the result is still a DownloadLogsCommandResult.
        if (mAppSettings.isUserLoggedIn() && mNetworkManager.isNetworkAvailable()) {
            isCloudPullZero = true;
            return new CommandTemplate(this,
                    connection,
                    InterrogatorFactory.provideImmediateReadInterrogators(device.getDeviceType()).iterator(),
                    provideCommandResult(getCommandId(), device));
        }
        // When logged out or offline, the download-logs interrogators are built with a
        // TktTimestamp of 0.
        return new CommandTemplate(this,
                connection,
                InterrogatorFactory.provideDownloadLogsInterrogators(device.getDeviceType(), new TktTimestamp(0L)).iterator(),
                provideCommandResult(getCommandId(), device));
    }
}
