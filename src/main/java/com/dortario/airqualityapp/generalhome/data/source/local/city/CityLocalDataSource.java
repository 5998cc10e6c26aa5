/*
 * Reads city rows from the local SQLite database and hands them to a callback before returning, on
 * the calling thread. A single lazily created instance holds the helper from
 * SensorDbHelper.getInstance. Each query opens a readable database, turns every cursor row into a
 * City, and then closes both the cursor and the helper in finally. An empty list, whether there
 * were no rows or an exception was caught, goes to onDataNotAvailable; anything else goes to
 * onSuccessLoaded.
 */
package com.dortario.airqualityapp.generalhome.data.source.local.city;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.data.city.City;
import com.dortario.airqualityapp.generalhome.data.source.CitySource;
import com.dortario.airqualityapp.generalhome.data.source.local.SensorDbHelper;

import java.util.ArrayList;
import java.util.List;

public class CityLocalDataSource implements CitySource {

    /**
     * Set on the first getInstance call and reused afterwards.
     */
    private static CityLocalDataSource mInstance;

    private final SensorDbHelper mDbHelper;

    /**
     * Only the first call's context builds the instance; later calls return that instance whatever
     * context they pass.
     */
    public static CityLocalDataSource getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CityLocalDataSource(context);
        }

        return mInstance;
    }

    private CityLocalDataSource(Context context) {
        Preconditions.checkNotNull(context);
        mDbHelper = SensorDbHelper.getInstance(context);
        AirComfortApplication.logDiffSinceStart("CityLocalDataSource");
    }

    @Override
    public void getAllCities(LoadCityCallback callback) {

        Preconditions.checkNotNull(callback);

        List<City> cities = new ArrayList<>();

        String[] projection = CityPersistenceContract.getAllKeys();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // Declared outside the try so finally can close it even when the query or row mapping
        // throws.
        Cursor c = null;
        try {
            // Reads every column in getAllKeys order and sorts by name descending, so a row named
            // B comes before a row named A.
            c = db.query(CityPersistenceContract.Entry.TABLE_NAME,
                    projection, null, null, null, null,
                    CityPersistenceContract.Entry.KEY_CITY_NAME + " DESC");

            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    City city = new com.dortario.airqualityapp.generalhome.data.city.City(c);
                    cities.add(city);
                }
            }
        } catch (Exception e) {
            // The exception is printed and swallowed, and rows added before the failure stay in
            // the list, so a partial list can still reach onSuccessLoaded.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            // Closes the helper after every query, so the next call reopens the database through
            // getReadableDatabase.
            close();
        }

        if (cities.isEmpty()) {
            callback.onDataNotAvailable();
        } else {
            callback.onSuccessLoaded(cities);
        }
    }

    @Override
    public void getCities(String countryCode, LoadCityCallback callback) {

        // The country code is bound to the placeholder and matched exactly. There is no ORDER BY,
        // so rows come back in whatever order SQLite returns them.
        Preconditions.checkNotNull(countryCode);
        Preconditions.checkNotNull(callback);

        String[] projection = CityPersistenceContract.getAllKeys();

        // Define 'where' part of query.
        String selection = CityPersistenceContract.Entry.KEY_CITY_COUNTRY_CODE + " = ?";

        // Specify arguments in placeholder order.
        String[] selectionArgs = {countryCode};


        List<City> cities = new ArrayList<>();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor c = null;
        try {
            c = db.query(CityPersistenceContract.Entry.TABLE_NAME,
                    projection, selection, selectionArgs, null, null,
                    null);

            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    City city = new com.dortario.airqualityapp.generalhome.data.city.City(c);
                    cities.add(city);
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

        if (cities.isEmpty()) {
            callback.onDataNotAvailable();
        } else {
            callback.onSuccessLoaded(cities);
        }
    }

    /**
     * Closes the helper from SensorDbHelper.getInstance, which the other data sources in this
     * document also use.
     */
    private void close() {
        mDbHelper.close();
    }
}
