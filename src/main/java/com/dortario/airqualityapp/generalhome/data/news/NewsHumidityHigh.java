/*
 * News type with id HUMIDITY_VERY_HIGH and the news_humidity_high message, keeping the default red
 * alert look.
 */
package com.dortario.airqualityapp.generalhome.data.news;

import com.dortario.airqualityapp.generalhome.R;

public final class NewsHumidityHigh extends NewsType {

    @Override
    public int getId() {
        return HUMIDITY_VERY_HIGH;
    }

    @Override
    public int getMessageRes() {
        return R.string.news_humidity_high;
    }
}
