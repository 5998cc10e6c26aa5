/*
 * Gson fills this float from the JSON key "3h", mapped by SerializedName since Java names cannot
 * start with a digit.
 */
package com.dortario.airqualityapp.generalhome.weather.data.openweather;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Rain {

    @Expose
    @SerializedName("3h")
    private float _3h;

    public float get3h() {
        return _3h;
    }

    public void set3h(float _3h) {
        this._3h = _3h;
    }
}
