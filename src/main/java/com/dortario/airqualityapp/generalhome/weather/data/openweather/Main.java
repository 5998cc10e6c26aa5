/*
 * The temp and humidity block of the weather response, filled by Gson from those JSON keys as
 * floats, with getters and no setters.
 */
package com.dortario.airqualityapp.generalhome.weather.data.openweather;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Main {

    /**
     * In Kelvin, as the API sends it without a units parameter.
     */
    @Expose
    @SerializedName("temp")
    private float temp;

    /**
     * Stored and returned as received; this class converts neither value.
     */
    @Expose
    @SerializedName("humidity")
    private float humidity;

    public Main(float temp, float humidity) {
        this.temp = temp;
        this.humidity = humidity;
    }

    public float getTemp() {
        return temp;
    }

    public float getHumidity() {
        return humidity;
    }
}
