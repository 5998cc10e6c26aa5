/*
 * News type whose id is CO2_VERY_HIGH, with the default red alert look and VERY_HIGH severity.
 */
package com.dortario.airqualityapp.generalhome.data.news;

import com.dortario.airqualityapp.generalhome.R;

public final class NewsCo2High extends NewsType {

    @Override
    public int getId() {
        return CO2_VERY_HIGH;
    }

    @Override
    public int getMessageRes() {
        return R.string.news_co2_high;
    }
}
