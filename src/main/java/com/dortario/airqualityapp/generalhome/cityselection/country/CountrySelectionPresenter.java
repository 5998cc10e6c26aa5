/*
 * Serves the countries of one continent to the view and loads a chosen country's cities through
 * the database helper on a background task. The constructor checks its arguments, then registers
 * itself with the view. Progress from the helper is forwarded unchanged to the caller's listener.
 * Completion is reported once the background work returns.
 */
package com.dortario.airqualityapp.generalhome.cityselection.country;

import android.os.AsyncTask;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.cityselection.data.Country;
import com.dortario.airqualityapp.generalhome.data.source.local.SensorDbHelper;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectionPresenter implements CountrySelectionContract.Presenter {

    private final SensorDbHelper mSensorDbHelper;
    private CountrySelectionContract.View mView;
    private String mContinentCode;

    public CountrySelectionPresenter(CountrySelectionContract.View view, String continentCode, SensorDbHelper sensorDbHelper) {
        mContinentCode = Preconditions.checkNotNull(continentCode);
        mSensorDbHelper = Preconditions.checkNotNull(sensorDbHelper);
        mView = Preconditions.checkNotNull(view);
        // Registration comes last, after all fields are set, so the view can safely call back into
        // this presenter.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        mView.setFilteredCountries(getFilteredCountries());
    }

    @Override
    public List<Country> getFilteredCountries() {
        List<Country> filteredCountries = new ArrayList<>();
        for (Country country : Country.getCountries()) {
            // Matching ignores case, so a country tagged "eu" matches a continent code of "EU".
            if (country.getContinentCode().equalsIgnoreCase(mContinentCode)) {
                filteredCountries.add(country);
            }
        }
        return filteredCountries;
    }

    @Override
    public void loadCities(String countryCode, CountrySelectionContract.LoadCitiesListener loadCitiesListener) {
        // Each call starts a new task, with nothing tracking or cancelling tasks already running.
        new LoadCitiesAsyncTask(mSensorDbHelper, countryCode, loadCitiesListener).execute();
    }

    @Override
    public void stop() {

    }

    /**
     * Static, so the task holds only the helper, the code and the listener, not the presenter.
     */
    private static class LoadCitiesAsyncTask extends AsyncTask<Void, Void, Void> {
        private final SensorDbHelper mSensorDbHelper;
        private final String mCountryCode;
        private final CountrySelectionContract.LoadCitiesListener mListener;

        LoadCitiesAsyncTask(SensorDbHelper sensorDbHelper, String countryCode,
                            CountrySelectionContract.LoadCitiesListener listener) {
            mSensorDbHelper = sensorDbHelper;
            mCountryCode = countryCode;
            mListener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // This runs on the worker thread, so onUpdate reaches the listener off the UI thread;
            // the helper's onFinish is ignored because completion is signalled from onPostExecute.
            mSensorDbHelper.createCityEntries(mCountryCode, new SensorDbHelper.CitiesCreationListener() {
                @Override
                public void onUpdate(int current, int max) {
                    mListener.onUpdate(current, max);
                }

                @Override
                public void onFinish() {
                }
            });
            return null;
        }

        @Override
        public void onPostExecute(Void nothing) {
            // AsyncTask runs this on the UI thread after doInBackground returns.
            mListener.onFinishLoadingCities();
        }
    }
}
