/*
 * Names the growing_profiles table and its nine columns: stage, days, minimum and maximum
 * temperature and humidity, plant_id, stage_order, and the id key.
 */
package com.dortario.airqualityapp.generalhome.data.source.local.horticulture.GrowingProfiles;

import android.provider.BaseColumns;

public class GrowingProfilePersistenceContract {

    /**
     * Builds a new array of the nine names on each call. GrowingProfilesLocalDataSource queries
     * with SELECT * rather than this projection, so the column order there follows the table
     * definition.
     */
    public static String[] getAllKeys() {
        return new String[]{Entry.KEY_ID, Entry.KEY_STAGE, Entry.KEY_DAYS, Entry.KEY_MINIMUM_TEMPERATURE, Entry.KEY_MAXIMUM_TEMPERATURE, Entry.KEY_MINIMUM_HUMIDITY, Entry.KEY_MAXIMUM_HUMIDITY, Entry.KEY_PLANT_ID, Entry.KEY_STAGE_ORDER};
    }

    public static abstract class Entry implements BaseColumns {

        public static final String TABLE_NAME = "growing_profiles";

        /**
         * getGrowingProfile sorts its rows ascending by this column.
         */
        public static final String KEY_ID = "id";
        public static final String KEY_STAGE = "stage";
        public static final String KEY_DAYS = "days";
        public static final String KEY_MINIMUM_TEMPERATURE = "minimum_temperature";
        public static final String KEY_MAXIMUM_TEMPERATURE = "maximum_temperature";
        public static final String KEY_MINIMUM_HUMIDITY = "minimum_humidity";
        public static final String KEY_MAXIMUM_HUMIDITY = "maximum_humidity";
        /**
         * getGrowingProfile filters on this column using the plant id it is given.
         */
        public static final String KEY_PLANT_ID = "plant_id";
        public static final String KEY_STAGE_ORDER = "stage_order";
    }
}
