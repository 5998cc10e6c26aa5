/*
 * News type for the battery-low id; unlike most types, it reports HIGH severity instead of the
 * default VERY_HIGH, while keeping the default red alert icon and color.
 */
package com.dortario.airqualityapp.generalhome.data.news;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.SeverityLevel;

public final class NewsBatteryLow extends NewsType {

    @Override
    public int getId() {
        return BATTERY_LOW;
    }

    @Override
    public int getMessageRes() {
        return R.string.news_battery_low;
    }

    @Override
    public SeverityLevel getSeverityLevel() {
        return SeverityLevel.HIGH;
    }
}
