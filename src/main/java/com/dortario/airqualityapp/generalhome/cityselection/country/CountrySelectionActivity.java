/*
 * Hosts the country selection screen for one continent, whose code comes from the launching
 * intent. It reuses the fragment in the content frame or adds a new one, then builds a presenter
 * that registers itself with that fragment. The fragment must already exist at that point, because
 * the presenter constructor calls back into it. The toolbar then becomes the action bar with the
 * Up button shown.
 */
package com.dortario.airqualityapp.generalhome.cityselection.country;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.main.AirComfortCompat;
import com.dortario.airqualityapp.generalhome.util.ActivityUtils;

public class CountrySelectionActivity extends AirComfortCompat {

    private CountrySelectionContract.Presenter countrySelectionPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.country_selection_activity);

        // If the extra is absent this is null, and the presenter constructor's null check throws.
        String continentCode = getIntent().getStringExtra("CONTINENT_CODE");

        CountrySelectionFragment countrySelectionFragment = (CountrySelectionFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);

        // After recreation, for example on rotation, the fragment manager restores the fragment,
        // so a new one is added only when none exists; adding one unconditionally would stack
        // duplicates.
        if (countrySelectionFragment == null) {
            // Create the fragment
            countrySelectionFragment = CountrySelectionFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), countrySelectionFragment, R.id.contentFrame);
        }

        // The field is still null on a new activity instance, so a fresh presenter is built and
        // attached here even to a restored fragment, whose own presenter reference would otherwise
        // be empty.
        countrySelectionPresenter = provideCountrySelectionPresenter(
                countrySelectionPresenter, countrySelectionFragment, continentCode);

        // Customize toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get a supportActionBar corresponding to this toolbar
        ActionBar actionBar = getSupportActionBar();

        // Enable the Up button
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Returns the given presenter when non-null; otherwise it creates one from the fragment, the
     * continent code and a database helper built on the application context.
     */
    private CountrySelectionContract.Presenter provideCountrySelectionPresenter(CountrySelectionContract.Presenter incomingPresenter,
                                                                                CountrySelectionFragment countrySelectionFragment,
                                                                                String continentCode) {
        return incomingPresenter == null ?
                new CountrySelectionPresenter(
                        countrySelectionFragment,
                        continentCode,
                        Injection.provideSensorDbHelper(getApplicationContext()))
                : incomingPresenter;
    }
}
