package com.dortario.airqualityapp.generalhome.cityselection.continent;

import com.dortario.airqualityapp.generalhome.BasePresenter;
import com.dortario.airqualityapp.generalhome.BaseView;

/**
 * This is called the contract between view and the presenter
 */
public interface ContinentSelectionContract {
    /**
     * Adds nothing to BaseView; the fragment reads continents directly from Continent.
     */
    interface View extends BaseView<Presenter> {
    }

    /**
     * Adds nothing to BasePresenter.
     */
    interface Presenter extends BasePresenter {

    }
}
