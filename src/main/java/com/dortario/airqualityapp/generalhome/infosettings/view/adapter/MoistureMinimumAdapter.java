/*
 * Moisture minimum values run from 0 to 68 inclusive, 69 entries, so the top value sits two below
 * the maximum list's top of 70.
 */
package com.dortario.airqualityapp.generalhome.infosettings.view.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MoistureMinimumAdapter extends MoistureAdapter {

    public MoistureMinimumAdapter(Context context) {
        super(context);
    }

    @Override
    protected List<Integer> provideList() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i <= 68; i += 1) {
            list.add(i);
        }
        return list;
    }
}
