package com.dortario.airqualityapp.generalhome.debug;

import android.app.Activity;

import com.dortario.airqualityapp.generalhome.BasePresenter;
import com.dortario.airqualityapp.generalhome.BaseView;

import java.io.File;

/**
 * This specifies the contract between the view and the presenter. {@link DebugFragment} is the implementation
 * of the view. Also, {@link DebugContract.Presenter} specifies the contract
 * as well.
 */
public interface DebugContract {

    /**
     * Implemented by DebugFragment. The presenter drives every label, dialog and result through
     * these calls.
     */
    interface View extends BaseView<Presenter> {

        void showErrorMessage(int errorCode);

        void setFirmwareVersionButtonTitle(int strId);

        void setInvalidRecordsButtonTitle(int strId);

        void setConsumeThiButtonStatus(String status, boolean activated);

        void setProductionServerButtonTitle(int strId, String serverName);

        void close();

        /**
         * The flag is returned to the caller as the DEBUG_STATUS extra of a RESULT_OK result.
         */
        void setResult(boolean serverSwitchChanged);

        void sendAppSettingsExport(File file);

        void setTextOneMinute();

        void setTextOneMonth();

        /**
         * status is a string resource id, not a count or code; it is shown as a short toast.
         */
        void toastFreeTrialButtonStatus(int status);
    }

    interface Presenter extends BasePresenter {
        /**
         * Toggles whether the firmware version number is shown.
         */
        void showHideFirmwareVersion();

        /**
         * Toggles whether invalid records are shown.
         */
        void showHideInvalidRecords();

        /**
         * Marks all DB data as unsynced.
         */
        void unsyncAllData();

        /**
         * exports the app settings to file and post file location back to view
         */
        void exportAppSettings();

        void close();

        void disableDebugMode();

        void consumeThiPurchase(Activity activity);

        void activateFiveMinutesTrial();

        void activateReminder();

        void clearLocation();

        void toggleServerOption();

        void reset();
    }
}
