/*
 * Position of a place from the weather response; Gson maps the JSON keys lon and lat onto the two
 * doubles, and nothing changes them after construction.
 */
package com.dortario.airqualityapp.generalhome.weather.data.openweather;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Coord {

    @Expose
    @SerializedName("lon")
    private double lon;

    @Expose
    @SerializedName("lat")
    private double lat;

    /**
     * Longitude comes before latitude.
     */
    public Coord(double lon, double lat) {
        this.lon = lon;
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }
}
