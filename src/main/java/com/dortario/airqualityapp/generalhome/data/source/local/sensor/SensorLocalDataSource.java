/*
 * Stores and reads sensor records in the local SQLite table "tktsensor", where the address column
 * picks out one sensor, through a process-wide singleton that shares one SensorDbHelper. Each
 * method gets a readable or writable database from the helper, runs a query, insert, update or
 * delete, and then calls close() to close the helper. Read methods turn each cursor row into a
 * SensorData and report through callbacks: a non-empty result goes to the loaded callback, and
 * anything else goes to onDataNotAvailable. getSensors queries on a new thread, while the other
 * methods run on the caller's thread. Most database exceptions are printed and swallowed, so
 * callers see a failure only through the callback chosen or the return value; saveSensor instead
 * turns a constraint violation into SensorExistsRuntimeException.
 */
package com.dortario.airqualityapp.generalhome.data.source.local.sensor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.local.SensorDbHelper;
import com.dortario.airqualityapp.generalhome.exceptions.ApplicationRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.SensorExistsRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static com.google.common.base.Preconditions.checkNotNull;

public class SensorLocalDataSource implements SensorDataSource {

    /**
     * Created on the first getInstance call; later calls return the same object and ignore their
     * context argument.
     */
    private static SensorLocalDataSource mInstance;
    /**
     * One helper shared by every method; close() closes it after each operation, and the next
     * getReadableDatabase or getWritableDatabase call opens a database again.
     */
    private final SensorDbHelper mDbHelper;

