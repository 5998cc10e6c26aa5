package com.dortario.airqualityapp.generalhome.infosettings.view.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class HumidityMaximumAdapter extends HumidityAdapter {

    public HumidityMaximumAdapter(Context context) {
        super(context);
    }

    @Override
    protected List<Integer> provideList() {
        List<Integer> list = new ArrayList<>();
        // 2 to 100, 99 items. This is the minimum range shifted up by two, the gap the paired
        // spinners keep.
        for (int i = 2; i <= 100; i += 1) {
            list.add(i);
        }
        return list;
    }
}
