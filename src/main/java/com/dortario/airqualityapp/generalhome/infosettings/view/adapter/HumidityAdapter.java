/*
 * Humidity base adapter that labels each value through Humidity with the whole-number pattern "#",
 * leaving the value list to subclasses.
 */
package com.dortario.airqualityapp.generalhome.infosettings.view.adapter;

import android.content.Context;

import com.dortario.airqualityapp.generalhome.data.climate.Humidity;

import java.text.DecimalFormat;

public abstract class HumidityAdapter extends CustomSpinnerAdapter {

    HumidityAdapter(Context context) {
        super(context);
    }

    @Override
    public String getFormattedData(Integer item) {
        // Zero gets the literal label "0%" without going through Humidity.
        if (item == 0) {
            return "0%";
        } else {
            return new Humidity(item).getFormattedValue(new DecimalFormat("#"));
        }
    }
}
