/*
 * Serves city lists by passing each query to a CityLocalDataSource held by one shared instance.
 * getInstance creates that instance on first use. Both query methods give the local source a
 * wrapper callback, which forwards either the loaded list or the no-data signal to the caller's
 * callback unchanged.
 */
package com.dortario.airqualityapp.generalhome.data.source;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.data.city.City;
import com.dortario.airqualityapp.generalhome.data.source.local.city.CityLocalDataSource;

import java.util.List;

public class CityRepository implements CitySource {
    private static CityRepository mInstance = null;

    private final CityLocalDataSource mLocalDataSource;

    private CityRepository(CityLocalDataSource localDataSource) {
        mLocalDataSource = Preconditions.checkNotNull(localDataSource);
        AirComfortApplication.logDiffSinceStart("CityRepository");
    }

    /**
     * Only the source passed on the first call is used, and later arguments are ignored. A null
     * source on that first call throws NullPointerException from checkNotNull and leaves mInstance
     * null, so the next call tries again.
     */
    public static CityRepository getInstance(CityLocalDataSource cityData) {
        if (mInstance == null) {
            mInstance = new CityRepository(cityData);
        }
        return mInstance;
    }

    @Override
    public void getAllCities(final LoadCityCallback callback) {
        mLocalDataSource.getAllCities(new LoadCityCallback() {

            @Override
            public void onSuccessLoaded(List<City> cities) {
                callback.onSuccessLoaded(cities);
            }

            @Override
            public void onDataNotAvailable() {
                callback.onDataNotAvailable();
            }
        });
    }

    @Override
    public void getCities(String search, final LoadCityCallback callback) {
        mLocalDataSource.getCities(search, new LoadCityCallback() {

            @Override
            public void onSuccessLoaded(List<City> cities) {
                callback.onSuccessLoaded(cities);
            }

            @Override
            public void onDataNotAvailable() {
                callback.onDataNotAvailable();
            }
        });
    }
}
