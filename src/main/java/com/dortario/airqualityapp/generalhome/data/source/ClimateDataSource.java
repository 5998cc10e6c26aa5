/*
 * Contract for climate log storage: saving logs from a command result, marking records as
 * synchronized or unsynchronized, deleting per sensor or everything, and reading logs, timestamps
 * and unsynchronized records. Reads report through callbacks that either deliver data or signal
 * onDataNotAvailable, except getUnsyncRecords, which returns a JSONArray directly.
 */
package com.dortario.airqualityapp.generalhome.data.source;

import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.exceptions.ApplicationRuntimeException;
import com.dortario.airqualityapp.generalhome.info.chart.ChartRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public interface ClimateDataSource {
    interface LoadClimateDataCallback {
        void onClimateDataLoaded(List<ClimateDataLog> logs);

        void onDataNotAvailable();
    }

    interface LoadAllClimateDataCallback {
        /**
         * Delivers a count named sensors together with the logs grouped in a map under String
         * keys.
         */
        void onAllClimateDataLoaded(int sensors, Map<String, ArrayList<ClimateDataLog>> map);

        void onDataNotAvailable();
    }

    interface LoadTimestampCallback {
        void onTimestampLoaded(long timestamp);

        void onDataNotAvailable();
    }

    void saveClimateData(CommandResult commandResult, List<ClimateDataLog> logs) throws ApplicationRuntimeException;

    void markSynchronizedRecords(String sensor, long[] ids) throws ApplicationRuntimeException;

    void getLatestTimestamp(String sensor, LoadTimestampCallback callback);

    void getOldestTimestamp(String sensor, LoadTimestampCallback callback);

    /**
     * Overloaded: this form takes a sensor, while the no-argument form below takes none.
     */
    void deleteAllClimateData(String sensor);

    void getAllClimateData(LoadAllClimateDataCallback callback);

    void getClimateData(String sensor, ChartRange range, LoadClimateDataCallback callback);

    void deleteAllClimateData();

    void markAsUnsyncAllRecords();

    JSONArray getUnsyncRecords(String sensor);

}
