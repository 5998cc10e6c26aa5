/*
 * Pairs the city selection view, which receives the list of cities to show, with its presenter,
 * which hands back the loaded cities for filtering.
 */
package com.dortario.airqualityapp.generalhome.cityselection.city;

import com.dortario.airqualityapp.generalhome.BasePresenter;
import com.dortario.airqualityapp.generalhome.BaseView;
import com.dortario.airqualityapp.generalhome.data.city.City;

import java.util.List;

public interface CitySelectionContract {
    interface View extends BaseView<Presenter> {
        void setFilteredCities(List<City> mCityList);
    }

    interface Presenter extends BasePresenter {
        List<City> getFilteredCities();
    }
}
