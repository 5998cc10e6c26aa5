/*
 * Handles the result of a log download from a sensor. saveResult stores the downloaded climate
 * logs and looks up the stored sensor. It then copies the result's latest readings and timestamps
 * onto that record, writes it back and pushes it to the server. provideTemplate looks up the
 * sensor's last download time so the log interrogators start from that point, falling back to Unix
 * time zero. Both methods wait on a one-count latch until the repository's lookup callback fires.
 */
package com.dortario.airqualityapp.generalhome.ble.command;

import android.os.Bundle;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.InterrogatorFactory;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.command.result.DownloadLogsCommandResult;
import com.dortario.airqualityapp.generalhome.ble.command.result.PreCommandResult;
import com.dortario.airqualityapp.generalhome.ble.command.template.CommandTemplate;
import com.dortario.airqualityapp.generalhome.ble.connect.SensorConnection;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.ClimateDataRepository;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.exceptions.SensorNotInDatabaseRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.ServerRuntimeException;
import com.dortario.airqualityapp.generalhome.server.ServerConnection;

import java.util.concurrent.CountDownLatch;

/**
 * Instances are made only through create, since the constructor is private.
 */
class UpdateSensorCommand extends BleCommand{
    /**
     * The constructor requires all three dependencies to be non-null, and the shown code never
     * reassigns them.
     */
    private SensorRepository mRepository;
    private ClimateDataRepository mDataRepository;
    private ServerConnection mServer;

    static UpdateSensorCommand create(SensorRepository repository, ClimateDataRepository dataRepository, ServerConnection connection){
        return new UpdateSensorCommand(repository, dataRepository, connection);
    }
    private UpdateSensorCommand(SensorRepository repository, ClimateDataRepository dataRepository, ServerConnection connection){
        // Registers under the DOWNLOAD_LOGS command id, the same kind of interrogators that
        // provideTemplate requests.
        super(BleCommand.Command.DOWNLOAD_LOGS);
        mRepository = Preconditions.checkNotNull(repository);
        mDataRepository = Preconditions.checkNotNull(dataRepository);
        mServer = Preconditions.checkNotNull(connection);
    }

    @Override
    public void saveResult(final CommandResult commandResult){
        try{
            Logger.d("CloudSync", "UpdateSensorCommand -> save climate data");
            // The cast requires the result to be a DownloadLogsCommandResult. Any other type
            // throws ClassCastException, which none of the catch blocks below handle. Climate logs
            // are saved before the sensor lookup, so they stay stored even if the lookup finds
            // nothing.
            mDataRepository.saveClimateData(commandResult, ((DownloadLogsCommandResult)commandResult).getClimateLogs());

            Logger.d("CloudSync", "UpdateSensorCommand -> update sensor");
            Logger.d("CloudSync", "UpdateSensorCommand -> initiating post cloud push");

            // One-element arrays let the anonymous callback hand back a value, because it can only
            // capture effectively final locals. The latch makes this method wait until either
            // callback fires.
            final CountDownLatch latch = new CountDownLatch(1);
            final PreCommandResult[] preCommandResult = new PreCommandResult[1];
            // Only onSensorLoaded fills the holder; both callbacks count the latch down.
            mRepository.getSensor(commandResult.getAddress(), new SensorDataSource.GetSensorCallback() {
                @Override
                public void onSensorLoaded(SensorData sensor) {
                    preCommandResult[0] = new PreCommandResult(sensor);
                    latch.countDown();
                }

                @Override
                public void onDataNotAvailable() {
                    latch.countDown();
                }
            });
            // Blocks until a callback has counted down. An interruption jumps to the
            // InterruptedException catch and skips the update and the sync.
            latch.await();
            // A null holder means the repository reported no data, so the sensor record is neither
            // updated nor pushed.
            if (preCommandResult[0] == null) {
                return;
            }
            // Copies the readings and timestamps from the fresh result onto the stored sensor
            // wrapper. Stored fields that these setters don't touch keep their values.
            preCommandResult[0].setTemperature(commandResult.getTemperature());
            preCommandResult[0].setHumidity(commandResult.getHumidity());
            preCommandResult[0].setVoc(commandResult.getVoc());
            preCommandResult[0].setBatteryLevel(commandResult.getBatteryLevel());
            preCommandResult[0].setCo2(commandResult.getCo2());
            preCommandResult[0].setMoisture(commandResult.getMoisture());
            preCommandResult[0].setNutrient(commandResult.getNutrient());
            preCommandResult[0].setResetTimestamp(commandResult.getResetTimestamp());
            preCommandResult[0].setLastDownloaded(commandResult.getLastDownloaded());
            preCommandResult[0].setLastUpdated(commandResult.getLastUpdated());

            mRepository.updateSensor(preCommandResult[0]);

            // The server push follows the local update, so a ServerRuntimeException from it still
            // leaves the local record updated.
            mServer.sync(preCommandResult[0]);
        }catch (SensorNotInDatabaseRuntimeException e) {
            e.printStackTrace();
        } catch (ServerRuntimeException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public CommandTemplate provideTemplate(SensorConnection connection, CommandInput input){
        // Counted down by a callback, or directly when there is no bundle or no sensor data in it,
        // so the await below can proceed.
        final CountDownLatch latch = new CountDownLatch(1);

        Preconditions.checkNotNull(connection);
        Preconditions.checkNotNull(input);

        SensorDevice device = input.getSensorDevice();
        // Starts at the timestamp for Unix time zero, which stays in place when no stored sensor
        // is consulted.
        final TktTimestamp[] tktTimestamp = new TktTimestamp[]{TktTimestamp.fromUnixTimestamp(0L)};
        final long[] unixTimestamp = new long[]{0L};

        Bundle bundle = input.getParameter();
        if(bundle != null){
            SensorData sensorData = bundle.getParcelable(CommandInput.SENSOR_DATA);
            if(sensorData != null){
                mRepository.getSensor(sensorData.getAddress(), new SensorDataSource.GetSensorCallback() {
                    @Override
                    public void onSensorLoaded(SensorData sensor) {
                        // The interrogators start from the sensor's last download time. For
                        // example, a stored value of 1000 yields
                        // TktTimestamp.fromUnixTimestamp(1000).
                        unixTimestamp[0] = sensor.getLastDownloaded();
                        tktTimestamp[0] = TktTimestamp.fromUnixTimestamp(unixTimestamp[0]);
                        latch.countDown();
                    }
                    @Override
                    public void onDataNotAvailable() {
                        // Without a stored sensor the start falls back to Unix time zero, the same
                        // as the default.
                        unixTimestamp[0] = 0L;
                        tktTimestamp[0] = TktTimestamp.fromUnixTimestamp(unixTimestamp[0]);
                        latch.countDown();
                    }
                });
            } else {
                latch.countDown();
            }
        } else {
            latch.countDown();
        }
        try {
            // If interrupted, the wait ends early and the template uses whatever timestamp has
            // been set so far, possibly the zero default.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Builds the template from the device type and the chosen start timestamp, with a fresh
        // command result for this command id and device.
        return new CommandTemplate(this, connection,
                InterrogatorFactory.provideDownloadLogsInterrogators(
                        device.getDeviceType(),
                        tktTimestamp[0]
                ).iterator(),
                provideCommandResult(
                        getCommandId(),
                        device
                )
        );
    }
}
