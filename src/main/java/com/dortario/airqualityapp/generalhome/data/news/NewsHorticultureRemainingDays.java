/*
 * News type for HORTICULTURE_REMAINING_DAYS, shown with the show_remaining_days string and the
 * default red alert look.
 */
package com.dortario.airqualityapp.generalhome.data.news;

import com.dortario.airqualityapp.generalhome.R;

public class NewsHorticultureRemainingDays extends NewsType {

    @Override
    public int getId() {
        return HORTICULTURE_REMAINING_DAYS;
    }

    @Override
    public int getMessageRes() {
        return R.string.show_remaining_days;
    }
}
