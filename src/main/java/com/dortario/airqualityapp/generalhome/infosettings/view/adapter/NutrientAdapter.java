/*
 * Nutrient base adapter: each value is labelled through Nutrient with the whole-number pattern
 * "#", and subclasses supply the values.
 */
package com.dortario.airqualityapp.generalhome.infosettings.view.adapter;

import android.content.Context;

import com.dortario.airqualityapp.generalhome.data.climate.Nutrient;

import java.text.DecimalFormat;

public abstract class NutrientAdapter extends CustomSpinnerAdapter {

    NutrientAdapter(Context context) {
        super(context);
    }

    @Override
    public String getFormattedData(Integer item) {
        return new Nutrient(item).getFormattedValue(new DecimalFormat("#"));
    }
}
