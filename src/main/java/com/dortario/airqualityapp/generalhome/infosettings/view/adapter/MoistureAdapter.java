/*
 * Moisture base adapter: each value is labelled through Moisture with the whole-number pattern
 * "#", and subclasses supply the values.
 */
package com.dortario.airqualityapp.generalhome.infosettings.view.adapter;

import android.content.Context;

import com.dortario.airqualityapp.generalhome.data.climate.Moisture;

import java.text.DecimalFormat;

public abstract class MoistureAdapter extends CustomSpinnerAdapter {

    MoistureAdapter(Context context) {
        super(context);
    }

    @Override
    public String getFormattedData(Integer item) {
        return new Moisture(item).getFormattedValue(new DecimalFormat("#"));
    }
}
