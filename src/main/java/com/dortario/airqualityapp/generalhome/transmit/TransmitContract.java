/*
 * Pairs the transmit screen's view and presenter: the view shows progress, a message and one of
 * four end states, and the presenter adds a Bluetooth reset to its base lifecycle.
 */
package com.dortario.airqualityapp.generalhome.transmit;

import com.dortario.airqualityapp.generalhome.BasePresenter;
import com.dortario.airqualityapp.generalhome.BaseView;

public interface TransmitContract {

    interface View extends BaseView<Presenter> {

        boolean isActive();

        /**
         * TransmitFragment passes the percentage straight to the progress circle, and its success
         * state fills it to 100.
         */
        void setProgress(float percentage, boolean animate);

        void setProgressAsDeterminate();

        void setProgressAsIndeterminate();

        /**
         * Takes a string resource id, not literal text.
         */
        void updateDescription(int message);

        void showSuccessUpgrade();

        void showFailedUpgrade();

        void showInvalidUpgrade();

        void bluetoothResetting();
    }

    interface Presenter extends BasePresenter {

        void resetBluetooth();
    }
}
