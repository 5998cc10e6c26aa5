/*
 * Implements ClimateDataSource mostly with stubs that only log "No implementation." and return,
 * without calling any callback they are given. deleteAllClimateData(address) is the one method
 * that touches the database: it deletes the SensorData rows whose sensorid matches and then closes
 * the helper. getAllClimateData builds fixed readings in memory, and getUnsyncRecords returns an
 * empty JSON array. getInstance caches one instance, but the constructor is public, so instances
 * can also be made directly.
 */
package com.dortario.airqualityapp.generalhome.data.source.local.climate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.data.climate.CO2;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.climate.Humidity;
import com.dortario.airqualityapp.generalhome.data.climate.LUX;
import com.dortario.airqualityapp.generalhome.data.climate.Moisture;
import com.dortario.airqualityapp.generalhome.data.climate.Nutrient;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.UV;
import com.dortario.airqualityapp.generalhome.data.climate.VOC;
import com.dortario.airqualityapp.generalhome.data.source.ClimateDataSource;
import com.dortario.airqualityapp.generalhome.data.source.local.SensorDbHelper;
import com.dortario.airqualityapp.generalhome.exceptions.ApplicationRuntimeException;
import com.dortario.airqualityapp.generalhome.info.chart.ChartRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ClimateLocalMockDataSource implements ClimateDataSource {

    /**
     * The tag and the message are written by every stub method.
     */
    private final String TAG = "ClimateLocalMockDataSource";
    private final String NO_IMPLEMENTATION = "No implementation.";

    /**
     * Set only by getInstance. Objects made with the public constructor are not stored here.
     */
    private static ClimateLocalMockDataSource mInstance;

    private final SensorDbHelper mDbHelper;

    /**
     * Public, so direct calls bypass the cached instance and each create a separate object.
     */
    public ClimateLocalMockDataSource(Context context) {
        Preconditions.checkNotNull(context);

        mDbHelper = SensorDbHelper.getInstance(context);
        AirComfortApplication.logDiffSinceStart("ClimateLocalMockDataSource");
    }

    /**
     * Only the first call's context builds the instance; later calls ignore their argument.
     */
    public static ClimateLocalMockDataSource getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ClimateLocalMockDataSource(context);
        }

        return mInstance;
    }

    @Override
    public void saveClimateData(CommandResult commandResult, List<ClimateDataLog> sensorData) throws ApplicationRuntimeException {
        Logger.d(TAG, NO_IMPLEMENTATION);
    }

    @Override
    public void markSynchronizedRecords(String address, long[] ids) throws ApplicationRuntimeException {
        Logger.d(TAG, NO_IMPLEMENTATION);
    }

    /**
     * The callback is never invoked here, and the same holds for getOldestTimestamp and
     * getClimateData.
     */
    @Override
    public void getLatestTimestamp(String address, LoadTimestampCallback callback) {
        Logger.d(TAG, NO_IMPLEMENTATION);
    }

    @Override
    public void getOldestTimestamp(String address, LoadTimestampCallback callback) {
        Logger.d(TAG, NO_IMPLEMENTATION);
    }

    @Override
    public void deleteAllClimateData(String address) {

        // A null address throws before the database is opened.
        Preconditions.checkNotNull(address);

        // Define 'where' part of query.
        String selection = ClimateDataPersistenceContract.Entry.KEY_ADDRESS + " = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {address};

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        try {
            // The address is bound to the placeholder. The count of deleted rows is discarded, and
            // matching no rows is not an error.
            db.delete(ClimateDataPersistenceContract.Entry.TABLE_NAME, selection, selectionArgs);
        } catch (Exception e) {
            // Failures are printed and swallowed, so the caller cannot tell whether anything was
            // deleted.
            e.printStackTrace();
        } finally {
            // The helper is closed whether or not the delete succeeded.
            close();
        }
    }

    /**
     * Builds fixed data in memory without touching the database. One address key holds 4000
     * identical logs, since i runs from 0 to 3999 inclusive. Each log has the same timestamp,
     * every reading is 50 and the last flag is false.
     */
    @Override
    public void getAllClimateData(LoadAllClimateDataCallback callback) {

        Preconditions.checkNotNull(callback);

        Map<String, ArrayList<ClimateDataLog>> climateData = new HashMap<>();

        for (int i = 0; i < 4000; i++) {
            // The key is missing only on the first pass, so the list is created once and every
            // later pass appends to it.
            if (!climateData.containsKey("88:99:AA:BB:CC:DD:EE")) {
                climateData.put("88:99:AA:BB:CC:DD:EE", new ArrayList<ClimateDataLog>());
            }
            climateData.get("88:99:AA:BB:CC:DD:EE")
                    .add(
                            new ClimateDataLog(
                                    TktTimestamp.fromUnixTimestamp(1511148917L),
                                    new Humidity(50.0F),
                                    new Temperature(50.0F),
                                    new CO2(50),
                                    new VOC(50),
                                    new Moisture(50.0F),
                                    new Nutrient(50.0F),
                                    new LUX(50.0F),
                                    new UV(50.0F),
                                    false
                            )
                    );
        }

        // The count 4000 is a literal that matches the loop bound; if the loop bound changes, this
        // number must change with it to stay equal to the list size.
        callback.onAllClimateDataLoaded(4000, climateData);
    }

    @Override
    public void getClimateData(String address, ChartRange chartRange, LoadClimateDataCallback loadClimateDataCallback) {
        Logger.d(TAG, NO_IMPLEMENTATION);
    }

    @Override
    public void deleteAllClimateData() {
        // This overload with no arguments does nothing, unlike deleteAllClimateData(address),
        // which deletes rows.
        Logger.d(TAG, NO_IMPLEMENTATION);
    }

    @Override
    public void markAsUnsyncAllRecords() {
        Logger.d(TAG, NO_IMPLEMENTATION);
    }

    @Override
    public JSONArray getUnsyncRecords(String address) {
        // The address is null-checked even though the result does not depend on it; each call
        // returns a new, empty array.
        Preconditions.checkNotNull(address);
        return new JSONArray();
    }

    private void close() {
        mDbHelper.close();
    }
}
