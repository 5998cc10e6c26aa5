/*
 * Names the columns of the "tktsensor" table in a layout with one range column and one
 * notification column per measurement, and lists them as a query projection.
 * SensorDataPersistenceContract names the same table with separate min and max columns and other
 * notification names, so a projection from one class does not match the other's columns.
 * getAllKeys returns every Entry key, in the order they are declared, and leaves out the inherited
 * _ID and _COUNT.
 */
package com.dortario.airqualityapp.generalhome.data.source.local.sensor;

import android.provider.BaseColumns;

public class AlloyDataPersistenceContract {
    /**
     * Builds a new array on each call; a cursor queried with it has its columns at these
     * positions.
     */
    public static String[] getAllKeys() {
        return new String[]{
                Entry.KEY_ADDRESS,
                Entry.KEY_DEVICE_TYPE,
                Entry.KEY_NAME,
                Entry.KEY_LAST_UPDATED,
                Entry.KEY_DATE_CREATED,
                Entry.KEY_LAST_DOWNLOADED,
                Entry.KEY_HUMIDITY,
                Entry.KEY_TEMPERATURE,
                Entry.KEY_CO2,
                Entry.KEY_VOC,
                Entry.KEY_MOISTURE,
                Entry.KEY_NUTRIENT,
                Entry.KEY_LUX,
                Entry.KEY_UV,
                Entry.KEY_FIRMWARE_VERSION,
                Entry.KEY_RESET_TIMESTAMP,
                Entry.KEY_PERIOD,
                Entry.KEY_BATTERY_LEVEL,
                Entry.KEY_TEMPERATURE_THRESHOLD,
                Entry.KEY_HUMIDITY_THRESHOLD,
                Entry.KEY_MOISTURE_THRESHOLD,
                Entry.KEY_NUTRIENT_THRESHOLD,
                Entry.KEY_LUX_THRESHOLD,
                Entry.KEY_TEMPERATURE_NOTIFICATION,
                Entry.KEY_HUMIDITY_NOTIFICATION,
                Entry.KEY_MOISTURE_NOTIFICATION,
                Entry.KEY_NUTRIENT_NOTIFICATION,
                Entry.KEY_LUX_NOTIFICATION,
                Entry.KEY_ROOM_ID,
                Entry.KEY_ICON
        };
    }

    public static abstract class Entry implements BaseColumns {
        /**
         * Same table name as SensorDataPersistenceContract.Entry, but the column set listed here
         * differs.
         */
        public static final String TABLE_NAME = "tktsensor";

        public static final String KEY_ADDRESS = "address";
        public static final String KEY_DEVICE_TYPE = "type";
        public static final String KEY_NAME = "name";
        public static final String KEY_LAST_UPDATED = "lastupdated";
        public static final String KEY_DATE_CREATED = "datecreated";
        public static final String KEY_LAST_DOWNLOADED = "lastdownloaded";
        /**
         * Readings are stored under generic column names, so the measurement each column holds is
         * set only by these constants; changing one makes stored data read back as another
         * measurement.
         */
        public static final String KEY_HUMIDITY = "data1";
        public static final String KEY_TEMPERATURE = "data2";
        public static final String KEY_CO2 = "data3";
        public static final String KEY_VOC = "data4";
        public static final String KEY_MOISTURE = "data5";
        public static final String KEY_NUTRIENT = "data6";
        public static final String KEY_LUX = "data7";
        public static final String KEY_UV = "data8";
        public static final String KEY_FIRMWARE_VERSION = "fw_version";
        public static final String KEY_RESET_TIMESTAMP = "resetTimestamp";
        public static final String KEY_PERIOD = "period";
        public static final String KEY_BATTERY_LEVEL = "battery_level";

        /**
         * One column per measurement holds its range, in place of the separate min and max columns
         * of SensorDataPersistenceContract.
         */
        public static final String KEY_TEMPERATURE_THRESHOLD = "temperature_range";
        public static final String KEY_HUMIDITY_THRESHOLD = "humidity_range";
        public static final String KEY_MOISTURE_THRESHOLD = "moisture_range";
        public static final String KEY_NUTRIENT_THRESHOLD = "nutrient_range";
        public static final String KEY_LUX_THRESHOLD = "lux_range";

        /**
         * Notification column names do not follow the measurement names: temperature uses
         * notif_level_severe, humidity notif_level_warning, and moisture, nutrient and lux add M,
         * N and L to notif_level_warning.
         */
        public static final String KEY_TEMPERATURE_NOTIFICATION = "notif_level_severe";
        public static final String KEY_HUMIDITY_NOTIFICATION = "notif_level_warning";
        public static final String KEY_MOISTURE_NOTIFICATION = "notif_level_warningM";
        public static final String KEY_NUTRIENT_NOTIFICATION = "notif_level_warningN";
        public static final String KEY_LUX_NOTIFICATION = "notif_level_warningL";

        /**
         * The room id is stored in the groupid column.
         */
        public static final String KEY_ROOM_ID = "groupid";

        public static final String KEY_ICON = "icon";
    }
}
