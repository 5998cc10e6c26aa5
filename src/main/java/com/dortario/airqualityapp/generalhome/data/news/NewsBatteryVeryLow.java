/*
 * News type for the BATTERY_VERY_LOW id, using the default red icon, red color and VERY_HIGH
 * severity from NewsType.
 */
package com.dortario.airqualityapp.generalhome.data.news;

import com.dortario.airqualityapp.generalhome.R;

public final class NewsBatteryVeryLow extends NewsType {

    @Override
    public int getId() {
        return BATTERY_VERY_LOW;
    }

    @Override
    public int getMessageRes() {
        return R.string.news_battery_very_low;
    }
}
