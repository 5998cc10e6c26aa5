/*
 * Value list for the lux minimum spinner: the whole numbers 0 to 98 inclusive, 99 entries, built
 * anew on each provideList call.
 */
package com.dortario.airqualityapp.generalhome.infosettings.view.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LuxMinimumAdapter extends LuxAdapter {

    LuxMinimumAdapter(Context context) {
        super(context);
    }

    @Override
    protected List<Integer> provideList() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i <= 98; i += 1) {
            list.add(i);
        }
        return list;
    }
}
