/*
 * Top-level JSON wrapper that Gson fills with the list found under the plants key.
 */
package com.dortario.airqualityapp.generalhome.data.horticulture;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class HorticultureData {

    @SerializedName("plants")
    private List<PlantsData> plants = null;

    public List<PlantsData> getPlants() {
        // Returns a new empty list when the plants key was absent.
        return plants == null ? new ArrayList<PlantsData>() : plants;
    }
}
