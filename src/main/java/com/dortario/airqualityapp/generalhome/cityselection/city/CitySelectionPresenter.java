/*
 * Loads the cities of one country from the city repository when started, shows them in the view,
 * and keeps a copy that the view reads back when filtering. It registers itself with the view in
 * the constructor, so creating it is enough to wire the pair.
 */
package com.dortario.airqualityapp.generalhome.cityselection.city;

import androidx.annotation.NonNull;

import com.dortario.airqualityapp.generalhome.data.city.City;
import com.dortario.airqualityapp.generalhome.data.source.CityRepository;
import com.dortario.airqualityapp.generalhome.data.source.CitySource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.google.common.base.Preconditions.checkNotNull;

public class CitySelectionPresenter implements CitySelectionContract.Presenter{
    private City[] cities;
    private CitySelectionContract.View mView;
    private String mCountryCode;
    private CityRepository mCityRepository;

    public CitySelectionPresenter(@NonNull CitySelectionContract.View view, @NonNull String mCountryCode, @NonNull CityRepository mCityRepository){
        this.mView = checkNotNull(view);
        this.mCountryCode = checkNotNull(mCountryCode);
        this.mCityRepository = checkNotNull(mCityRepository);
        this.mView.setPresenter(this);
    }

    @Override
    public void start() {
        // we can call load method inside this start method because the start view can be considered as a
        // view is brought to the screen or loaded
        mCityRepository.getCities(mCountryCode, new CitySource.LoadCityCallback() {
            @Override
            public void onSuccessLoaded(List<City> mCityList) {
                // The view gets the list before the array is filled, so during this call
                // getFilteredCities still returns the earlier contents, or an empty list.
                mView.setFilteredCities(mCityList);
                cities = loadCities(mCityList);
            }

            @Override
            public void onDataNotAvailable() {

            }
        });
    }

    /**
     * Copies the list into the cities field and returns it; for three loaded cities the array has
     * length three, in list order.
     */
    private City[] loadCities(List<City> mCities){
        cities = new City[mCities.size()];
        for(int i = 0; i < mCities.size(); i++){
            cities[i] = mCities.get(i);
        }
        return cities;
    }

    @Override
    public List<City> getFilteredCities() {
        // Nothing loaded yet
        if (cities == null) {
            return new ArrayList<>();
        }
        // Returns a new modifiable list on each call, so changing it leaves the stored array as it
        // is.
        return new ArrayList<>(Arrays.asList(cities));
    }

    @Override
    public void stop() {

    }
}
