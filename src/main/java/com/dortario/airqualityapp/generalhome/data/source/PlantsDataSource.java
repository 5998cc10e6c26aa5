/*
 * Contract for reading the plant list and updating one PlantsData record; each operation reports
 * through its own callback with a success method and a failure method.
 */
package com.dortario.airqualityapp.generalhome.data.source;

import com.dortario.airqualityapp.generalhome.data.horticulture.PlantsData;

import java.util.List;

public interface PlantsDataSource {

    interface OnPlantsLoadedCallback {
        void onPlantsSuccessLoad(List<PlantsData> plantsDataLst);

        void onPlantsFailedLoad();
    }

    interface OnPlantsUpdate {
        void onPlantsUpdateSuccess();

        void onPlantsUpdateFail();
    }

    void updatePlants(PlantsData plantsData, OnPlantsUpdate callback);

    void getPlants(OnPlantsLoadedCallback callback);

}
