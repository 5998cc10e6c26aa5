/*
 * Base for the kinds of news. Each subclass gives a fixed int id from the constants below and a
 * message string resource. A subclass may also replace the default red alert icon, red color and
 * VERY_HIGH severity. The id is what NewsData stores, so comparing and hashing go by id.
 */
package com.dortario.airqualityapp.generalhome.data.news;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.SeverityLevel;

public abstract class NewsType {

    /**
     * The ids run from 0 to 21 and each is used once; stored rows hold these numbers, so existing
     * values must not change.
     */
    public static final int NORMAL = 0;
    public static final int BATTERY_VERY_LOW = 1;
    public static final int BATTERY_LOW = 2;
    public static final int HUMIDITY_VERY_LOW = 3;
    public static final int HUMIDITY_VERY_HIGH = 4;
    public static final int TEMPERATURE_VERY_LOW = 5;
    public static final int TEMPERATURE_VERY_HIGH = 6;
    public static final int CO2_VERY_HIGH = 7;
    public static final int VOC_VERY_HIGH = 8;
    public static final int THI_VERY_SEVERE = 9;

    // Horticulture news type ids
    public static final int HORTICULTURE_REMAINING_DAYS = 10;
    public static final int HORTICULTURE_REMAINING_ONE_DAY = 11;
    public static final int HORTICULTURE_REMAINING_LAST_DAY = 12;
    public static final int HORTICULTURE_PAST_DAY = 13;
    public static final int HORTICULTURE_PAST_DAYS = 14;
    public static final int MOISTURE_VERY_LOW = 15;
    public static final int MOISTURE_VERY_HIGH = 16;
    public static final int NUTRIENT_VERY_LOW = 17;

    public static final int REMOTE_NOTIFICATION = 18;

    public static final int THI_MILD = 19;
    public static final int THI_MODERATE = 20;
    public static final int THI_SEVERE = 21;

    public abstract int getId();

    public abstract int getMessageRes();

    public int getIcon() {
        return R.drawable.alert_red;
    }

    /**
     * Overloads equals(Object) rather than overriding it, and compares ids; other must not be
     * null.
     */
    public boolean equals(NewsType other) {
        return equals(other.getId());
    }

    public boolean equals(int id) {
        return id == getId();
    }

    public int getColor() {
        return R.color.red;
    }

    /**
     * Two types with the same id hash alike.
     */
    @Override
    public int hashCode() {
        return getId();
    }

    public SeverityLevel getSeverityLevel() {
        return SeverityLevel.VERY_HIGH;
    }

}
