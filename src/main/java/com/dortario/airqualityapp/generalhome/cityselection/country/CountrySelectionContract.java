/*
 * Pairs the country list view with its presenter, and adds a callback that reports the progress
 * and completion of loading a country's cities.
 */
package com.dortario.airqualityapp.generalhome.cityselection.country;

import com.dortario.airqualityapp.generalhome.BasePresenter;
import com.dortario.airqualityapp.generalhome.BaseView;
import com.dortario.airqualityapp.generalhome.cityselection.data.Country;

import java.util.List;

public interface CountrySelectionContract {
    interface View extends BaseView<Presenter> {
        void setFilteredCountries(List<Country> filteredCountries);
    }

    interface Presenter extends BasePresenter {
        List<Country> getFilteredCountries();

        void loadCities(String countryCode, LoadCitiesListener loadCitiesListener);
    }

    interface LoadCitiesListener {
        void onFinishLoadingCities();

        /**
         * Reports progress as current out of max; it is invoked from the background task's thread,
         * so implementers must switch to the UI thread themselves.
         */
        void onUpdate(int current, int max);
    }
}
