/*
 * Nutrient minimum values whose step grows with their size, 38 entries in all.
 */
package com.dortario.airqualityapp.generalhome.infosettings.view.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NutrientMinimumAdapter extends NutrientAdapter {

    public NutrientMinimumAdapter(Context context) {
        super(context);
    }

    @Override
    protected List<Integer> provideList() {
        List<Integer> list = new ArrayList<>();
        // Steps are 10 below 100, 100 below 1000, then 500, giving 0..90, 100..900 and
        // 1000..10000. After 10000 the next step reaches 10500 and the loop ends.
        for (int i = 0; i <= 10000; ) {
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
