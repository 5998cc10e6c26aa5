/*
 * Checks one sensor-and-plant pairing at a time to see whether the sensor should move to a new
 * growing stage. When it should, it builds a SensorEdit carrying that stage's temperature and
 * humidity thresholds and its stage order. These edits pile up in processedSensors across calls
 * until clear() runs, so a caller checks every sensor, reads the list, and then clears it. The
 * stage time stamps are walked in order: stages whose time has passed are skipped, and the walk
 * stops at the first stage still ahead.
 */
package com.dortario.airqualityapp.generalhome.horticulture;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.horticulture.GrowingProfilesData;
import com.dortario.airqualityapp.generalhome.infosettings.model.SensorEdit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class HorticultureSensorChecker {

    //Singleton
    public static HorticultureSensorChecker mInstance;

    private List<CommandResult> processedSensors = new ArrayList<>();

    public static HorticultureSensorChecker getInstance() {
        if (mInstance == null) {
            mInstance = new HorticultureSensorChecker();
        }
        return mInstance;
    }

    /**
     * Example with three time stamps where only the first has passed: index 0 is skipped, index 1
     * is not yet due, so its stage is compared with the sensor's current stage, an update is
     * queued if the current stage is lower, and the loop stops.
     */
    public void performLatchedSensorChecking(SensorGrowingProfile mSensor) {
        Preconditions.checkNotNull(mSensor);
        Logger.d("Horticulture", "[" + mSensor.getSensorData().getName() + "]-[" + mSensor.getPlantName() + "]-[" +
                printDateTime(mSensor.getSensorData().getStartDate() * 1000L) + "]");

        List<Long> timeStampList = mSensor.getTimeStamps();
        // The latch starts at the number of time stamps. Each skipped index counts it down once,
        // and every break drains the rest, so the await at the end never waits on another thread.
        // With no time stamps the count is zero.
        CountDownLatch latchCheck = new CountDownLatch(mSensor.getTimeStamps().size());

        for (int i = 0; i < timeStampList.size(); i++) {

            if (mSensor.isCurrentSensorReachedLastStage()) {
                Logger.d("Horticulture", "Current sensor already reached the last stage.");
                releaseLatch(latchCheck);
                break;
            }

            if (mSensor.isNowGreaterThanOrEqualTheProfileTime(i)) {
                // A passed time stamp queues an update only when it belongs to the last stage;
                // earlier passed stages are skipped.
                if (mSensor.hasReachedLastStage(i)) {
                    Logger.d("Horticulture", "Reached last profile stage checking... sensor horticulture done");
                    addForUpdate(mSensor, mSensor.getGrowingProfileData().get(i));
                }
                //release the preventing stuck in mutex state.
                latchCheck.countDown();
                continue;

            } else if (mSensor.isCurrentStageLessThanCurrentStageProfile(i)) {
                //check if the currentStage is less than the currentStageProfile? true
                addForUpdate(mSensor, mSensor.getGrowingProfileData().get(i));

            } else {
                Logger.d("Horticulture", "SENSOR: " + mSensor.getSensorData().getName() +
                        " is already in [" + mSensor.getGrowingProfileData().get(mSensor.getSensorData().getCurrentStageOrder() - 1).getStage() + "] stage.");

            }
            releaseLatch(latchCheck);
            break;
        }

        try {
            latchCheck.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    private void addForUpdate(SensorGrowingProfile sensor, GrowingProfilesData stage) {
        SensorEdit sensorForUpdate = new SensorEdit(sensor.getSensorData());
        Threshold temperatureThreshold = new Threshold(sensor.getSensorData().getTemperatureThreshold());
        Threshold humidityThreshold = new Threshold(sensor.getSensorData().getHumidityThreshold());

        Logger.d("Horticulture", "Update sensor with [" + stage.getStage() + "] stage.");

        // Both bounds equal to -1 disables the threshold. If only one bound is -1, that -1 is
        // stored as the bound.
        if (stage.getMinimumTemperature() == -1 && stage.getMaximumTemperature() == -1) {
            temperatureThreshold.setEnabled(false);

        } else {
            temperatureThreshold.setMin(stage.getMinimumTemperature());
            temperatureThreshold.setMax(stage.getMaximumTemperature());
        }
        if (stage.getMinimumHumidity() == -1 && stage.getMaximumHumidity() == -1) {
            humidityThreshold.setEnabled(false);
        } else {
            humidityThreshold.setMin(stage.getMinimumHumidity());
            humidityThreshold.setMax(stage.getMaximumHumidity());
        }

        sensorForUpdate.setTemperatureThreshold(temperatureThreshold);
        sensorForUpdate.setHumidityThreshold(humidityThreshold);
        sensorForUpdate.setCurrentStageOrder(stage.getStageOrder());

        // Each call adds to the list; nothing here removes duplicates for the same sensor.
        processedSensors.add(sensorForUpdate);
        Logger.d("Horticulture", "update sensor size: " + String.valueOf(processedSensors.size()));
    }

    public List<CommandResult> getProcessedSensors() {
        // This is the live list, which clear() empties, so a caller that keeps it must copy it
        // first.
        return processedSensors;
    }

    //clear the list for new batch update if necessary ...
    public void clear() {
        processedSensors.clear();
    }

    private String printDateTime(long startDate) {
        return DateTimeFormat.forPattern("MMMM d, y : hh:mm a").print(new DateTime(startDate));
    }

    private void releaseLatch(CountDownLatch latchCheck) {
        // Counts the latch down to zero whatever count it has left.
        while (latchCheck.getCount() != 0) {
            latchCheck.countDown();
        }
    }
}
