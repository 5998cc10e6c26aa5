/*
 * Loads every row of the plants table through the shared SensorDbHelper and passes the result to a
 * callback, building one PlantsData per row. The single instance is created on the first
 * getInstance call and reused afterwards. After each read, the cursor is closed and then the
 * helper itself is closed, so nothing stays open between calls.
 */
package com.dortario.airqualityapp.generalhome.data.source.local.horticulture.Plants;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.data.horticulture.PlantsData;
import com.dortario.airqualityapp.generalhome.data.source.PlantsDataSource;
import com.dortario.airqualityapp.generalhome.data.source.local.SensorDbHelper;

import java.util.ArrayList;
import java.util.List;

public class PlantsLocalDataSource implements PlantsDataSource {
    private static PlantsLocalDataSource mInstance;
    private final SensorDbHelper mDbHelper;
    private final String TAG = "PlantsLocalDataSource";

    private PlantsLocalDataSource(Context context) {
        Preconditions.checkNotNull(context);
        mDbHelper = SensorDbHelper.getInstance(context);
        AirComfortApplication.logDiffSinceStart(TAG);
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static PlantsLocalDataSource getInstance(Context context) {
        if (mInstance == null)
            mInstance = new PlantsLocalDataSource(context);
        return mInstance;
    }

    @Override
    public void getPlants(OnPlantsLoadedCallback callback) {
        Preconditions.checkNotNull(callback);
        List<PlantsData> plantsDataList = new ArrayList<>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // A null projection and null selection read all columns of all rows.
            cursor = db.query(PlantsPersistenceContract.Entry.TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    plantsDataList.add(new PlantsData(cursor));
                }
            }
        } catch (Exception e) {
            // A failed query is only printed, and the list keeps whatever rows were added before
            // the failure, possibly none.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }
        // An empty table and a failed query both end in onPlantsFailedLoad. The callback runs on
        // the calling thread after the database has been closed.
        if (plantsDataList.isEmpty())
            callback.onPlantsFailedLoad();
        else
            callback.onPlantsSuccessLoad(plantsDataList);
    }


    @Override
    public void updatePlants(PlantsData plantsData, OnPlantsUpdate callback) {
    }

    private void close(){
        mDbHelper.close();
    }
}
