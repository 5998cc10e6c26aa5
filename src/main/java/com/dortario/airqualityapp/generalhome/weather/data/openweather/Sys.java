/*
 * Carries only the country of the sys block of the weather response, set by Gson or the
 * constructor and read through getCountry.
 */
package com.dortario.airqualityapp.generalhome.weather.data.openweather;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Sys {

    /**
     * Two-letter country code.
     */
    @Expose
    @SerializedName("country")
    private String country;

    public Sys(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }
}
