/*
 * News type with id HUMIDITY_VERY_LOW and the news_humidity_low message, keeping the defaults from
 * NewsType.
 */
package com.dortario.airqualityapp.generalhome.data.news;

import com.dortario.airqualityapp.generalhome.R;

public final class NewsHumidityLow extends NewsType {

    @Override
    public int getId() {
        return HUMIDITY_VERY_LOW;
    }

    @Override
    public int getMessageRes() {
        return R.string.news_humidity_low;
    }
}
