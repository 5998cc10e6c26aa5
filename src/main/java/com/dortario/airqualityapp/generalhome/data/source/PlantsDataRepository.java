/*
 * Loads and updates plant data by forwarding each call, with its callback, to another
 * PlantsDataSource held by one shared instance.
 */
package com.dortario.airqualityapp.generalhome.data.source;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.data.horticulture.PlantsData;

public class PlantsDataRepository implements PlantsDataSource {
    /**
     * Typed as the interface, so any PlantsDataSource can be wrapped; it is set once in the
     * constructor.
     */
    private PlantsDataSource mLocalDataSource;

    private static PlantsDataRepository mInstance = null;

    private PlantsDataRepository(PlantsDataSource localPlants) {
        mLocalDataSource = Preconditions.checkNotNull(localPlants);
        AirComfortApplication.logDiffSinceStart("PlantsDataRepository");
    }

    /**
     * Keeps the first call's source. Later arguments are ignored, and a null first source throws
     * NullPointerException.
     */
    public static PlantsDataRepository getInstance(PlantsDataSource localPlants) {
        if (mInstance == null) {
            mInstance = new PlantsDataRepository(localPlants);
        }
        return mInstance;
    }

    @Override
    public void updatePlants(PlantsData plantsData, OnPlantsUpdate callback) {
        mLocalDataSource.updatePlants(plantsData, callback);
    }

    @Override
    public void getPlants(OnPlantsLoadedCallback callback) {
        mLocalDataSource.getPlants(callback);
    }

}
