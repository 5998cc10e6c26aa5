/*
 * Contract for loading growing profiles, all at once or by plant id. Both reads report through
 * OnLoadGrowingProfiles, which delivers a list even for one plant, or signals failure.
 */
package com.dortario.airqualityapp.generalhome.data.source;

import com.dortario.airqualityapp.generalhome.data.horticulture.GrowingProfilesData;

import java.util.List;

public interface GrowingProfilesDataSource {
    interface OnLoadGrowingProfiles {
        void onLoadSuccess(List<GrowingProfilesData> growingProfilesData);

        void onLoadFailed();
    }

    void getGrowingProfiles(OnLoadGrowingProfiles callback);

    void getGrowingProfile(int plantId, OnLoadGrowingProfiles callback);
}
