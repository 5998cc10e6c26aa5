/*
 * News type for HORTICULTURE_REMAINING_ONE_DAY, shown with the show_remaining_day string and the
 * default red icon, color and severity.
 */
package com.dortario.airqualityapp.generalhome.data.news;

import com.dortario.airqualityapp.generalhome.R;

public class NewsHorticultureRemainingOneDay extends NewsType {

    @Override
    public int getId() {
        return HORTICULTURE_REMAINING_ONE_DAY;
    }

    @Override
    public int getMessageRes() {
        return R.string.show_remaining_day;
    }
}
