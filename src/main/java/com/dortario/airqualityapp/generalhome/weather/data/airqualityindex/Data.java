/*
 * Holds the one value the app takes from the "data" object, the index as an int, filled by Gson.
 */
package com.dortario.airqualityapp.generalhome.weather.data.airqualityindex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @Expose
    @SerializedName("aqi")
    private int aqi;

    public Data(int aqi) {
        this.aqi = aqi;
    }

    public int getAqi() {
        return aqi;
    }
}
