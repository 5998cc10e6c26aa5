/*
 * Names every column of the "tktsensor" table as this class sees it: readings, device details, min
 * and max thresholds and a notification column per measurement, plus room, icon, upgrade, THI,
 * horticulture, plant and notification-email fields. getAllKeys builds a new array on each call
 * with all 44 Entry keys, but not the inherited BaseColumns ones, for use as a query projection.
 * AlloyDataPersistenceContract names the same table with one range column per measurement and
 * other notification names, so projections from the two classes differ.
 */
package com.dortario.airqualityapp.generalhome.data.source.local.sensor;

import android.provider.BaseColumns;

public class SensorDataPersistenceContract {
    /**
     * Positions here are the column indexes of a cursor queried with this array. The order differs
     * from the declarations: lux lists min before max while the other measurements list max before
     * min, and thi_notif comes before show_horticulture.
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
                Entry.KEY_TEMPERATURE_MAX_THRESHOLD,
                Entry.KEY_TEMPERATURE_MIN_THRESHOLD,
                Entry.KEY_HUMIDITY_MAX_THRESHOLD,
                Entry.KEY_HUMIDITY_MIN_THRESHOLD,
                Entry.KEY_MOISTURE_MAX_THRESHOLD,
                Entry.KEY_MOISTURE_MIN_THRESHOLD,
                Entry.KEY_NUTRIENT_MAX_THRESHOLD,
                Entry.KEY_NUTRIENT_MIN_THRESHOLD,
                Entry.KEY_LUX_MIN_THRESHOLD,
                Entry.KEY_LUX_MAX_THRESHOLD,
                Entry.KEY_TEMPERATURE_NOTIFICATION,
                Entry.KEY_HUMIDITY_NOTIFICATION,
                Entry.KEY_MOISTURE_NOTIFICATION,
                Entry.KEY_NUTRIENT_NOTIFICATION,
                Entry.KEY_LUX_NOTIFICATION,
                Entry.KEY_ROOM_ID,
                Entry.KEY_ICON,
                Entry.KEY_UPGRADEABLE,
                Entry.KEY_SHOW_THI,
                Entry.KEY_THI_NOTIFICATION,
                Entry.KEY_SHOW_HORTICULTURE,
                Entry.KEY_PLANT_ID,
                Entry.KEY_START_DATE,
                Entry.KEY_CURRENT_STAGE_ORDER,
                Entry.KEY_OFFSET_DAY,
                Entry.KEY_USER_NOTIF_EMAIL
        };
    }

    public static abstract class Entry implements BaseColumns {
        /**
         * Same table name as AlloyDataPersistenceContract.Entry, whose column list differs.
         */
        public static final String TABLE_NAME = "tktsensor";

        public static final String KEY_ADDRESS = "address";
        public static final String KEY_DEVICE_TYPE = "type";
        public static final String KEY_NAME = "name";
        public static final String KEY_LAST_UPDATED = "lastupdated";
        public static final String KEY_DATE_CREATED = "datecreated";
        public static final String KEY_LAST_DOWNLOADED = "lastdownloaded";
        /**
         * Measurements map to data1 through data8 in the same way as in
         * AlloyDataPersistenceContract, so both classes read a stored reading under the same
         * constant.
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
         * Each measurement has its own max and min column rather than one range column.
         */
        public static final String KEY_TEMPERATURE_MAX_THRESHOLD = "temp_max";
        public static final String KEY_TEMPERATURE_MIN_THRESHOLD = "temp_min";
        public static final String KEY_HUMIDITY_MAX_THRESHOLD = "hum_max";
        public static final String KEY_HUMIDITY_MIN_THRESHOLD = "hum_min";
        public static final String KEY_MOISTURE_MAX_THRESHOLD = "moist_max";
        public static final String KEY_MOISTURE_MIN_THRESHOLD = "moist_min";
        public static final String KEY_NUTRIENT_MAX_THRESHOLD = "nutrient_max";
        public static final String KEY_NUTRIENT_MIN_THRESHOLD = "nutrient_min";
        public static final String KEY_LUX_MIN_THRESHOLD = "lux_min";
        public static final String KEY_LUX_MAX_THRESHOLD = "lux_max";

        /**
         * Notification columns here are named after their measurement, unlike the notif_level
         * names in AlloyDataPersistenceContract.
         */
        public static final String KEY_TEMPERATURE_NOTIFICATION = "temp_notif";
        public static final String KEY_HUMIDITY_NOTIFICATION = "hum_notif";
        public static final String KEY_MOISTURE_NOTIFICATION = "moist_notif";
        public static final String KEY_NUTRIENT_NOTIFICATION = "nutrient_notif";
        public static final String KEY_LUX_NOTIFICATION = "lux_notif";

        /**
         * The room id is stored in the groupid column, as in AlloyDataPersistenceContract.
         */
        public static final String KEY_ROOM_ID = "groupid";

        public static final String KEY_ICON = "icon";
        /**
         * Columns from here on have no counterpart in AlloyDataPersistenceContract, so a
         * projection built from that class leaves them out.
         */
        public static final String KEY_UPGRADEABLE = "upgradeable";
        public static final String KEY_SHOW_THI = "show_thi";
        public static final String KEY_SHOW_HORTICULTURE = "show_horticulture";
        public static final String KEY_THI_NOTIFICATION = "thi_notif";

        public static final String KEY_PLANT_ID = "plant_id";
        public static final String KEY_START_DATE = "start_date";
        public static final String KEY_CURRENT_STAGE_ORDER = "current_stage_order";
        public static final String KEY_OFFSET_DAY = "offset_day";
        public static final String KEY_USER_NOTIF_EMAIL = "user_notif_email";
    }
}
