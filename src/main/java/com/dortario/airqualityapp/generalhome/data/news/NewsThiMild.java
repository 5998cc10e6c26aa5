/*
 * News type for THI_MILD, still shown with the default red look and VERY_HIGH severity.
 */
package com.dortario.airqualityapp.generalhome.data.news;

import com.dortario.airqualityapp.generalhome.R;

public class NewsThiMild extends NewsType {

    @Override
    public int getId() {
        return THI_MILD;
    }

    @Override
    public int getMessageRes() {
        return R.string.news_thi_mild;
    }
}
