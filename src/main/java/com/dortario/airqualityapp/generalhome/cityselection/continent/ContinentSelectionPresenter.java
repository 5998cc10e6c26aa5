package com.dortario.airqualityapp.generalhome.cityselection.continent;

import com.google.common.base.Preconditions;

/**
 * The fragment reads the continents from Continent directly, so there is nothing to start or stop.
 */
public class ContinentSelectionPresenter implements ContinentSelectionContract.Presenter {

    private ContinentSelectionContract.View mView;

    public ContinentSelectionPresenter(ContinentSelectionContract.View view) {
        mView = Preconditions.checkNotNull(view);
        mView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