    public static SensorLocalDataSource getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SensorLocalDataSource(context);
        }
        return mInstance;
    }

    /**
     * Uses the helper singleton for the given context, so every data source built here shares the
     * same database connection manager.
     */
    private SensorLocalDataSource(Context context) {
        checkNotNull(context);

        mDbHelper = SensorDbHelper.getInstance(checkNotNull(context));
        AirComfortApplication.logDiffSinceStart("SensorLocalDataSource");
    }

    /**
     * Loads rows whose show_thi column matches the bound string "1", newest datecreated first, and
     * calls the callback synchronously only after the cursor and database are closed.
     */
    @Override
    public void getThiEnabledSensors(LoadSensorsCallback callback) {
        checkNotNull(callback);

        List<SensorData> sensors = new ArrayList<SensorData>();

        String[] projection = SensorDataPersistenceContract.getAllKeys();

        String selection = "show_thi = ?";
        String[] selectionArgs = {String.valueOf(1)};

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor c = null;

        try {
            c = db.query(
                    "tktsensor", projection, selection, selectionArgs, null, null,
                    "datecreated DESC");

            // If the query fails partway, the catch below leaves whatever rows were already added
            // in the list, and those are still delivered.
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    SensorData item = new SensorData(c, false);

                    sensors.add(item);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            close();
        }

        // Example: zero matching rows, or a query that throws before the first row, gives
        // onDataNotAvailable; three matching rows give onSensorsLoaded with a three-element list.
        if (sensors.isEmpty()) {
            callback.onDataNotAvailable();
        } else {
            callback.onSensorsLoaded(sensors);
        }
    }

    /**
     * Same flow as getThiEnabledSensors, filtered on show_horticulture = "1" instead of show_thi.
     */
    @Override
    public void getHorticultureSensors(LoadSensorsCallback callback) {
        checkNotNull(callback);

        List<SensorData> sensors = new ArrayList<SensorData>();

        String[] projection = SensorDataPersistenceContract.getAllKeys();

        String selection = "show_horticulture = ?";
        String[] selectionArgs = {String.valueOf(1)};

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor c = null;

        try {
            c = db.query(
                    "tktsensor", projection, selection, selectionArgs, null, null,
                    "datecreated DESC");

            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    SensorData item = new SensorData(c, false);

                    sensors.add(item);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            close();
        }

        if (sensors.isEmpty()) {
            callback.onDataNotAvailable();
        } else {
            callback.onSensorsLoaded(sensors);
        }
    }

    /**
     * Returns at once; the unfiltered query over all rows, newest datecreated first, and the
     * callback both run on the new thread, so a caller that needs its own thread must switch back
     * inside the callback.
     */
    @Override
    public void getSensors(final LoadSensorsCallback callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                checkNotNull(callback);

                List<SensorData> sensors = new ArrayList<SensorData>();

                String[] projection = SensorDataPersistenceContract.getAllKeys();

                SQLiteDatabase db = mDbHelper.getReadableDatabase();

                Cursor c = null;

                try {
                    c = db.query(
                            "tktsensor", projection, null, null, null, null,
                            "datecreated DESC");

                    if (c != null && c.getCount() > 0) {
                        while (c.moveToNext()) {
                            SensorData item = new SensorData(c, false);

                            sensors.add(item);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                    close();
                }

                if (sensors.isEmpty()) {
                    callback.onDataNotAvailable();
                } else {
                    callback.onSensorsLoaded(sensors);
                }
            }

        });
        t.start();
    }

    /**
     * Looks up one sensor by exact address; if several rows share the address only the first
     * returned is used, and an empty result or query failure gives onDataNotAvailable.
     */
    @Override
    public void getSensor(String address, GetSensorCallback callback) {
        checkNotNull(address);
        checkNotNull(callback);

        SensorData sensor = null;

        String[] projection = SensorDataPersistenceContract.getAllKeys();

        String selection = "address = ?";
        String[] selectionArgs = {address};

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor c = null;

        try {
            c = db.query(
                    "tktsensor", projection, selection, selectionArgs, null, null, null
            );

            if (c != null && c.getCount() > 0) {
                // A fresh cursor sits before the first row, so it must be moved before SensorData
                // reads columns from it.
                c.moveToFirst();
                sensor = new SensorData(c, false);
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (c != null) {
                c.close();
            }
            close();
        }

        if (sensor != null) {
            callback.onSensorLoaded(sensor);
        } else {
            callback.onDataNotAvailable();
        }
    }

    /**
     * Inserts a new row from the result's values plus datecreated; the database is closed in
     * finally before any exception leaves the method.
     */
    @Override
    public void saveSensor(CommandResult sensor) throws ApplicationRuntimeException {

        checkNotNull(sensor);

        ContentValues values = sensor.retrieveValues();
        // datecreated is filled from the last-updated time, and it is this value that the list
        // queries sort on, newest first.
        values.put("datecreated", sensor.getLastUpdated());


        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        try {
            db.insertOrThrow(
                    "tktsensor",
                    null,
                    values);
        } catch (SQLiteConstraintException e) {
            // Any constraint violation, for example a second insert with an address already
            // stored, reaches the caller as SensorExistsRuntimeException naming that address.
            throw new SensorExistsRuntimeException(sensor.getAddress() + " already exists in the database");
        } finally {
            close();
        }
    }

    /**
     * Reads the stored row for the result's address and rewrites it only if it is missing or any
     * compared field differs; returns true only when the update touched at least one row.
     */
    @Override
    public boolean updateSensor(CommandResult sensor) {
        checkNotNull(sensor);

        String[] projection = SensorDataPersistenceContract.getAllKeys();

        String selection = "address = ?";

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        SensorData sensorTest = null;
        Cursor c = null;

        // This read phase does not close the database, because the same handle is used for the
        // update that may follow.
        try {
            String[] selectionArgs = {sensor.getAddress()};
            c = db.query(
                    "tktsensor", projection, selection, selectionArgs, null, null, null /*sortOrder*/);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                sensorTest = new SensorData(c, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Only write when the stored row differs from the given result
        if (sensorTest == null
                || !sensorTest.getAddress().equals(sensor.getAddress())
                || sensorTest.getBatteryLevel() != sensor.getBatteryLevel()
                || sensorTest.getCo2() != sensor.getCo2()
                || sensorTest.getCurrentStageOrder() != sensor.getCurrentStageOrder()
                || sensorTest.getDateCreated() != sensor.getDateCreated()
                || !sensorTest.getDeviceType().equals(sensor.getDeviceType())
                || sensorTest.getDeviceTypeId() != sensor.getDeviceTypeId()
                || !sensorTest.getFirmwareVersion().equals(sensor.getFirmwareVersion())
                || sensorTest.getHumidity() != sensor.getHumidity()
                || !sensorTest.getHumidityThreshold().equals(sensor.getHumidityThreshold())
                || !sensorTest.getIcon().equals(sensor.getIcon())
                || sensorTest.getLastDownloaded() != sensor.getLastDownloaded()
                || sensorTest.getLastUpdated() != sensor.getLastUpdated()
                || sensorTest.getLux() != sensor.getLux()
                || !sensorTest.getLuxThreshold().equals(sensor.getLuxThreshold())
                || sensorTest.getMoisture() != sensor.getMoisture()
                || !sensorTest.getMoistureThreshold().equals(sensor.getMoistureThreshold())
                || !sensorTest.getName().equals(sensor.getName())
                || sensorTest.getNutrient() != sensor.getNutrient()
                || !sensorTest.getNutrientThreshold().equals(sensor.getNutrientThreshold())
                || sensorTest.getOffsetDay() != sensor.getOffsetDay()
                || sensorTest.getPeriod() != sensor.getPeriod()
                || sensorTest.getPlantId() != sensor.getPlantId()
                || sensorTest.getResetTimestamp() != sensor.getResetTimestamp()
                || sensorTest.getRoomId() != sensor.getRoomId()
                || sensorTest.getStartDate() != sensor.getStartDate()
                || sensorTest.getTemperature() != sensor.getTemperature()
                || !sensorTest.getTemperatureThreshold().equals(sensor.getTemperatureThreshold())
                || !sensorTest.getThiThreshold().equals(sensor.getThiThreshold())
                || sensorTest.getUv() != sensor.getUv()
                || sensorTest.getVoc() != sensor.getVoc()
                || sensorTest.getUserNotifEmail() != sensor.getUserNotifEmail()
                || sensorTest.isShowThi() != sensor.isShowThi()
                || sensorTest.isShowHorticulture() != sensor.isShowHorticulture()
                ) {

            // Every column that retrieveValues supplies is written, not only the fields that
            // changed, so one differing field rewrites the whole value set for that address.
            ContentValues values = sensor.retrieveValues();

            String selection1 = "address = ?";
            String[] selectionArgs1 = {sensor.getAddress()};
            // Stays 0 if the update throws, which makes the method return false.
            int count = 0;
            try {
                count = db.update(
                        "tktsensor",
                        values,
                        selection1,
                        selectionArgs1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally{
                close();
            }

            // Example: a stored row whose battery level differs updates one row and returns true;
            // no stored row still reaches the update, matches zero rows and returns false, since
            // this method never inserts.
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            // An identical stored row returns false without writing.
            return false;
        }
    }

    /**
     * Writes the given map as column-to-value pairs onto the row with this address; the
     * updated-row count is ignored and failures are only printed.
     */
    @Override
    public void updateSensor(String address, Map<String, String> details) {
        checkNotNull(address);

        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> entry : details.entrySet()){
            // The upgradeable key is parsed with Integer.valueOf, so a non-numeric value throws
            // NumberFormatException before the database is opened; every other value is stored as
            // its string. Example: {"upgradeable":"1","name":"Kitchen"} stores upgradeable as
            // integer 1 and name as the string "Kitchen".
            if (entry.getKey().equals("upgradeable")){
                values.put(entry.getKey(), Integer.valueOf(entry.getValue()));
            }else{
                values.put(entry.getKey(), entry.getValue());

            }
        }

        String selection = "address = ?";
        String[] selectionArgs = { address };

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        try {
            db.update(
                    "tktsensor",
                    values,
                    selection,
                    selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            close();
        }
    }

    /**
     * Updates each listed sensor by address with its full value set on one open database, adds up
     * the rows changed, closes once at the end, and then reports through the callback.
     */
    @Override
    public void updateHorticultureSensor(List<CommandResult> sensors, OnFinishUpdateCallback updateCallback) {

        // Sized to the list; countDown sits outside the try, so every item counts down, including
        // one whose update threw.
        CountDownLatch countDownLatch = new CountDownLatch(sensors.size());

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int totalUpdatedRow = 0;

        for (int i = 0; i < sensors.size(); i++){
            ContentValues values = sensors.get(i).retrieveValues();

            String selection = "address = ?";
            String[] selectionArgs = {sensors.get(i).getAddress()};

            try {
                int count = db.update(
                        "tktsensor",
                        values,
                        selection,
                        selectionArgs);

                totalUpdatedRow += count;

            } catch (Exception e) {
                // A failing item adds nothing to the total, and the remaining items still run.
                e.printStackTrace();
            }

            countDownLatch.countDown();
        }
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        close();

        // Example: an empty list builds a latch of zero, skips the loop, and reports
        // onSuccessUpdate with a total of 0.
        if (totalUpdatedRow < 0) {
            updateCallback.onFailedUpdate();
        } else {
            updateCallback.onSuccessUpdate();
        }
    }

    /**
     * Turns off show_thi and thi_notif for each passed sensor whose in-memory show_thi flag or THI
     * threshold is enabled; the decision uses the passed objects, not the stored rows.
     */
    @Override
    public void forceDisableAllSensorsThi(List<SensorData> sensors, OnDisableThiSensorListener onDisableThiSensorListener) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        for (SensorData sensor : sensors){
            if (sensor.isShowThi() || sensor.getThiThreshold().isEnabled()) {
                ContentValues values = new ContentValues();
                values.put("show_thi", false);
                values.put("thi_notif", false);

                String selection = "address = ?";
                String[] selectionArgs = {sensor.getAddress()};

                try {
                    db.update(
                            "tktsensor",
                            values,
                            selection,
                            selectionArgs);

                    // Called after update returns, even when no row had that address, since only
                    // an exception skips it.
                    onDisableThiSensorListener.onSuccessUpdate(sensor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Closed once after the loop so every update shares one open database.
        close();
    }

    /**
     * A null where clause deletes every row in the table.
     */
    @Override
    public void deleteAllSensors() {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        try {
            db.delete("tktsensor", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * Deleting an address that is not stored matches nothing and throws nothing; the deleted-row
     * count is ignored.
     */
    @Override
    public void deleteSensor(String address) {
        checkNotNull(address);

        // Define 'where' part of query.
        String selection = "address = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {address};

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        try {
            db.delete("tktsensor", selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * Sets show_thi and thi_notif to 0 on every row; onSensorResetFinish runs when any row is
     * counted, while an empty table or a failed update gives onNoSensorReset.
     */
    @Override
    public void resetSensorsThi(ResetSensorCallback resetSensorCallback) {
        ContentValues values = new ContentValues();
        values.put("show_thi", 0);
        values.put("thi_notif", 0);

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        int totalResetRow = 0;

        try {
            totalResetRow = db.update(
                    "tktsensor",
                    values,
                    null,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            close();
        }

        // Rows that already held 0 are still counted, so any non-empty table reports
        // onSensorResetFinish when the update succeeds.
        if (totalResetRow > 0){
            resetSensorCallback.onSensorResetFinish();
        }  else{
            resetSensorCallback.onNoSensorReset();
        }

    }

    /**
     * Zeroes lastdownloaded and resetTimestamp on every row, with the same callback choice as
     * resetSensorsThi.
     */
    @Override
    public void resetSensorsTimestamp(ResetSensorCallback resetSensorCallback) {
        ContentValues values = new ContentValues();
        values.put("lastdownloaded", 0L);
        values.put("resetTimestamp", 0L);

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        int totalResetRow = 0;

        try {
            totalResetRow = db.update(
                    "tktsensor",
                    values,
                    null,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            close();
        }

        if (totalResetRow > 0){
            resetSensorCallback.onSensorResetFinish();
        }  else{
            resetSensorCallback.onNoSensorReset();
        }
    }

    /**
     * Same zeroing for one address; an unknown address updates no row and gives onNoSensorReset.
     */
    @Override
    public void resetSensorTimestamp(String address, ResetSensorCallback resetSensorCallback) {
        checkNotNull(address);

        ContentValues values = new ContentValues();
        values.put("lastdownloaded", 0L);
        values.put("resetTimestamp", 0L);

        String selection = "address = ?";
        String[] selectionArgs = { address };

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        int totalResetRow = 0;

        try {
            totalResetRow = db.update(
                    "tktsensor",
                    values,
                    selection,
                    selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            close();
        }

        if (totalResetRow > 0){
            resetSensorCallback.onSensorResetFinish();
        }  else{
            resetSensorCallback.onNoSensorReset();
        }
    }

    /**
     * Writes the caller's values instead of zeros; the lastupdated parameter goes into the
     * lastdownloaded column. Example: address "A", 500, 400 sets lastdownloaded 500 and
     * resetTimestamp 400 on that row.
     */
    @Override
    public void resetSensorTimestamp(String address, long lastupdated, long resetTimestamp, ResetSensorCallback resetSensorCallback) {
        checkNotNull(address);

        ContentValues values = new ContentValues();
        values.put("lastdownloaded", lastupdated);
        values.put("resetTimestamp", resetTimestamp);

        String selection = "address = ?";
        String[] selectionArgs = { address };

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        int totalResetRow = 0;

        try {
            totalResetRow = db.update(
                    "tktsensor",
                    values,
                    selection,
                    selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            close();
        }

        if (totalResetRow > 0){
            resetSensorCallback.onSensorResetFinish();
        }  else{
            resetSensorCallback.onNoSensorReset();
        }
    }


    /**
     * Closes the shared helper, not only the database handle of the current call; SQLiteOpenHelper
     * opens a database again on the next getReadableDatabase or getWritableDatabase call.
     */
    private void close() {
        mDbHelper.close();
    }
}
