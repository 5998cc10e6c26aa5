package com.dortario.airqualityapp.generalhome.infosettings.view.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NutrientMaximumAdapter extends NutrientAdapter {

    public NutrientMaximumAdapter(Context context) {
        super(context);
    }

    @Override
    protected List<Integer> provideList() {
        List<Integer> list = new ArrayList<>();
        // The minimum list's steps shifted up by two positions: 20 to 90, 100 to 900, then steps
        // of 500 from 1000 to 11000. That gives 8 + 9 + 21 = 38 items and includes 10000.
        for (int i = 20; i <= 11000; ) {
            list.add(i);
            if (i < 100) {
                i += 10;
            } else if (i < 1000) {
                i += 100;
            } else {
                i += 500;
            }
        }

        return list;
    }
}
