/*
 * Opens the SQLite database named by DATABASE_NAME and reads its tktsensor table. onCreate and
 * onUpgrade only log and create no tables. getSensorCount counts the rows. getAllSensors converts
 * every row into ContentValues keyed by the sensor table's column names, then deletes the rows.
 * Each method opens its own database handle and closes it before returning.
 */
package com.dortario.airqualityapp.generalhome.data.source.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.data.source.local.sensor.AlloyDataPersistenceContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the sensors stored in the Alloy database.
 */
public class AlloyDbHelper extends SQLiteOpenHelper {
    /**
     * onUpgrade runs only if this number is raised above the version stored in the database file,
     * and it only logs.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "_alloy_";
    private static final String TAG = "AlloyDB";

    public AlloyDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d(TAG, "Created Alloy DB");
        Logger.d(TAG, "Version: " + db.getVersion());
        Logger.d(TAG, db.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d(TAG, "Created Alloy DB " + oldVersion + "/" + newVersion);
        Logger.d(TAG, "onUpgrade: " + db.getVersion());
        Logger.d(TAG, db.toString());
    }

    /**
     * This method return the number of sensors count by checking every rows in the sensor table
     *
     * @return The number of sensors in the table
     */
    public int getSensorCount() {
        // Any failure while opening or querying is swallowed, so a missing table or unreadable
        // file reports 0 sensors. Cursor and database are closed in every case.
        Cursor cursor = null;
        SQLiteDatabase db = null;
        int getCount = 0;
        try {
            db = this.getReadableDatabase();
            cursor = db.query("tktsensor"
                    , new String[]{"address"}
                    , null, null, null, null, null);

            if (cursor != null)
                getCount = cursor.getCount();
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return getCount;
    }

    /**
     * Reads every Alloy sensor as sensor table values, then clears the Alloy sensor table.
     */
    public List<ContentValues> getAllSensors() {
        List<ContentValues> sensorList = new ArrayList<>();

        // The handle stays open until the end, because the same connection later deletes the rows
        // it has just read.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("tktsensor"
                , AlloyDataPersistenceContract.getAllKeys()
                , null
                , null
                , null
                , null
                , null);

        try {
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // Most columns are copied under the same name. Number columns are read as int,
                // float or long and text columns as String.
                values.put("battery_level",
                        (cursor.getInt(cursor.getColumnIndex("battery_level"))));
                values.put("period",
                        (cursor.getInt(cursor.getColumnIndex("period"))));
                values.put("resetTimestamp",
                        cursor.getInt(cursor.getColumnIndex("resetTimestamp")));
                values.put("fw_version",
                        (cursor.getString(cursor.getColumnIndex("fw_version"))));
                values.put("name",
                        (cursor.getString(cursor.getColumnIndex("name"))));
                values.put("data2",
                        (cursor.getFloat((cursor.getColumnIndex("data2")))));
                values.put("data1",
                        (cursor.getFloat((cursor.getColumnIndex("data1")))));
                values.put("data4",
                        (cursor.getInt((cursor.getColumnIndex("data4")))));
                values.put("data3",
                        (cursor.getInt((cursor.getColumnIndex("data3")))));
                values.put("data5",
                        (cursor.getInt((cursor.getColumnIndex("data5")))));
                values.put("data6",
                        (cursor.getInt((cursor.getColumnIndex("data6")))));
                values.put("data7",
                        (cursor.getInt((cursor.getColumnIndex("data7")))));
                values.put("data8",
                        (cursor.getInt((cursor.getColumnIndex("data8")))));
                values.put("datecreated",
                        (cursor.getLong(cursor.getColumnIndex("datecreated"))));
                values.put("lastupdated",
                        (cursor.getLong(cursor.getColumnIndex("lastupdated"))));
                values.put("lastdownloaded",
                        (cursor.getLong(cursor.getColumnIndex("lastdownloaded"))));
                values.put("type",
                        (cursor.getInt(cursor.getColumnIndex("type")) + 1));
                values.put("address",
                        (cursor.getString(cursor.getColumnIndex("address"))));

                // Each range column holds colon-separated parts, and only the first and last of
                // four are kept, as text; for example "10:15:25:30" gives temp_min "10" and
                // temp_max "30". A value with fewer than four parts, or a null value, throws here
                // and goes to the catch below.
                String[] split = cursor.getString(cursor.getColumnIndex("temperature_range")).split(":");
                values.put("temp_min", split[0]);
                values.put("temp_max", split[3]);

                split = cursor.getString(cursor.getColumnIndex("humidity_range")).split(":");
                values.put("hum_min", split[0]);
                values.put("hum_max", split[3]);

                split = cursor.getString(cursor.getColumnIndex("moisture_range")).split(":");
                values.put("moist_min", split[0]);
                values.put("moist_max", split[3]);

                split = cursor.getString(cursor.getColumnIndex("nutrient_range")).split(":");
                values.put("nutrient_min", split[0]);
                values.put("nutrient_max", split[3]);

                split = cursor.getString(cursor.getColumnIndex("lux_range")).split(":");
                values.put("lux_min", split[0]);
                values.put("lux_max", split[3]);

                // The notification-level columns are renamed per measure, mapping
                // notif_level_severe to temp_notif and the warning columns to the humidity,
                // moisture, nutrient and lux keys.
                values.put("temp_notif",
                        (cursor.getInt((cursor.getColumnIndex("notif_level_severe")))));
                values.put("hum_notif",
                        (cursor.getInt((cursor.getColumnIndex("notif_level_warning")))));
                values.put("moist_notif",
                        (cursor.getInt((cursor.getColumnIndex("notif_level_warningM")))));
                values.put("nutrient_notif",
                        (cursor.getInt((cursor.getColumnIndex("notif_level_warningN")))));
                values.put("lux_notif",
                        (cursor.getInt((cursor.getColumnIndex("notif_level_warningL")))));

                values.put("groupid",
                        (cursor.getInt((cursor.getColumnIndex("groupid")))));

                // If reading the icon throws, the row is still kept, just without an icon key.
                try {
                    values.put("icon", (cursor.getString((cursor.getColumnIndex("icon")))));
                } catch (Exception e) {
                    //Do nothing
                }

                sensorList.add(values);
            }
        }
        } catch (RuntimeException e) {
            // On a failed row the cursor and database are closed and the exception is rethrown
            // before the delete is reached, so the table keeps all its rows.
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            throw e;
        }
        if (cursor != null) {
            cursor.close();
        }

        //Clear alloy tables
        db.delete("tktsensor", null, null);

        //Close db after delete
        db.close();

        return sensorList;
    }
}
