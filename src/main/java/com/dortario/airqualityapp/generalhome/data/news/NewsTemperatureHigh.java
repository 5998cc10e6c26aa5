/*
 * News type with id TEMPERATURE_VERY_HIGH and the news_temperature_high message, using the default
 * red alert look.
 */
package com.dortario.airqualityapp.generalhome.data.news;

import com.dortario.airqualityapp.generalhome.R;

public final class NewsTemperatureHigh extends NewsType {

    @Override
    public int getId() {
        return TEMPERATURE_VERY_HIGH;
    }

    @Override
    public int getMessageRes() {
        return R.string.news_temperature_high;
    }
}
