/*
 * Lux base adapter: each value is labelled through LUX with the whole-number pattern "#", and
 * subclasses supply the values.
 */
package com.dortario.airqualityapp.generalhome.infosettings.view.adapter;

import android.content.Context;

import com.dortario.airqualityapp.generalhome.data.climate.LUX;

import java.text.DecimalFormat;

public abstract class LuxAdapter extends CustomSpinnerAdapter {

    LuxAdapter(Context context) {
        super(context);
    }

    @Override
    public String getFormattedData(Integer item) {
        return new LUX(item).getFormattedValue(new DecimalFormat("#"));
    }

}
