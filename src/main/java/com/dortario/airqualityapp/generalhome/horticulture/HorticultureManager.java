/*
 * Loads plants and growing profiles once in the background, then pairs horticulture sensors with
 * their plant's growing profiles. The constructor starts an AsyncTask that loads plants, then
 * profiles, and then groups the profiles by plant id. Each asynchronous repository call is made
 * blocking by a CountDownLatch. generateSensorGrowingProfileList reads mHorticultureSensorList,
 * which only reloadEnabledSensors fills, so isNoSensorActive must run before it. Sensor threshold
 * updates go to a caller-supplied executor. One instance is kept, and getInstance ignores the
 * repositories passed on any later call.
 */
package com.dortario.airqualityapp.generalhome.horticulture;

import android.os.AsyncTask;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.data.horticulture.GrowingProfilesData;
import com.dortario.airqualityapp.generalhome.data.horticulture.PlantsData;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.GrowingProfilesDataSource;
import com.dortario.airqualityapp.generalhome.data.source.GrowingProfilesRepository;
import com.dortario.airqualityapp.generalhome.data.source.PlantsDataRepository;
import com.dortario.airqualityapp.generalhome.data.source.PlantsDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.executor.GlobalExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class HorticultureManager {

    public static final int FIRST_STAGE = 1;

    private static HorticultureManager mInstance;

    private SensorRepository mSensorRepository;
    private PlantsDataRepository mPlantsDataRepository;
    private GrowingProfilesRepository mGrowingProfilesRepository;

    //sensor list with plants with marks for horticulture...
    private List<SensorData> mHorticultureSensorList = new ArrayList<>();
    /**
     * The load callback replaces this list; if loading fails it stays empty.
     */
    private List<PlantsData> mPlantList = new ArrayList<>();
    private List<GrowingProfilesData> mGrowingProfileList = new ArrayList<>();
    /**
     * Keyed by plant id. Every loaded plant gets an entry, which may be an empty list.
     */
    private Map<Integer, List<GrowingProfilesData>> growingProfileMap = new ConcurrentHashMap<>();

    private HorticultureManager(SensorRepository sensorRepo,
                                PlantsDataRepository plantsDataRepo,
                                GrowingProfilesRepository growingProfileRepo) {

        mSensorRepository = Preconditions.checkNotNull(sensorRepo);
        mPlantsDataRepository = Preconditions.checkNotNull(plantsDataRepo);
        mGrowingProfilesRepository = Preconditions.checkNotNull(growingProfileRepo);
        // Loading runs in the background, so getPlants and getGrowingProfiles can return empty
        // lists until it finishes.
        new HorticultureLoaderAsyncTask(this).execute();

        AirComfortApplication.logDiffSinceStart("HorticultureManager");

    }

    public static HorticultureManager getInstance(SensorRepository sensorRepo,
                                                  PlantsDataRepository plantsDataRepo,
                                                  GrowingProfilesRepository growingProfileRepo) {

        if (mInstance == null) {
            mInstance = new HorticultureManager(sensorRepo, plantsDataRepo, growingProfileRepo);
        }

        return mInstance;
    }

    /**
     * The order matters, because the map is built from both lists and needs them filled first.
     */
    private void load() {
        loadPlants();
        loadGrowingProfiles();
        generateGrowingProfileMap();
    }

    private void loadPlants() {
        // The latch blocks the background thread until either callback fires. A failure leaves
        // mPlantList as it was.
        final CountDownLatch latch = new CountDownLatch(1);
        mPlantsDataRepository.getPlants(new PlantsDataSource.OnPlantsLoadedCallback() {
            @Override
            public void onPlantsSuccessLoad(List<PlantsData> plants) {
                mPlantList = plants;
                latch.countDown();
            }

            @Override
            public void onPlantsFailedLoad() {
                Logger.d("Horticulture", "load plants FAILED!");
                latch.countDown();
            }
        });
        setLatchAwait(latch);
    }

    private void loadGrowingProfiles() {
        // The same pattern as loadPlants: wait for either callback, and keep the old list on
        // failure.
        final CountDownLatch latch = new CountDownLatch(1);
        mGrowingProfilesRepository.getGrowingProfiles(new GrowingProfilesDataSource.OnLoadGrowingProfiles() {
            @Override
            public void onLoadSuccess(List<GrowingProfilesData> growingProfiles) {
                mGrowingProfileList = growingProfiles;
                latch.countDown();
            }

            @Override
            public void onLoadFailed() {
                Logger.d("Horticulture", "load growing profiles FAILED!");
                latch.countDown();
            }
        });
        setLatchAwait(latch);
    }

    private void generateGrowingProfileMap() {
        // The latch is counted down once per plant inside this same loop, so await returns as soon
        // as the loop ends.
        final CountDownLatch latch = new CountDownLatch(mPlantList.size());
        for (PlantsData plant : mPlantList) {
            List<GrowingProfilesData> profile = new ArrayList<>();

            for (GrowingProfilesData growingProfileData : mGrowingProfileList) {
                if (growingProfileData.getPlantId() == plant.getId()) {
                    profile.add(growingProfileData);
                }
            }
            growingProfileMap.put(plant.getId(), profile);
            latch.countDown();
        }
        setLatchAwait(latch);
    }

    /**
     * For each sensor, the first plant with the sensor's plant id is used, together with that
     * plant's map entry. Sensors with no matching plant or no entry are left out. Example: a
     * sensor with plant id 3 and plants [1, 3] gives one pairing with plant 3's profiles.
     */
    public List<SensorGrowingProfile> generateSensorGrowingProfileList() {
        List<SensorGrowingProfile> sensorsGrowingProfile = new ArrayList<>();

        // The list is empty until reloadEnabledSensors has run.
        if (mHorticultureSensorList.isEmpty())
            return sensorsGrowingProfile;

        final CountDownLatch latch = new CountDownLatch(mHorticultureSensorList.size());
        for (SensorData sensor : mHorticultureSensorList) {
            for (PlantsData plant : mPlantList) {
                if (plant.getId() == sensor.getPlantId()) {
                    List<GrowingProfilesData> profiles = growingProfileMap.get(sensor.getPlantId());
                    if (profiles != null) {
                        sensorsGrowingProfile.add(new SensorGrowingProfile(plant, sensor, profiles));
                    }
                    break;
                }
            }
            latch.countDown();
        }

        setLatchAwait(latch);

        return sensorsGrowingProfile;
    }

    public void updateHorticultureSensor(final List<CommandResult> sensorsForUpdate, GlobalExecutor mExecutor) {
        // The update runs on the executor and the caller does not wait. Both callbacks ignore the
        // outcome, and the returned string is only the task's result value.
        mExecutor.submit(new Callable<String>() {
            @Override
            public String call() {
                mSensorRepository.updateHorticultureSensor(sensorsForUpdate, new SensorDataSource.OnFinishUpdateCallback() {
                            @Override
                            public void onSuccessUpdate() {

                            }

                            @Override
                            public void onFailedUpdate() {

                            }
                        }
                );
                return "sensor batch update done ...";
            }
        });
    }

    /**
     * Blocks until the repository answers and returns the field itself, not a copy.
     */
    private List<SensorData> reloadEnabledSensors() {
        final CountDownLatch latch = new CountDownLatch(1);

        mSensorRepository.getHorticultureSensors(new SensorDataSource.LoadSensorsCallback() {
            @Override
            public void onSensorsLoaded(List<SensorData> sensors) {
                mHorticultureSensorList = sensors;
                latch.countDown();
            }

            @Override
            public void onDataNotAvailable() {
                // No data empties the current list in place instead of replacing it.
                mHorticultureSensorList.clear();
                latch.countDown();
            }
        });
        setLatchAwait(latch);
        return mHorticultureSensorList;
    }



    public boolean isNoSensorActive() {
        return reloadEnabledSensors().isEmpty();
    }

    public List<PlantsData> getPlants() {
        // Copies are returned, so callers cannot change the manager's lists.
        return new ArrayList<>(mPlantList);
    }

    public List<GrowingProfilesData> getGrowingProfiles() {
        return new ArrayList<>(mGrowingProfileList);
    }

    /**
     * On interruption the stack trace is printed and the caller carries on with whatever the lists
     * hold at that point.
     */
    private void setLatchAwait(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static class HorticultureLoaderAsyncTask extends AsyncTask<Void, Void, Void> {

        private HorticultureManager manager;

        HorticultureLoaderAsyncTask(HorticultureManager manager) {
            this.manager = manager;
        }

        @Override
        protected Void doInBackground(Void[] objects) {
            // Runs the whole blocking load sequence off the calling thread.
            manager.load();
            return null;
        }
    }
}
