/*
 * Temperature minimum values run from -25 to 43 inclusive, 69 entries. They are plain integers,
 * and only their labels follow the adapter's unit.
 */
package com.dortario.airqualityapp.generalhome.infosettings.view.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TemperatureMinimumAdapter extends TemperatureAdapter {

    public TemperatureMinimumAdapter(Context context) {
        super(context);
    }

    @Override
    protected List<Integer> provideList() {
        List<Integer> list = new ArrayList<>();
        for (int i = -25; i <= 43; i += 1) {
            list.add(i);
        }
        return list;
    }
}
