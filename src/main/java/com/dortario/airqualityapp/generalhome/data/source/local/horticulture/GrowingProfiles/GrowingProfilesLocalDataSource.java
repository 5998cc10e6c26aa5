/*
 * Loads growing profile rows from the local SQLite database through a lazily created singleton
 * holding the SensorDbHelper. Each method runs a raw SELECT *, turns each cursor row into
 * GrowingProfilesData, and closes the cursor and the helper in finally. It then calls
 * onLoadSuccess with the list, or onLoadFailed when the list is empty. Exceptions are caught and
 * printed, so a failed query and a query with no rows both end in onLoadFailed.
 */
package com.dortario.airqualityapp.generalhome.data.source.local.horticulture.GrowingProfiles;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.data.horticulture.GrowingProfilesData;
import com.dortario.airqualityapp.generalhome.data.source.GrowingProfilesDataSource;
import com.dortario.airqualityapp.generalhome.data.source.local.SensorDbHelper;

import java.util.ArrayList;
import java.util.List;

public class GrowingProfilesLocalDataSource implements GrowingProfilesDataSource {

    private final String TAG = "GrowingProfilesLocalDataSource";

    private static GrowingProfilesLocalDataSource mInstance;

    private final SensorDbHelper mDbHelper;

    /**
     * Only the first call's context builds the instance; later calls return it unchanged.
     */
    public static GrowingProfilesLocalDataSource getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GrowingProfilesLocalDataSource(context);
        }
        return mInstance;
    }

    private GrowingProfilesLocalDataSource(Context context) {

        Preconditions.checkNotNull(context);

        mDbHelper = SensorDbHelper.getInstance(context);
        AirComfortApplication.logDiffSinceStart("GrowingProfilesLocalDataSource");
    }

    @Override
    public void getGrowingProfiles(OnLoadGrowingProfiles callback) {

        Preconditions.checkNotNull(callback);

        List<GrowingProfilesData> growingProfilesDataList = new ArrayList<>();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Declared outside the try so finally can close it after a failed query or a failed row
        // mapping.
        Cursor c = null;

        try {
            // Execute select
            c = db.rawQuery(
                    "SELECT * FROM "
                            + GrowingProfilePersistenceContract.Entry.TABLE_NAME, null);

            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    GrowingProfilesData growingProfilesData =
                            new GrowingProfilesData(c);
                    growingProfilesDataList.add(growingProfilesData);
                }
            }

        } catch (Exception e) {
            // Printed and swallowed; rows read before the failure stay in the list and can still
            // be passed to onLoadSuccess.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            // Closes the helper after every call, so the next query reopens the database.
            close();
        }

        if (growingProfilesDataList.isEmpty()) {
            callback.onLoadFailed();
        } else {
            callback.onLoadSuccess(growingProfilesDataList);
        }

    }

    @Override
    public void getGrowingProfile(int plantID, OnLoadGrowingProfiles callback) {

        Preconditions.checkNotNull(callback);

        List<GrowingProfilesData> growingProfilesDataList = new ArrayList<>();

        // The int plantID is joined into the SQL text. For example, plantID 7 gives "SELECT * FROM
        // growing_profiles WHERE plant_id = 7 ORDER BY id ASC".
        String sql = "SELECT * FROM "
                + GrowingProfilePersistenceContract.Entry.TABLE_NAME
                + " WHERE " + GrowingProfilePersistenceContract.Entry.KEY_PLANT_ID
                + " = " + plantID + " ORDER BY "
                + GrowingProfilePersistenceContract.Entry.KEY_ID + " ASC";

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = null;

        try {
            // Execute select
            c = db.rawQuery(sql, null);

            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    GrowingProfilesData growingProfilesData =
                            new GrowingProfilesData(c);
                    growingProfilesDataList.add(growingProfilesData);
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

        // A plant with no profile rows gets onLoadFailed, the same outcome as a query error.
        if (growingProfilesDataList.isEmpty()) {
            callback.onLoadFailed();
        } else {
            callback.onLoadSuccess(growingProfilesDataList);
        }

    }

    /**
     * Closes the helper from SensorDbHelper.getInstance, which the other data sources in this
     * document also obtain.
     */
    private void close() {
        mDbHelper.close();
    }
}
