/*
 * News type with id MOISTURE_VERY_LOW, keeping the default red icon, red color and VERY_HIGH
 * severity.
 */
package com.dortario.airqualityapp.generalhome.data.news;

import com.dortario.airqualityapp.generalhome.R;

public class NewsMoistureLow extends NewsType {

    @Override
    public int getId() {
        return MOISTURE_VERY_LOW;
    }

    @Override
    public int getMessageRes() {
        return R.string.news_moisture_low;
    }
}
