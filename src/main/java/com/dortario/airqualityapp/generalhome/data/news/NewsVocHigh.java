/*
 * News type with id VOC_VERY_HIGH, keeping the default red icon, red color and VERY_HIGH severity.
 */
package com.dortario.airqualityapp.generalhome.data.news;

import com.dortario.airqualityapp.generalhome.R;

public final class NewsVocHigh extends NewsType {

    @Override
    public int getId() {
        return VOC_VERY_HIGH;
    }

    @Override
    public int getMessageRes() {
        return R.string.news_voc_high;
    }
}
