/*
 * Writes a name and a period to a sensor, then records the change. provideTemplate reads the name
 * and period from the input's parameter bundle and passes them to the write-property
 * interrogators. saveResult stores the result and reads the sensor record back. It copies that
 * record's settings onto the result and starts a server sync with it, waiting on a one-count latch
 * until the repository callback fires.
 */
package com.dortario.airqualityapp.generalhome.ble.command;

import android.os.Bundle;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.InterrogatorFactory;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.command.template.CommandTemplate;
import com.dortario.airqualityapp.generalhome.ble.connect.SensorConnection;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.NewsRepository;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.server.ServerConnection;

import java.util.concurrent.CountDownLatch;

class WritePropertyCommand extends BleCommand{
    private SensorRepository mRepository;
    private NewsRepository mNewsRepository;
    private final ServerConnection mServerConnection;

    static WritePropertyCommand create(SensorRepository sensorRepository, NewsRepository newsRepository,
                                ServerConnection server){
        return new WritePropertyCommand(sensorRepository, newsRepository, server);
    }

    private WritePropertyCommand(SensorRepository sensorRepository, NewsRepository newsRepository, ServerConnection server){
        super(BleCommand.Command.WRITE_PROPERTY);
        mRepository = Preconditions.checkNotNull(sensorRepository);
        mNewsRepository = Preconditions.checkNotNull(newsRepository);
        mServerConnection = Preconditions.checkNotNull(server);
    }

    @Override
    public void saveResult(final CommandResult commandResult){
        try{
            // The result is stored before the sensor is read back. The lookup then fills the same
            // result object with the stored settings before it goes to the server.
            mRepository.updateSensor(commandResult);

            final CountDownLatch latch = new CountDownLatch(1);
            mRepository.getSensor(commandResult.getAddress(), new SensorDataSource.GetSensorCallback() {
                @Override
                public void onSensorLoaded(SensorData sensor) {
                    commandResult.setFirmwareVersion(sensor.getFirmwareVersion());
                    commandResult.setPeriod(sensor.getPeriod());
                    commandResult.setBatteryLevel(sensor.getBatteryLevel());
                    // Soil quality sensors carry moisture and nutrient thresholds; every other
                    // device type carries temperature and humidity thresholds instead.
                    if(sensor.getDeviceType().equals(DeviceType.SOIL_QUALITY)){
                        commandResult.setMoistureThreshold(sensor.getMoistureThreshold());
                        commandResult.setNutrientThreshold(sensor.getNutrientThreshold());
                    }else {
                        commandResult.setTemperatureThreshold(sensor.getTemperatureThreshold());
                        commandResult.setHumidityThreshold(sensor.getHumidityThreshold());
                    }
                    commandResult.setUserNotifEmail(sensor.getUserNotifEmail());
                    commandResult.setShowThi(sensor.isShowThi());
                    // Sync starts inside the callback, before the count-down, so saveResult does
                    // not return until initSync has returned.
                    mServerConnection.initSync(commandResult);
                    latch.countDown();
                }

                @Override
                public void onDataNotAvailable() {
                    // With no stored sensor the latch is released without any server sync.
                    latch.countDown();
                }
            });

            latch.await();
        }catch (Exception e){
            e.printStackTrace();
            if(e instanceof InterruptedException){
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public CommandTemplate provideTemplate(SensorConnection connection, CommandInput input){
        SensorDevice device = input.getSensorDevice();
        // An empty name and a period of 0 apply when there is no parameter bundle, or when it
        // lacks the "name" or "period" key.
        String name = "";
        int period = 0;
        Bundle parameter = input.getParameter();
        if(parameter != null) {
            name = parameter.getString("name", "");
            period = parameter.getInt("period",0);
        }
        // Unlike UpdateSensorCommand, this method does not null-check connection or input before
        // use.
        return new CommandTemplate(this, connection,
                InterrogatorFactory.provideWritePropertyInterrogators(name, period).iterator(),
                provideCommandResult(
                        getCommandId(),
                        device
                )
        );
    }
}
