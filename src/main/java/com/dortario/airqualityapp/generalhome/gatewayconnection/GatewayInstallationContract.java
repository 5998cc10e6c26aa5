/*
 * Pairs a View and a Presenter for the gateway installation screen. The presenter moves the view
 * between steps, turns the next and back buttons on or off, shows the quit, BLE and location
 * dialogs, and reports status with message, dots and progress values. The view in turn passes user
 * actions to the presenter, such as Wi-Fi credentials, connect requests, swipes, layout changes
 * and click counts. Steps and statuses are passed as GatewayBleConnectionManager.GatewayStatus
 * values.
 */
package com.dortario.airqualityapp.generalhome.gatewayconnection;

import android.content.Context;

import com.dortario.airqualityapp.generalhome.BasePresenter;
import com.dortario.airqualityapp.generalhome.BaseView;

public interface GatewayInstallationContract {
    //View interface
    interface View extends BaseView<Presenter>{
        /**
         * The step passed in tells the view which stage the next button belongs to.
         */
        void setNextBtnEnabled(GatewayBleConnectionManager.GatewayStatus step);
        void setNextBtnDisabled();

        void setStepOne();
        void showBackBtn();
        void hideBackBtn();

        void setNextStep(GatewayBleConnectionManager.GatewayStatus step);
        void setStepTwo(GatewayBleConnectionManager.GatewayStatus step);
        void setStepThree(GatewayBleConnectionManager.GatewayStatus step);

        void setBackStep(GatewayBleConnectionManager.GatewayStatus step);

        void closeFragment();
        void showQuitDialog();

        void dismissBleDialog();
        void showLocationDeniedDialog();
        /**
         * message, dots and progress are applied together for the given status.
         */
        void setStatusandMessage(GatewayBleConnectionManager.GatewayStatus gatewayStatus,
                                 int message,
                                 int dots,
                                 int progress
                                 );

        /**
         * Takes the same values as setStatusandMessage plus a pause value and a status string, for
         * a failed stage.
         */
        void setFailStatusandMessage(
                GatewayBleConnectionManager.GatewayStatus gatewayStatus,
                int pause,
                int message,
                int dots,
                int progress,
                String status
                                 );
    }

    //Presenter interface
    interface Presenter extends BasePresenter {
        void showQuitDialog();
        void requestWifiCredential();
        void provideCredentials(String ssid, String password);
        void connectGateway();
        /**
         * Current and earlier status are both exposed so the view can read either.
         */
        GatewayBleConnectionManager.GatewayStatus getGatewayStatus();
        GatewayBleConnectionManager.GatewayStatus getPreviousGatewayStatus();
        void checkAutoDownloadStatus(Context context);
        void checkLocationPermission();


        void setSwipeLeft(boolean isSwipeLeft);
        void setSwipeRight(boolean isSwipeRight);

        void layoutSizeHasChanged(boolean isChanged);
        /**
         * The flag tells the presenter whether to add to the click count that getClickCount
         * returns.
         */
        void isAddClickCount(boolean isAddClickValue);
        int getClickCount();
        void restartCountStepTwo();
        void restartAutoDownload(Context context);

        String getWifiSSID(Context context);

        String getUserName();

    }
}
