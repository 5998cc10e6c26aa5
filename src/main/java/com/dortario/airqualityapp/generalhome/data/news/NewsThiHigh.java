/*
 * Maps THI_VERY_SEVERE to the news_thi_high message, keeping the red defaults from NewsType and
 * VERY_HIGH severity.
 */
package com.dortario.airqualityapp.generalhome.data.news;

import com.dortario.airqualityapp.generalhome.R;

public class NewsThiHigh extends NewsType {

    @Override
    public int getId() {
        return THI_VERY_SEVERE;
    }

    @Override
    public int getMessageRes() {
        return R.string.news_thi_high;
    }
}
