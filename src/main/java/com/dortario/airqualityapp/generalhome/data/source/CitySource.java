/*
 * Contract for loading cities, either all of them or those matching a search text, with results
 * delivered through LoadCityCallback as a list or a no-data signal.
 */
package com.dortario.airqualityapp.generalhome.data.source;

import com.dortario.airqualityapp.generalhome.data.city.City;

import java.util.List;

public interface CitySource {

    interface LoadCityCallback {
        void onSuccessLoaded(List<City> cities);

        void onDataNotAvailable();
    }

    void getAllCities(LoadCityCallback callback);

    void getCities(String text, LoadCityCallback callback);

}
