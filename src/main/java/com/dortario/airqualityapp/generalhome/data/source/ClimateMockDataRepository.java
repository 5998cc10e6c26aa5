/*
 * Supplies mock climate data through the ClimateDataSource contract. getAllClimateData is the only
 * method that reaches a ClimateLocalMockDataSource, passing the caller's callback through. Every
 * other method only writes a debug log line, so callbacks given to them are never called and
 * getUnsyncRecords returns null. Like the real repository it is a watchable subject shared as one
 * instance built on the first getInstance call. No method here calls setChanged or notifyWatchers,
 * so its watchers never hear from it.
 */
package com.dortario.airqualityapp.generalhome.data.source;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.local.climate.ClimateLocalMockDataSource;
import com.dortario.airqualityapp.generalhome.exceptions.ApplicationRuntimeException;
import com.dortario.airqualityapp.generalhome.info.chart.ChartRange;
import com.dortario.airqualityapp.generalhome.util.observable.Subject;

import java.util.List;

import org.json.JSONArray;

public class ClimateMockDataRepository extends Subject<SensorData> implements ClimateDataSource {
    private static ClimateMockDataRepository mInstance = null;

    private final String TAG = "ClimateMockDataRepository";
    /**
     * Shared log message for every method that does nothing but log.
     */
    private final String NO_IMPLEMENTATION = "No implementation.";

    private final ClimateLocalMockDataSource mLocalMockDataSource;

    private ClimateMockDataRepository(ClimateLocalMockDataSource localDataSource) {
        mLocalMockDataSource = Preconditions.checkNotNull(localDataSource);
        AirComfortApplication.logDiffSinceStart("ClimateMockDataRepository");
    }

    /**
     * Keeps the source from the first call only; a null source on that call throws
     * NullPointerException.
     */
    public static ClimateMockDataRepository getInstance(ClimateLocalMockDataSource source) {
        if (mInstance == null) {
            mInstance = new ClimateMockDataRepository(source);
        }
        return mInstance;
    }

    @Override
    public void saveClimateData(CommandResult commandResult, List<ClimateDataLog> logs) throws ApplicationRuntimeException {
        Logger.d(TAG, NO_IMPLEMENTATION);
    }

    @Override
    public void markSynchronizedRecords(String sensor, long[] ids) throws ApplicationRuntimeException {
        Logger.d(TAG, NO_IMPLEMENTATION);
    }

    @Override
    public void getLatestTimestamp(String sensor, LoadTimestampCallback callback) {
        Logger.d(TAG, NO_IMPLEMENTATION);
    }

    @Override
    public void getOldestTimestamp(String sensor, LoadTimestampCallback callback) {
        Logger.d(TAG, NO_IMPLEMENTATION);
    }

    @Override
    public void deleteAllClimateData(String sensor) {
        Logger.d(TAG, NO_IMPLEMENTATION);
    }

    @Override
    public void getAllClimateData(LoadAllClimateDataCallback callback) {
        // The only delegation here; the mock source decides what it reports to the callback.
        mLocalMockDataSource.getAllClimateData(callback);
    }

    @Override
    public void getClimateData(String sensor, ChartRange range, LoadClimateDataCallback callback) {
        Logger.d(TAG, NO_IMPLEMENTATION);
    }

    @Override
    public void deleteAllClimateData() {
        Logger.d(TAG, NO_IMPLEMENTATION);
    }

    @Override
    public void markAsUnsyncAllRecords() {
        Logger.d(TAG, NO_IMPLEMENTATION);
    }

    @Override
    public JSONArray getUnsyncRecords(String sensor) {
        Logger.d(TAG, NO_IMPLEMENTATION);
        // Callers must handle null here, as no records are produced.
        return null;
    }
}
