/*
 * News type for THI_SEVERE, keeping the default red icon, red color and VERY_HIGH severity.
 */
package com.dortario.airqualityapp.generalhome.data.news;

import com.dortario.airqualityapp.generalhome.R;

public class NewsThiSevere extends NewsType {

    @Override
    public int getId() {
        return THI_SEVERE;
    }

    @Override
    public int getMessageRes() {
        return R.string.news_thi_severe;
    }
}
