package com.dortario.airqualityapp.generalhome.weather.data.airqualityindex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The part of the WAQI feed response the app reads: {"status":…,"data":{"aqi":N,…}}.
 */
public class Pollution {

    @Expose
    @SerializedName("data")
    private Data data;

    /**
     * Used by Gson.
     */
    public Pollution() {
    }

    public Pollution(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }
}
