/*
 * Declares the contract between the menu screen and its presenter. The View side shows pages,
 * dialogs, messages and button states. The Presenter side handles user actions, billing requests
 * and the start/stop lifecycle inherited from BasePresenter. MenuFragment implements View and
 * forwards card taps to the Presenter, which can answer through View methods. GetPurchasesData
 * carries the asynchronous answer of getThiPurchaseStatus back to its caller.
 */
package com.dortario.airqualityapp.generalhome.menu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.SkuDetails;
import com.dortario.airqualityapp.generalhome.BasePresenter;
import com.dortario.airqualityapp.generalhome.BaseView;

import java.util.ArrayList;
import java.util.List;

public interface MenuContract {

    interface View extends BaseView<Presenter> {
        boolean isActive();

        void showScanPage();

        void showGatewayInstallation();

        void showUpgradePage();

        void showDebugButton();

        void hideDebugButton();

        void noticeableUpgradeButton();

        void plainUpgradeButton();

        void sendDatabaseExportEmail(String content, ArrayList<Uri> uris);

        void databaseExportFailed();

        void showServiceDisconnectedErrorMessage();

        void showSuccessPurchaseDialog();

        /**
         * Takes an Android View visibility constant such as View.VISIBLE or View.GONE;
         * MenuFragment applies it directly to the THI purchase card.
         */
        void setPurchaseThiButtonVisibility(int visibility);

        void showOutdatedServiceErrorMessage();

        void showAlreadyPurchaseMessage();

        /**
         * MenuFragment takes this list as a parameter but builds the dialog's list from
         * getSkuDetails() inside the status callback.
         */
        void showPurchaseOptionsDialog(List<SkuDetails> skuDetails);

        /**
         * The code is put into the toast text as a string.
         */
        void showGeneralErrorMessage(int billingResponseCode);

        void showAlwaysLocationDeniedDialog();
    }

    interface Presenter extends BasePresenter {
        void showPurchase(Activity activity);

        /**
         * MenuFragment passes models 0 to 3, chosen from the purchase options dialog's result
         * code; for example, 7005 gives model 2.
         */
        void startSubscriptionRequest(Activity activity, int model);

        void unsubscribe();

        List<SkuDetails> getSkuDetails();

        boolean isUserLogin();

        boolean isLocationSetup();

        void openScanPage();

        void openUpgradePage();

        void exportDatabase();

        boolean isDebugModeEnabled();

        void enableDebugMode();

        void enableThiFreeTrial();

        void getThiPurchaseStatus(GetPurchasesData getPurchasesData);

        void result(int requestCode, int resultCode, Intent data);
    }

    interface GetPurchasesData {
        /**
         * MenuFragment puts all four values into the purchase options dialog's arguments, with
         * currentSku stored as the current subscription SKU.
         */
        void onFinish(boolean isThiPurchased, boolean isThiTrial, int currentLimit, String currentSku);
    }
}
