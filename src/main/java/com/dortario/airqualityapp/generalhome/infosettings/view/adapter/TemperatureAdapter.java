/*
 * Temperature base adapter whose labels are drawn through Temperature in a unit that can be
 * switched at run time; subclasses supply the values.
 */
package com.dortario.airqualityapp.generalhome.infosettings.view.adapter;

import android.content.Context;

import com.dortario.airqualityapp.generalhome.data.climate.Temperature;

import java.text.DecimalFormat;

public abstract class TemperatureAdapter extends CustomSpinnerAdapter {

    private DecimalFormat mFormat = new DecimalFormat("#");

    /**
     * Labels start in Celsius until changeTemperatureUnit is called.
     */
    private Temperature.Unit mUnit = Temperature.Unit.CELSIUS;

    TemperatureAdapter(Context context) {
        super(context);
    }

    @Override
    public String getFormattedData(Integer item) {
        return new Temperature(item).getFormattedValue(mUnit, mFormat);
    }

    /**
     * Only the labels change, not the stored values; notifyDataSetChanged makes the spinner redraw
     * them in the new unit.
     */
    public void changeTemperatureUnit(Temperature.Unit unit) {
        mUnit = unit;
        notifyDataSetChanged();
    }

}
