/*
 * Stores and reads climate logs for sensors through a ClimateLocalDataSource, and acts as a
 * watchable subject. Every read, delete and sync-marking call is passed straight to the local
 * source. Only saveClimateData adds behavior: after a successful save it marks the subject changed
 * and notifies watchers with the command result. One instance is shared, built on the first
 * getInstance call.
 */
package com.dortario.airqualityapp.generalhome.data.source;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.local.climate.ClimateLocalDataSource;
import com.dortario.airqualityapp.generalhome.exceptions.ApplicationRuntimeException;
import com.dortario.airqualityapp.generalhome.info.chart.ChartRange;
import com.dortario.airqualityapp.generalhome.util.observable.Subject;

import java.util.List;

import org.json.JSONArray;

public class ClimateDataRepository extends Subject<SensorData> implements ClimateDataSource {
    private static ClimateDataRepository mInstance = null;

    private final ClimateLocalDataSource mLocalDataSource;

    private ClimateDataRepository(ClimateLocalDataSource localDataSource) {
        mLocalDataSource = Preconditions.checkNotNull(localDataSource);
        AirComfortApplication.logDiffSinceStart("ClimateDataRepository");
    }

    /**
     * The first call fixes the local source for the life of the process, and later arguments are
     * ignored. A null source on the first call throws NullPointerException and leaves no instance
     * behind.
     */
    public static ClimateDataRepository getInstance(ClimateLocalDataSource source) {
        if (mInstance == null) {
            mInstance = new ClimateDataRepository(source);
        }
        return mInstance;
    }

    @Override
    public void saveClimateData(CommandResult commandResult, List<ClimateDataLog> logs) throws ApplicationRuntimeException {
        // The save comes first so that watchers hear only about data already stored. If it throws
        // ApplicationRuntimeException, control leaves before setChanged and no watcher is
        // notified.
        mLocalDataSource.saveClimateData(commandResult, logs);
        setChanged();
        notifyWatchers(commandResult);

    }

    @Override
    public void markSynchronizedRecords(String sensor, long[] ids) throws ApplicationRuntimeException {
        mLocalDataSource.markSynchronizedRecords(sensor, ids);
    }

    @Override
    public void getLatestTimestamp(String sensor, LoadTimestampCallback callback) {
        mLocalDataSource.getLatestTimestamp(sensor, callback);
    }

    @Override
    public void getOldestTimestamp(String sensor, LoadTimestampCallback callback) {
        mLocalDataSource.getOldestTimestamp(sensor, callback);
    }

    @Override
    public void deleteAllClimateData(String sensor) {
        mLocalDataSource.deleteAllClimateData(sensor);
    }

    @Override
    public void getAllClimateData(LoadAllClimateDataCallback callback) {
        mLocalDataSource.getAllClimateData(callback);
    }

    @Override
    public void getClimateData(String sensor, ChartRange range, LoadClimateDataCallback callback) {
        mLocalDataSource.getClimateData(sensor, range, callback);
    }

    @Override
    public void deleteAllClimateData() {
        mLocalDataSource.deleteAllClimateData();
    }

    @Override
    public void markAsUnsyncAllRecords() {
        mLocalDataSource.markAsUnsyncAllRecords();
    }

    /**
     * Unlike the other reads, this one returns its result directly instead of through a callback.
     */
    @Override
    public JSONArray getUnsyncRecords(String sensor) {
        return mLocalDataSource.getUnsyncRecords(sensor);
    }
}
