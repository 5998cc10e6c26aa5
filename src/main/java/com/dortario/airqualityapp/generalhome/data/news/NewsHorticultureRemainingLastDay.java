/*
 * News type for HORTICULTURE_REMAINING_LAST_DAY, shown with the show_last_day string and the
 * default red icon, color and severity.
 */
package com.dortario.airqualityapp.generalhome.data.news;

import com.dortario.airqualityapp.generalhome.R;

public class NewsHorticultureRemainingLastDay extends NewsType {

    @Override
    public int getId() {
        return HORTICULTURE_REMAINING_LAST_DAY;
    }

    @Override
    public int getMessageRes() {
        return R.string.show_last_day;
    }
}
