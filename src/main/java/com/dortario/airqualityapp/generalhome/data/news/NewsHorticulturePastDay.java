/*
 * News type for the HORTICULTURE_PAST_DAY id, shown with the show_past_due_date string and the
 * default red alert look.
 */
package com.dortario.airqualityapp.generalhome.data.news;

import com.dortario.airqualityapp.generalhome.R;

public class NewsHorticulturePastDay extends NewsType {

    @Override
    public int getId() {
        return HORTICULTURE_PAST_DAY;
    }

    @Override
    public int getMessageRes() {
        return R.string.show_past_due_date;
    }
}
