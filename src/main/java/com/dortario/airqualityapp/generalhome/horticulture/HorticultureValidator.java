/*
 * Runs one horticulture check pass. On a new thread it reloads the enabled sensors; if there are
 * any, it starts an AsyncTask that pairs sensors with their profiles and runs the checker on each
 * pairing. Any updates that were queued are then sent as one batch through the manager's executor.
 * The reload has to come before the pairing, because generateSensorGrowingProfileList reads the
 * sensor list that the reload fills. One instance is kept, and getInstance ignores its arguments
 * on any later call.
 */
package com.dortario.airqualityapp.generalhome.horticulture;

import android.os.AsyncTask;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.executor.GlobalExecutor;

import java.util.ArrayList;
import java.util.List;

public class HorticultureValidator {

    //Singleton
    private static HorticultureValidator mInstance;

    private HorticultureManager mHorticultureManager;
    private HorticultureSensorChecker mHorticultureSensorChecker;
    private GlobalExecutor mExecutor;


    public static HorticultureValidator getInstance(HorticultureManager entity, HorticultureSensorChecker checker, GlobalExecutor mExecutor) {
        if (mInstance == null) {
            mInstance = new HorticultureValidator(entity, checker, mExecutor);
        }
        return mInstance;
    }

    private HorticultureValidator(HorticultureManager manager, HorticultureSensorChecker checker, GlobalExecutor executor) {
        mHorticultureManager = Preconditions.checkNotNull(manager);
        mHorticultureSensorChecker = Preconditions.checkNotNull(checker);
        mExecutor = Preconditions.checkNotNull(executor);
        AirComfortApplication.logDiffSinceStart("HorticultureValidator");
    }

    /**
     * isNoSensorActive blocks on a latch until the repository answers, so it runs on its own
     * thread, not the caller's.
     */
    public void validateSensors() {
        //use this as a background thread control
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mHorticultureManager.isNoSensorActive()) {
                    Logger.d("Horticulture", "No Horticulture enabled sensors.");
                    return;
                }
                new HorticultureValidatorAsyncTask(HorticultureValidator.this).execute();
            }
        });
        thread.start();
    }

    /**
     * Check all sensors, submit a copy of the queued edits, then clear, so the next pass starts
     * with an empty list.
     */
    private void start() {
        List<SensorGrowingProfile> sensorGrowingProfileList = mHorticultureManager.generateSensorGrowingProfileList();

        for (int i = 0; i < sensorGrowingProfileList.size(); i++) {
            mHorticultureSensorChecker.performLatchedSensorChecking(sensorGrowingProfileList.get(i));
        }

        if (!mHorticultureSensorChecker.getProcessedSensors().isEmpty()) {
            executeBatchUpdates();
        } else {
            Logger.d("Horticulture", "Validator on sensor check finish but is empty.");
        }
        // The checker is cleared even when nothing was queued.
        mHorticultureSensorChecker.clear();
    }

    private void executeBatchUpdates() {
        // copy, since the checker list is cleared before the executor runs the update
        mHorticultureManager.updateHorticultureSensor(new ArrayList<>(mHorticultureSensorChecker.getProcessedSensors()), mExecutor);
    }


    /**
     * A raw AsyncTask whose only job is to run start() in the background.
     */
    private static class HorticultureValidatorAsyncTask extends AsyncTask {

        private final HorticultureValidator validator;

        HorticultureValidatorAsyncTask(HorticultureValidator validator) {
            this.validator = validator;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            validator.start();
            return null;
        }
    }
}
