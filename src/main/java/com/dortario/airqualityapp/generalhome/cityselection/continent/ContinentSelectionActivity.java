package com.dortario.airqualityapp.generalhome.cityselection.continent;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.main.AirComfortCompat;
import com.dortario.airqualityapp.generalhome.util.ActivityUtils;

/**
 * Hosts the continent list and its presenter. Unlike the city screen, it needs no extras.
 */
public class ContinentSelectionActivity extends AirComfortCompat {
    private ContinentSelectionContract.Presenter continentSelectionPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout first. The fragment is placed into R.id.contentFrame and the toolbar
        // is found in this layout.
        setContentView(R.layout.continent_selection_activity);

        // Reuse the fragment the fragment manager restored after recreation, instead of adding a
        // second copy.
        ContinentSelectionFragment mContinentSelectionFragment = (ContinentSelectionFragment)getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);
        if(mContinentSelectionFragment == null){
            // this is called when creating the activity
            mContinentSelectionFragment = ContinentSelectionFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    mContinentSelectionFragment,
                    R.id.contentFrame);
        }

        // set the view to the presenter
        continentSelectionPresenter =
                provideContinentSelectionPresenter(continentSelectionPresenter, mContinentSelectionFragment);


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
     * when there is none yet.
     * @param currentPresenter the presenter already held by the activity, may be null
     * @param mContinentSelectionFragment currently created fragment
     * @return the presenter to use
     */
    private ContinentSelectionContract.Presenter provideContinentSelectionPresenter(
            ContinentSelectionContract.Presenter currentPresenter,
            ContinentSelectionFragment mContinentSelectionFragment) {
        // The presenter field is null in each new activity instance, so a presenter bound to this
        // fragment is built on every onCreate.
        return currentPresenter == null
                ? new ContinentSelectionPresenter(mContinentSelectionFragment)
                : currentPresenter;
    }
}
