/*
 * News type for HORTICULTURE_PAST_DAYS, using the show_past_due_dates string and the default red
 * icon, color and severity.
 */
package com.dortario.airqualityapp.generalhome.data.news;

import com.dortario.airqualityapp.generalhome.R;

public class NewsHorticulturePastDays extends NewsType {

    @Override
    public int getId() {
        return HORTICULTURE_PAST_DAYS;
    }

    @Override
    public int getMessageRes() {
        return R.string.show_past_due_dates;
    }
}
