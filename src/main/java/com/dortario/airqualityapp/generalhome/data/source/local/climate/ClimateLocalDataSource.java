/*
 * Stores and reads sensor climate readings in the local SQLite table SensorData, one row per
 * sensor address and timestamp, through a shared SensorDbHelper. saveClimateData writes
 * synchronously for up to about 30 seconds and hands any remainder to a low-priority
 * HandlerThread. That thread reports its progress through DbStatusNotification, using a
 * pending-row counter shared by all background runs. The query methods read rows back as
 * ClimateDataLog objects or as JSON, and call their callbacks directly on the calling thread after
 * the cursor is closed. Each public method that opens the database ends by calling close(), which
 * releases the helper and clears the status notification once no rows are pending.
 */
package com.dortario.airqualityapp.generalhome.data.source.local.climate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.climate.CO2;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.climate.Humidity;
import com.dortario.airqualityapp.generalhome.data.climate.LUX;
import com.dortario.airqualityapp.generalhome.data.climate.Moisture;
import com.dortario.airqualityapp.generalhome.data.climate.Nutrient;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.UV;
import com.dortario.airqualityapp.generalhome.data.climate.VOC;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.ClimateDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.local.SensorDbHelper;
import com.dortario.airqualityapp.generalhome.data.source.local.sensor.SensorLocalDataSource;
import com.dortario.airqualityapp.generalhome.exceptions.ApplicationRuntimeException;
import com.dortario.airqualityapp.generalhome.info.chart.ChartRange;
import com.dortario.airqualityapp.generalhome.notification.DbStatusNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClimateLocalDataSource implements ClimateDataSource {

    /**
     * Created lazily by getInstance; the context and notification from the first call are the ones
     * kept.
     */
    private static ClimateLocalDataSource mInstance;

    private final SensorDbHelper mDbHelper;

    private final String TAG = "ClimateDataSource";

    private final SensorLocalDataSource mSensorLocalDataSource;

    private final DbStatusNotification mDbStatus;

    /**
     * Rows still queued for background insertion, summed across all running background saves. It
     * is read and changed only inside the synchronized addPending and close, so worker threads and
     * the caller see one consistent count.
     */
    private int pendingBackgroundTasks = 0;

    /**
     * Limit in seconds for the synchronous insert loop in saveClimateData. It is compared against
     * whole elapsed seconds, so the loop stops only once 31 seconds have passed.
     */
    private static final long DB_TIMEOUT = 30; // 30s

    /**
     * Returns the single shared instance, creating it on the first call; arguments passed on later
     * calls are ignored.
     */
    public static ClimateLocalDataSource getInstance(Context context, DbStatusNotification dbStatusNotification) {
        if(mInstance == null) {
            mInstance = new ClimateLocalDataSource(context, dbStatusNotification);
        }

        return  mInstance;
    }

    /**
     * The constructor is public as well, so constructing directly yields a separate object with
     * its own pending counter, while the helper and sensor source still come from their own
     * getInstance.
     */
    public ClimateLocalDataSource(Context context, DbStatusNotification dbStatusNotification) {
        Preconditions.checkNotNull(context);
        mDbHelper = SensorDbHelper.getInstance(context);
        mDbStatus = dbStatusNotification;
        mSensorLocalDataSource = SensorLocalDataSource.getInstance(context);

         /* Scenarios
        1. In case the upload of historical data takes longer, the user may have deleted the sensor from the
        application. The background save checks every 1000 records whether the sensor still exists, and stops
        updating the db if it was deleted.
         */
        AirComfortApplication.logDiffSinceStart("ClimateLocalDataSource");
    }

    /**
     * Writes one log as a row keyed by sensor address and timestamp. Which value columns are
     * filled depends on the device type: AIR_COMFORT_TI fills value1-2, AIR_QUALITY fills value1-4
     * and SOIL_QUALITY fills value5-8. Any other type stores only the key, timestamp and sync
     * columns. A locked-database error is printed and the row is skipped.
     */
    private void insert(ClimateDataLog climateDataLog, SQLiteDatabase db, CommandResult commandResult) {
        try {
            ContentValues values = new ContentValues();
            values.put("sensorid", commandResult.getAddress());
            // The id joins the address hash and the timestamp as text, e.g. hash 42 and timestamp
            // 1000 give "421000", so a log received again produces the same id.
            values.put("idtimestamp",
                    commandResult.getAddress().hashCode() + String.valueOf(climateDataLog.getUnixTimestamp()));
            values.put("timestamp", climateDataLog.getUnixTimestamp());


            if(commandResult.getDeviceType() == DeviceType.AIR_COMFORT_TI || commandResult.getDeviceType() == DeviceType.AIR_QUALITY) {
                values.put("value1", climateDataLog.getHumidityRawValue());
                values.put("value2", climateDataLog.getTemperatureRawValue());

                if (commandResult.getDeviceType() == DeviceType.AIR_QUALITY) {
                    values.put("value3", climateDataLog.getCo2RawValue());
                    values.put("value4", climateDataLog.getVocRawValue());
                }
            }

            if (commandResult.getDeviceType() == DeviceType.SOIL_QUALITY) {
                values.put("value5", climateDataLog.getMoistureRawValue());
                values.put("value6", climateDataLog.getNutrientRawValue());
                values.put("value7", climateDataLog.getLuxRawValue());
                values.put("value8", climateDataLog.getUvRawValue());
            }

            values.put("sync", climateDataLog.isSynced() ? 1 : 0);
            // With CONFLICT_IGNORE, a row that breaks a table constraint is dropped without an
            // exception instead of aborting the calling loop.
            db.insertWithOnConflict("SensorData", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Inserts the logs from the last element backwards, synchronously until DB_TIMEOUT is passed;
     * whatever remains is finished on a background thread started one second later. An empty list
     * returns before the database is opened. Errors in the synchronous part are printed and not
     * rethrown.
     */
    @Override
    public void saveClimateData(final CommandResult commandResult, final List<ClimateDataLog> climateDataLogs)
            throws ApplicationRuntimeException {
        Preconditions.checkNotNull(commandResult);
        if(climateDataLogs.size() == 0) {
            return;
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        long tStart = System.currentTimeMillis();
        long elapsedSeconds = 0;

        // Counts the logs still to write; index itrCounter - 1 is the next one, so insertion runs
        // from the end of the list toward the start.
        int itrCounter = climateDataLogs.size();
        try {
            // insert until the time limit is reached, the rest is finished in background
            while(itrCounter > 0) {
                insert(climateDataLogs.get(itrCounter - 1), db, commandResult);
                itrCounter--;

                // Integer division drops the fraction, e.g. 30999 ms counts as 30 seconds.
                elapsedSeconds = (System.currentTimeMillis() - tStart) / 1000;
                if(elapsedSeconds > DB_TIMEOUT) {
                    break;

                }
            }

            // if itrCounter is greater, then it would mean the elapsed time has expired, and we
            // need to start a separate thread to finish the chunk in background

            if(itrCounter > 0 ) {
                // Example: 5000 logs with 3000 written before the timeout give itrCounter 2000,
                // finishedCount 3000 and len 5000. The background run recomputes 2000 and
                // continues at index 1999, exactly where the loop stopped.
                final int finishedCount = climateDataLogs.size() - itrCounter;
                final int len = climateDataLogs.size();

                // A new thread is made for each save, at minimum priority so the bulk insert
                // competes less with other work; it is quit at the end of the run.
                HandlerThread handlerThread = new HandlerThread("local-data-source-background-thread");
                handlerThread.setPriority(Thread.MIN_PRIORITY);
                handlerThread.start();
                final Handler handler = new Handler(handlerThread.getLooper());
                // Because of the one-second delay, the worker starts after the outer finally has
                // already called close().
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Declared outside the try so the catch block can subtract the rows that
                        // were never written.
                        int itrCounter = 0;
                        try {
                            SQLiteDatabase backroundDb = mDbHelper.getWritableDatabase();
                            itrCounter = len - finishedCount;
                            // The pending count is shared by all background runs, so the
                            // notification shows the total still queued across them.
                            // notify the user about the loading of historical data
                            mDbStatus.send(addPending(itrCounter));
                            while (itrCounter > 0) {
                                ClimateDataLog climateDataLog = climateDataLogs.get(itrCounter - 1);
                                // Fires whenever the remaining count is a multiple of 1000, e.g.
                                // at 2000 and at 1000 remaining, rather than after every 1000
                                // written rows.
                                if (itrCounter % 1000 == 0) {
                                    // Check if the sensor still exists
                                    final boolean[] sensorExists = {false};
                                    // The latch blocks this background thread until the sensor
                                    // lookup calls back through either branch; the one-element
                                    // array lets the anonymous callback hand its result back.
                                    final CountDownLatch latch = new CountDownLatch(1);
                                    mSensorLocalDataSource.getSensor(commandResult.getAddress(), new SensorDataSource.GetSensorCallback() {
                                        @Override
                                        public void onSensorLoaded(SensorData sensor) {
                                            sensorExists[0] = true;
                                            latch.countDown();
                                        }

                                        @Override
                                        public void onDataNotAvailable() {
                                            sensorExists[0] = false;
                                            latch.countDown();
                                        }
                                    });
                                    latch.await();

                                    // The sensor is gone, so its queued rows are removed from the
                                    // pending total. All its stored data, including rows already
                                    // written by this run, is then deleted before stopping.
                                    if (!sensorExists[0]) {
                                        mDbStatus.send(addPending(-itrCounter));
                                        itrCounter = 0;
                                        deleteAllClimateData(commandResult.getAddress());
                                        break;
                                    }
                                }

                                insert(climateDataLog, backroundDb, commandResult);
                                // Each written row lowers the shared total by one and resends it,
                                // so the notification counts down.
                                mDbStatus.send(addPending(-1));
                                itrCounter--;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            addPending(-itrCounter);
                            mDbStatus.send(0);
                            mDbStatus.clearNotification();
                        }  finally {
                            // Releases the helper; the notification is cleared here only if no
                            // other background run still has rows pending.
                            close();
                        }

                        // Ends the looper after its single posted task, letting the thread
                        // terminate.
                        handlerThread.quitSafely();
                    }
                }, 1000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs as soon as the synchronous part finishes, before the delayed background task
            // starts.
            close();
        }

    }

    /**
     * Sets sync to 1 for this sensor's rows whose timestamp is in the array, using one UPDATE with
     * the timestamps joined by OR. An empty array returns early, which also keeps the last-element
     * access below from using index -1. Errors are printed only.
     */
    @Override
    public void markSynchronizedRecords(String sensorAddress, long[] timestamps) throws ApplicationRuntimeException {
        if(timestamps.length == 0) {
            return;
        }
        StringBuilder querySql = new StringBuilder().append("UPDATE ").append("SensorData" + " ")
                .append("SET " + "sync" + " = 1").append(" " )
                .append("WHERE " + "sensorid" + " = ?").append(" ");

        querySql.append("AND (");
        // Every timestamp but the last gets a trailing OR, and the last one closes the bracket;
        // e.g. {10, 20, 30} gives "AND (timestamp = '10' OR timestamp = '20' OR timestamp =
        // '30')".
        for(int counter = 0; counter < timestamps.length - 1; counter++) {
            querySql.append("timestamp" + " = '").append(timestamps[counter]).append("'").append(" OR ");

        }
        querySql.append("timestamp" + " = '").append(timestamps[timestamps.length - 1]).append("')");

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            // Only the sensor address is bound as a parameter; the timestamps are already part of
            // the SQL text.
            db.execSQL(querySql.toString(), new Object[] { sensorAddress });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * Finds a sensor's newest timestamp by sorting descending with limit 1. A result of 0, whether
     * from no rows, a query error or a stored 0, is reported as onDataNotAvailable. The callback
     * runs on the calling thread after the cursor and helper are closed.
     */
    @Override
    public void getLatestTimestamp(String sensorAddress, LoadTimestampCallback loadTimestampCallback) {
        Preconditions.checkNotNull(sensorAddress);
        Preconditions.checkNotNull(loadTimestampCallback);

        String[] projection = {
                "timestamp"
        };

        String selection = "sensorid" + " = ?";
        String[] selectionArgs = { sensorAddress };

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor c = null;
        long latestTimestamp = 0;
        try {
            String orderBy = "timestamp" + " DESC";
            String limit = "1";
            c = db.query("SensorData",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    orderBy, limit);

            // The getCount check keeps moveToFirst and the read from running on an empty result.
            if(c!= null && (c.getCount() > 0)) {
                c.moveToFirst();
                latestTimestamp = c.getLong(c.getColumnIndex("timestamp"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(c != null) {
                c.close();
            }

            close();
        }

        if(latestTimestamp == 0) {
            loadTimestampCallback.onDataNotAvailable();
        } else {
            loadTimestampCallback.onTimestampLoaded(latestTimestamp);
        }
    }

    /**
     * Works like getLatestTimestamp but sorts ascending, so it reports the oldest timestamp; 0
     * again maps to onDataNotAvailable.
     */
    @Override
    public void getOldestTimestamp(String sensorAddress, LoadTimestampCallback loadTimestampCallback) {
        Preconditions.checkNotNull(sensorAddress);
        Preconditions.checkNotNull(loadTimestampCallback);

        String[] projection = {
                "timestamp"
        };

        String selection = "sensorid" + " = ?";
        String[] selectionArgs = { sensorAddress };

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor c = null;
        long oldesttTimestamp = 0;
        try {
            String orderBy = "timestamp" + " ASC";
            String limit = "1";
            c = db.query("SensorData",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    orderBy, limit);

            if(c!= null && (c.getCount() > 0)) {
                c.moveToFirst();
                oldesttTimestamp = c.getLong(c.getColumnIndex("timestamp"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(c != null) {
                c.close();
            }

            close();
        }

        if(oldesttTimestamp == 0) {
            loadTimestampCallback.onDataNotAvailable();
        } else {
            loadTimestampCallback.onTimestampLoaded(oldesttTimestamp);
        }
    }

    /**
     * Deletes all climate data of the given sensor.
     *
     * @param sensorAddress
     */
    @Override
    public void deleteAllClimateData(String sensorAddress) {
        Preconditions.checkNotNull(sensorAddress);

        String selection = "sensorid" + " = ?";
        String[] selectionArgs = {sensorAddress};

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            // Also called by the background part of saveClimateData when the sensor disappears
            // mid-run.
            db.delete("SensorData", selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }


    }

    /**
     * Reads every row of all sensors, newest first, and groups them into one list per sensor
     * address; each list keeps the descending order. The count passed to the callback is the total
     * number of rows across all sensors. No rows leads to onDataNotAvailable.
     */
    @Override
    public void getAllClimateData(LoadAllClimateDataCallback loadAllClimateDataCallback) {
        Preconditions.checkNotNull(loadAllClimateDataCallback);

        String[] projection = {
                "sensorid",
                "timestamp",
                "value1",
                "value2",
                "value3",
                "value4",
                "value5",
                "value6",
                "value7",
                "value8",
                "sync",
        };

        String selection = null;
        String[] selectionArgs = null;

        Map<String, ArrayList<ClimateDataLog>> climateData = new HashMap<>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor c = null;
        int sensordCount = 0;
        try {

            String orderBy = "timestamp" + " DESC";
            c = db.query("SensorData",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    orderBy);
            if(c!=null && c.getCount() > 0){
                sensordCount = c.getCount();
                while(c.moveToNext()) {
                    String sensorAddress = c.getString(c.getColumnIndex("sensorid"));
                    long timestamp = c.getLong(c.getColumnIndex("timestamp"));
                    float humidityRawData = c.getFloat(c.getColumnIndex("value1"));
                    float tempRawData = c.getFloat(c.getColumnIndex("value2"));
                    int coRawData = c.getInt(c.getColumnIndex("value3"));
                    int vocRawData = c.getInt(c.getColumnIndex("value4"));

                    float moistureRawData = c.getInt(c.getColumnIndex("value5"));
                    float nutrientRawData = c.getInt(c.getColumnIndex("value6"));
                    float luxRawData = c.getInt(c.getColumnIndex("value7"));
                    float uvRawData = c.getInt(c.getColumnIndex("value8"));

                    int sync = c.getInt(c.getColumnIndex("sync"));
                    boolean isSync = sync == 1;

                    // Creates the list for an address on the first row seen for it.
                    if(!climateData.containsKey(sensorAddress)) {
                        climateData.put(sensorAddress, new ArrayList<ClimateDataLog>());
                    }

                    ClimateDataLog climateDataLog = new ClimateDataLog(TktTimestamp.fromUnixTimestamp(timestamp), new Humidity(humidityRawData),
                            new Temperature(tempRawData), new CO2(coRawData), new VOC(vocRawData), new Moisture(moistureRawData),
                            new Nutrient(nutrientRawData), new LUX(luxRawData), new UV(uvRawData), isSync);
                    climateData.get(sensorAddress).add(climateDataLog);
                }

            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            if(c != null) {
                c.close();
            }

            close();
        }

        if(sensordCount == 0) {
            loadAllClimateDataCallback.onDataNotAvailable();
        } else {
            loadAllClimateDataCallback.onAllClimateDataLoaded(sensordCount, climateData);
        }

    }

    /**
     * Returns one sensor's logs oldest first, limited to the chart range when one is given;
     * without a range, every row of the sensor is returned. An empty result, including one left by
     * a query error, goes to onDataNotAvailable.
     */
    @Override
    public void getClimateData(String sensorAddress, ChartRange chartRange, LoadClimateDataCallback loadClimateDataCallback) {
        Preconditions.checkNotNull(sensorAddress);
        Preconditions.checkNotNull(loadClimateDataCallback);

        String[] projection = {
                "timestamp",
                "value1",
                "value2",
                "value3",
                "value4",
                "value5",
                "value6",
                "value7",
                "value8",
                "sync",
        };

        String selection = "sensorid" + " = ?";
        String[] selectionArgs = { sensorAddress };

        // BETWEEN is inclusive, so rows exactly at the minimum or maximum timestamp are included;
        // both bounds are bound as text parameters.
        if(chartRange != null) {
            selectionArgs = new String[] {sensorAddress, String.valueOf(chartRange.getMinUnixTimestamp()), String.valueOf(chartRange.getMaxUnixTimestamp())};
            selection += " AND " + "timestamp" + " BETWEEN ? AND ?";
        }


        ArrayList<ClimateDataLog> climateData = new ArrayList<>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor c = null;
        try {
            String orderBy = "timestamp" + " ASC";
            c = db.query("SensorData",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    orderBy);

            if(c!= null && c.getCount() > 0){
                while(c.moveToNext()) {
                    long timestamp = c.getLong(c.getColumnIndex("timestamp"));
                    float humidityRawData = c.getFloat(c.getColumnIndex("value1"));
                    float tempRawData = c.getFloat(c.getColumnIndex("value2"));
                    int coRawData = c.getInt(c.getColumnIndex("value3"));
                    int vocRawData = c.getInt(c.getColumnIndex("value4"));

                    float moistureRawData = c.getInt(c.getColumnIndex("value5"));
                    float nutrientRawData = c.getInt(c.getColumnIndex("value6"));
                    float luxRawData = c.getInt(c.getColumnIndex("value7"));
                    float uvRawData = c.getInt(c.getColumnIndex("value8"));

                    int sync = c.getInt(c.getColumnIndex("sync"));
                    boolean isSync = sync == 1;


                    ClimateDataLog climateDataLog = new ClimateDataLog(TktTimestamp.fromUnixTimestamp(timestamp),
                            new Humidity(humidityRawData), new Temperature(tempRawData), new CO2(coRawData),
                            new VOC(vocRawData), new Moisture(moistureRawData), new Nutrient(nutrientRawData),
                            new LUX(luxRawData), new UV(uvRawData), isSync);
                    climateData.add(climateDataLog);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(c != null) {
                c.close();
            }

            close();
        }

        // Emptiness of the built list decides the branch, so it matches exactly what the loop
        // added.
        if(climateData.isEmpty()) {
            loadClimateDataCallback.onDataNotAvailable();
        } else {
            loadClimateDataCallback.onClimateDataLoaded(climateData);
        }
    }

    /**
     * purge all climate data from all sensor
     */
    @Override
    public void deleteAllClimateData() {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            db.delete("SensorData", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * mark all climate data of all sensors as not synchronized
     */

    @Override
    public void markAsUnsyncAllRecords() {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        StringBuilder querySql = new StringBuilder();
        querySql.append("UPDATE ").append("SensorData").append(" ")
                .append("SET " + "sync" + " = 0");
        try {
            // Resetting every row to 0 makes getUnsyncRecords return all stored data again, at
            // most 300 rows per call.
            db.execSQL(querySql.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * Builds the upload payload for one sensor: up to 300 of its oldest unsynced rows as JSON
     * objects, with key s for the timestamp and keys t, h, c and v for four values. Only
     * JSONException is caught; in that case the caller gets the records built before it.
     */
    @Override
    public JSONArray getUnsyncRecords(String sensorAddress) {
        Preconditions.checkNotNull(sensorAddress);

        JSONArray records = new JSONArray();
        String[] projection = {
                "timestamp",
                "value1",
                "value2",
                "value3",
                "value4",
                "value5",
                "value6",
                "value7",
                "value8",
                "sync",
        };

        String selection = "sensorid" + " = ? AND " + "sync" + " = ?";
        String[] selectionArgs = { sensorAddress, "0" };

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor c = null;
        try {
            String orderBy = "timestamp" + " ASC";
            // Caps each call at 300 rows, taken in ascending timestamp order.
            String limit = "300";
            c = db.query("SensorData",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    orderBy, limit);

            if(c!= null && c.getCount() > 0){
                while(c.moveToNext()) {
                    JSONObject record = new JSONObject();

                    record.put("s", c.getLong(c.getColumnIndex("timestamp")));
                    float humidityRawData = c.getFloat(c.getColumnIndex("value1"));
                    float tempRawData = c.getFloat(c.getColumnIndex("value2"));
                    int coRawData = c.getInt(c.getColumnIndex("value3"));
                    int vocRawData = c.getInt(c.getColumnIndex("value4"));
                    float moistureRawData = c.getFloat(c.getColumnIndex("value5"));
                    float nutrientRawData = c.getFloat(c.getColumnIndex("value6"));
                    float luxRawData = c.getFloat(c.getColumnIndex("value7"));
                    float uvRawData = c.getFloat(c.getColumnIndex("value8"));


                    // soil sensor records are sent in the air quality fields
                    if(humidityRawData == 0 && tempRawData == 0 && coRawData == 0 && vocRawData == 0 &&
                            (moistureRawData != 0 || nutrientRawData != 0 || luxRawData != 0 || uvRawData != 0)) {
                        record.put("t", nutrientRawData);
                        record.put("h", moistureRawData);
                        record.put("c", uvRawData);
                        record.put("v", luxRawData);
                    } else {
                        record.put("t", tempRawData);
                        record.put("h", humidityRawData);
                        record.put("c", coRawData);
                        record.put("v", vocRawData);
                    }



                    records.put(record);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if(c != null) {
                c.close();
            }

            close();
        }

        return records;
    }


    // releases the handle and clears the status notification once no background work is pending
    private synchronized void close() {
        mDbHelper.close();
        // Checked under the same lock as addPending, so a background run cannot change the count
        // between the check and the clear.
        if(mDbStatus != null && pendingBackgroundTasks <= 0) {
            mDbStatus.clearNotification();
        }
    }

    /**
     * Adds delta to the shared pending total, with a negative delta subtracting, and returns the
     * new value, which callers pass on to the notification.
     */
    private synchronized int addPending(int delta) {
        pendingBackgroundTasks += delta;
        return pendingBackgroundTasks;
    }
}
