/*
 * Temperature maximum values run from -23 to 45 inclusive, 69 entries, each two above the matching
 * entry of the minimum list (-25 to 43).
 */
package com.dortario.airqualityapp.generalhome.infosettings.view.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TemperatureMaximumAdapter extends TemperatureAdapter {

    public TemperatureMaximumAdapter(Context context) {
        super(context);
    }

    @Override
    protected List<Integer> provideList() {
        List<Integer> list = new ArrayList<>();
        for (int i = -23; i <= 45; i += 1) {
            list.add(i);
        }
        return list;
    }
}
