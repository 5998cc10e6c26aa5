package com.dortario.airqualityapp.generalhome.main;

import com.dortario.airqualityapp.generalhome.BasePresenter;
import com.dortario.airqualityapp.generalhome.BaseView;

/**
 * Contract between the main screen (tabs Sensor, News and Menu) and its presenter.
 */
public interface MainContract {

    interface View extends BaseView<Presenter> {

        void navToMenu();

        /**
         * quantity is the number of sensors whose THI display was turned off by the downgrade.
         */
        void showThiDowngrade(int quantity);

        void setMenuBadgeCount(int count);

        void setNewsBadgeCount(int count);
    }

    interface Presenter extends BasePresenter {

        boolean isBluetoothEnabled();

        void disposeAllIabServices();

        void enableBluetooth();
    }
}
