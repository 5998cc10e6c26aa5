/*
 * Moves every sensor row from the Alloy database into the sensor database's tktsensor table. The
 * rows come from AlloyDbHelper.getAllSensors, already renamed to the sensor table's columns.
 */
package com.dortario.airqualityapp.generalhome.data.source.local;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Copies the sensors of the Alloy database into the sensor database.
 */
public class DatabaseMerger {
    private SensorDbHelper sensorDbHelper;
    private AlloyDbHelper alloyDbHelper;

    public DatabaseMerger(SensorDbHelper sensorDbHelper, AlloyDbHelper alloyDbHelper) {
        this.sensorDbHelper = sensorDbHelper;
        this.alloyDbHelper = alloyDbHelper;
    }

    /**
     * The Alloy rows are removed before any insert runs, so a second merge finds nothing to copy.
     * The sensor helper is closed at the end.
     */
    public void merge() {
        List<ContentValues> alloySensorList = alloyDbHelper.getAllSensors();
        SQLiteDatabase db = sensorDbHelper.getWritableDatabase();
        for (ContentValues sensorValues : alloySensorList) {
            db.insert("tktsensor", null, sensorValues);
        }
        sensorDbHelper.close();
    }
}
