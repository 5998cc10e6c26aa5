package com.dortario.airqualityapp.generalhome.weather.data.openweather;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The parts of the OpenWeatherMap current weather response the app reads. dt is in epoch seconds.
 */
public class OutsideWeather {

    @Expose
    @SerializedName("coord")
    private Coord coord;

    @Expose
    @SerializedName("main")
    private Main main;

    @Expose
    @SerializedName("sys")
    private Sys sys;

    @Expose
    @SerializedName("dt")
    private long dt;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Used by Gson.
     */
    public OutsideWeather() {
    }

    public OutsideWeather(Coord coord, Main main, Sys sys, long dt, String name) {
        this.coord = coord;
        this.main = main;
        this.sys = sys;
        this.dt = dt;
        this.name = name;
    }

    /**
     * A place only: main stays null and dt 0.
     */
    public OutsideWeather(Coord coord, Sys sys, String name) {
        this.coord = coord;
        this.sys = sys;
        this.name = name;
    }

    public Coord getCoord() {
        return coord;
    }

    public Main getMain() {
        return main;
    }

    public Sys getSys() {
        return sys;
    }

    public long getDt() {
        return dt;
    }

    public String getName() {
        return name;
    }
}
