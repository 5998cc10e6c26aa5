/*
 * News type with id MOISTURE_VERY_HIGH, keeping the default red icon, red color and VERY_HIGH
 * severity.
 */
package com.dortario.airqualityapp.generalhome.data.news;

import com.dortario.airqualityapp.generalhome.R;

public class NewsMoistureHigh extends NewsType {

    @Override
    public int getId() {
        return MOISTURE_VERY_HIGH;
    }

    @Override
    public int getMessageRes() {
        return R.string.news_moisture_high;
    }
}
