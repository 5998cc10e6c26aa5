package com.dortario.airqualityapp.generalhome.cityselection.city;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.util.ActivityUtils;

/**
 * Hosts the city list for one country. The country code comes from the COUNTRY_CODE extra of the
 * starting intent.
 */
public class CitySelectionActivity extends AppCompatActivity {
    private CitySelectionContract.Presenter citySelectionPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout first. The fragment goes into R.id.contentFrame and the toolbar is
        // looked up from this layout.
        setContentView(R.layout.city_selection_activity);

        // Get the country code from activity before
        String mCountryCode = getIntent().getStringExtra(CitySelectionFragment.COUNTRY_CODE);

        // After recreation the fragment manager has already restored the fragment. Reusing it
        // avoids stacking a second copy in contentFrame.
        CitySelectionFragment mCitySelectionFragment = (CitySelectionFragment)getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);
        if(mCitySelectionFragment == null){
            // this is called when creating the activity
            mCitySelectionFragment = CitySelectionFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    mCitySelectionFragment,
                    R.id.contentFrame);
        }

        // set the view to the presenter
        citySelectionPresenter =
                provideCitySelectionPresenter(citySelectionPresenter, mCitySelectionFragment, mCountryCode);

        // Use the tool bar as a action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar can be null, so guard before enabling the up button.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Returns the current presenter, or creates a new one bound to the given fragment
     * and country code when there is none yet.
     * @param currentPresenter the presenter already held by the activity, may be null
     * @param mCitySelectionFragment currently created fragment
     * @param mCountryCode code of the country whose cities are listed
     * @return the presenter to use
     */
    private CitySelectionContract.Presenter provideCitySelectionPresenter(
            CitySelectionContract.Presenter currentPresenter,
            CitySelectionFragment mCitySelectionFragment,
            String mCountryCode) {
        // The presenter field starts null in every activity instance, so a presenter is built here
        // on each onCreate. Its constructor rejects a null country code, so starting this screen
        // without COUNTRY_CODE throws here.
        return currentPresenter == null
                ?new CitySelectionPresenter(mCitySelectionFragment, mCountryCode,
                                            Injection.provideCityRepository(getApplicationContext()))
                :currentPresenter;
    }
}
