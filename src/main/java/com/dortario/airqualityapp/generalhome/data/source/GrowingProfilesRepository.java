/*
 * Reads growing profiles by forwarding both calls, with the caller's callback, to a
 * GrowingProfilesLocalDataSource held by one shared instance.
 */
package com.dortario.airqualityapp.generalhome.data.source;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.data.source.local.horticulture.GrowingProfiles.GrowingProfilesLocalDataSource;

public class GrowingProfilesRepository implements GrowingProfilesDataSource {
    private GrowingProfilesLocalDataSource mLocalDataSource;

    private static GrowingProfilesRepository mInstance = null;

    private GrowingProfilesRepository(GrowingProfilesLocalDataSource localPlants) {
        mLocalDataSource = Preconditions.checkNotNull(localPlants);
        AirComfortApplication.logDiffSinceStart("GrowingProfilesRepository");
    }

    /**
     * Built on first use. The source given then is kept and later arguments are ignored, and a
     * null source on that call throws NullPointerException.
     */
    public static GrowingProfilesRepository getInstance(GrowingProfilesLocalDataSource localPlants) {
        if (mInstance == null) {
            mInstance = new GrowingProfilesRepository(localPlants);
        }
        return mInstance;
    }

    @Override
    public void getGrowingProfiles(OnLoadGrowingProfiles callback) {
        mLocalDataSource.getGrowingProfiles(callback);
    }

    @Override
    public void getGrowingProfile(int plantId, OnLoadGrowingProfiles callback) {
        // The plant id is passed on unchecked; what an unknown id yields is decided by the local
        // source.
        mLocalDataSource.getGrowingProfile(plantId, callback);
    }

}
