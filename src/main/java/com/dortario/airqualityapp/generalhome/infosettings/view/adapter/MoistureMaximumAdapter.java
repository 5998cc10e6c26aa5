/*
 * Moisture maximum values run from 2 to 70 inclusive, 69 entries. This is the minimum list shifted
 * up by two, the same two-position gap CustomSpinner keeps between partners.
 */
package com.dortario.airqualityapp.generalhome.infosettings.view.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MoistureMaximumAdapter extends MoistureAdapter {

    public MoistureMaximumAdapter(Context context) {
        super(context);
    }

    @Override
    protected List<Integer> provideList() {
        List<Integer> list = new ArrayList<>();
        for (int i = 2; i <= 70; i += 1) {
            list.add(i);
        }

        return list;
    }
}
