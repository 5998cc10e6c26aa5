/*
 * Names the city table and its columns. getAllKeys gives the six column names in a fixed order,
 * which serves as the query projection.
 */
package com.dortario.airqualityapp.generalhome.data.source.local.city;

import android.provider.BaseColumns;

public class CityPersistenceContract {

    /**
     * Builds a new array on every call, so a caller can change its copy without affecting others.
     */
    public static String[] getAllKeys() {
        return new String[]{Entry.KEY_ID, Entry.KEY_CITY_ID, Entry.KEY_CITY_NAME, Entry.KEY_CITY_COUNTRY_CODE, Entry.KEY_CITY_LONGITUDE, Entry.KEY_CITY_LATITUDE};
    }

    public static abstract class Entry implements BaseColumns {

        public static final String TABLE_NAME = "city";

        /**
         * The row key is the id column, not the _ID column that Entry inherits from BaseColumns.
         */
        public static final String KEY_ID = "id";
        public static final String KEY_CITY_ID = "city_id";
        public static final String KEY_CITY_NAME = "name";
        public static final String KEY_CITY_COUNTRY_CODE = "country_code";
        public static final String KEY_CITY_LONGITUDE = "longitude";
        public static final String KEY_CITY_LATITUDE = "latitude";
    }
}
