/*
 * News type for THI_MODERATE, keeping the default red icon, red color and VERY_HIGH severity.
 */
package com.dortario.airqualityapp.generalhome.data.news;

import com.dortario.airqualityapp.generalhome.R;

public class NewsThiModerate extends NewsType {

    @Override
    public int getId() {
        return THI_MODERATE;
    }

    @Override
    public int getMessageRes() {
        return R.string.news_thi_moderate;
    }
}
