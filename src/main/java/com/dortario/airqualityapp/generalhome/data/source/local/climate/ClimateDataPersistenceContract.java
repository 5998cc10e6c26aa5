/*
 * Names the SensorData table and its columns. Readings sit in generic columns value1 to value8,
 * and the constants map each measurement onto one of them, for example humidity to value1 and UV
 * to value8.
 */
package com.dortario.airqualityapp.generalhome.data.source.local.climate;

import android.provider.BaseColumns;

/**
 * The contract used for SQLite local db
 */
public class ClimateDataPersistenceContract {

    /**
     * Entry also inherits _ID and _COUNT from BaseColumns, but the key column named here is id.
     */
    public static abstract class Entry implements BaseColumns {

        public static final String TABLE_NAME = "SensorData";

        public static final String KEY_ID = "id";
        public static final String KEY_SYNC = "sync";
        public static final String KEY_ADDRESS_TIMESTAMP = "idtimestamp";
        /**
         * The sensor address is stored in the sensorid column, which deleteAllClimateData(address)
         * filters on.
         */
        public static final String KEY_ADDRESS = "sensorid";
        public static final String KEY_TIMESTAMP = "timestamp";
        public static final String KEY_HUMIDITY = "value1";
        public static final String KEY_TEMPERATURE = "value2";
        public static final String KEY_CO2 = "value3";
        public static final String KEY_VOC = "value4";
        public static final String KEY_MOISTURE = "value5";
        public static final String KEY_NUTRIENT = "value6";
        public static final String KEY_LUX = "value7";
        public static final String KEY_UV = "value8";
    }
}
