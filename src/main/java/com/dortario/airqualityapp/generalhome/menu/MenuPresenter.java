/*
 * Drives the menu screen. It decides which buttons the view shows, starts purchases and
 * subscriptions through the billing manager, exports database files for an email, and answers
 * login, location and purchase-status queries. start registers four observers (firmware count,
 * billing, purchase notifier and the home buy-now dialog) and then asks the firmware updater to
 * count outdated firmware, whose answer styles the upgrade button. Purchase updates flow from
 * BillingManager through onPurchaseUpdated into PurchaseNotifier, whose success callback sets a
 * flag that the next start reads. getThiPurchaseStatus fills currentSubscription, which
 * startSubscriptionRequest later hands to the billing manager.
 */
package com.dortario.airqualityapp.generalhome.menu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.billing.BillingManager;
import com.dortario.airqualityapp.generalhome.billing.PurchaseNotifier;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.inapppurchase.InAppPurchaseData;
import com.dortario.airqualityapp.generalhome.data.source.InAppPurchaseDataSource;
import com.dortario.airqualityapp.generalhome.data.source.InAppPurchaseRepository;
import com.dortario.airqualityapp.generalhome.firmware.FirmwareBinaryMap;
import com.dortario.airqualityapp.generalhome.firmware.FirmwareVersionUpdater;
import com.dortario.airqualityapp.generalhome.login.User;
import com.dortario.airqualityapp.generalhome.menu.export.DatabaseExportContract;
import com.dortario.airqualityapp.generalhome.menu.export.DatabaseExportFileProvider;
import com.dortario.airqualityapp.generalhome.menu.export.DatabaseExportPresenter;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.util.TrialManager;
import com.dortario.airqualityapp.generalhome.util.permission.LocationPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.google.common.base.Preconditions.checkNotNull;

public class MenuPresenter implements MenuContract.Presenter {
    private static final String TAG = "MenuPresenter";
    private static final String BILLING_FLOW = "BillingFlow";
    private final AppSettings mAppSettings;
    private final FirmwareVersionUpdater mVersionUpdater;
    private final MenuContract.View mView;
    private DatabaseExportPresenter mExportPresenter;
    private DatabaseExportFileProvider mDatabaseExportFileProvider;


    //payment items
    private BillingManager mBillingManager;
    /**
     * Set by the purchase notifier's success callback and cleared by
     * isToShowSuccessPurchaseDialog, so one purchase produces at most one success dialog, shown on
     * the following start.
     */
    private boolean isToShowSuccessPurchaseMessage = false;
    private PurchaseNotifier mPurchaseNotifier;
    private InAppPurchaseRepository mInAppPurchaseRepository;
    /**
     * Subscription SKU found by the last getThiPurchaseStatus load. It is null until a load
     * finishes or when no subscription is purchased, and it is passed with every subscription
     * request.
     */
    private String currentSubscription = null;
    private TrialManager mTrialManager;
    private LocationPermission mLocationPermission;
    /**
     * Filled by isUserLogin and read by isValidUserCredentials, so isValidUserCredentials must run
     * after isUserLogin has loaded a user.
     */
    User newUser;


    // Billing observer: reacts to purchase updates and billing errors
    private BillingManager.BillingManagerCallbacks mBillingManagerCallbacks = new BillingManager.BillingManagerCallbacks() {
        @Override
        public void onBillingClientSetupFinished() {
            Logger.d(BILLING_FLOW, "MenuPresenter_onBillingClientSetupFinished");
        }

        @Override
        public void onBillingClientSetupFailed() {
            Logger.d(BILLING_FLOW, "MenuPresenter_onBillingClientSetupFailed");
        }

        @Override
        public void onConsumeFinished(String token, int result) {

        }

        @Override
        public void onPurchaseUpdated(List<com.android.billingclient.api.Purchase> purchases) {

            // Purchases are handled one by one in list order, and each one enables or disables THI
            // on its own. For example, a list of thi.sub.03 followed by an unlisted SKU ends with
            // disableThi and the buy button shown.
            for (Purchase purchase :
                    purchases) {

                switch (purchase.getSku()) {
                    // The purchased test SKU enables THI the same way a real purchase does, while
                    // the cancelled test SKU only logs.
                    case "android.test.purchased":
                        Logger.d(BILLING_FLOW, "MenuPresenter_PURCHASED_SKU_TEST");
                        mPurchaseNotifier.enableThi(purchase);
                        break;
                    case "android.test.canceled":
                        Logger.d(BILLING_FLOW, "MenuPresenter_SKU_TEST_CANCELLED");
                        break;
                    case "com.dortario.airqualityapp.generalhome.thi.sub.01":
                    case "com.dortario.airqualityapp.generalhome.thi.sub.03":
                    case "com.dortario.airqualityapp.generalhome.thi.sub.05":
                    case "com.dortario.airqualityapp.generalhome.thi.sub.00":
                    case "com.dortario.airqualityapp.generalhome.thi.01":
                        Logger.d(BILLING_FLOW, "MenuPresenter_SKU " + purchase.getSku() +" PURCHASED");
                        mPurchaseNotifier.enableThi(purchase);
                        break;
                    // Any SKU not listed above turns THI off and shows the purchase button again.
                    default:
                        Logger.d(BILLING_FLOW, "MenuPresenter_onPurchaseUpdated_" + purchase.getSku());
                        mPurchaseNotifier.disableThi();
                        setPurchaseThiButtonVisibility(View.VISIBLE);
                        break;

                }
            }
        }

        @Override
        public void onBillingErrorResponse(int responseCode) {
            // Billing response codes: -2 feature not supported, -1 service disconnected,
            // 3 billing unavailable, 4 item unavailable, 6 error
            switch (responseCode) {
                // Code 3 alone shows the outdated-service message. Codes -2, 4 and 6 show the buy
                // button again and pass the code to the general error message, -1 shows the
                // disconnect message, and any other code is ignored.
                case 3:
                    Logger.d(BILLING_FLOW, "MenuPresenter_BILLING_UNAVAILABLE");
                    mView.showOutdatedServiceErrorMessage();
                    break;
                case -2:
                case 4:
                case 6:
                    Logger.d(BILLING_FLOW, "MenuPresenter_onBillingErrorResponseCode: " + String.valueOf(responseCode));
                    setPurchaseThiButtonVisibility(View.VISIBLE);
                    mView.showGeneralErrorMessage(responseCode);
                    break;
                case -1:
                    Logger.d(BILLING_FLOW, "MenuPresenter_SERVICE_DISCONNECTED");
                    mView.showServiceDisconnectedErrorMessage();

            }
        }
    };

    private void setPurchaseThiButtonVisibility(int visibility) {
        mView.setPurchaseThiButtonVisibility(visibility);
    }

    // Purchase observer: remembers a successful purchase to show a confirmation on start
    private PurchaseNotifier.OnPurchaseNotifierCallbacks mPurchaseNotifierCallbacks
            = new PurchaseNotifier.OnPurchaseNotifierCallbacks() {
        @Override
        public void onInAppPurchaseSuccess() {
            // The dialog is not shown here. The flag waits for the next start, where
            // isToShowSuccessPurchaseDialog reads it.
            isToShowSuccessPurchaseMessage = true;
        }

        @Override
        public void onInAppPurchaseNoChanges() {
        }

        @Override
        public void onInAppPurchaseSuccessUpdate() {

        }

        @Override
        public void onInAppPurchaseDowngraded(int downgradeSub) {

        }
    };

    // Firmware observer: highlights the upgrade button when outdated firmware is found
    private FirmwareVersionUpdater.FirmwareCountCallback mVersionCountCallback = new FirmwareVersionUpdater.FirmwareCountCallback() {
        @Override
        public void onDoneCounting(int fwCount, Map<DeviceType, FirmwareBinaryMap> mapOfBinaries) {
            // The count can arrive after the view is gone, so it is dropped unless the view is
            // still active.
            if (!mView.isActive()) {
                return;
            }
            // One or more outdated firmware binaries make the upgrade button noticeable, and a
            // count of zero leaves it plain.
            if (fwCount > 0) {
                mView.noticeableUpgradeButton();
            } else {
                mView.plainUpgradeButton();
            }
        }
    };
    // Shows the purchase options when "buy now" is clicked from home
    private AppSettings.LoadPurchaseDialogFromHome mLoadPurchaseDialogFromHome = new AppSettings.LoadPurchaseDialogFromHome() {
        @Override
        public void onBuyNowClicked() {
            // Offers whatever subscription models the billing manager holds at the moment of the
            // click.
            mView.showPurchaseOptionsDialog(mBillingManager.getSubscriptionModels());
        }
    };

    public MenuPresenter(FirmwareVersionUpdater versionUpdaterprop
            , DatabaseExportPresenter exportPresenterProp
            , AppSettings appSettingsProp
            , DatabaseExportFileProvider exportFileProviderProp
            , BillingManager billingManagerProp
            , InAppPurchaseRepository billProp
            , PurchaseNotifier mPurchaseNotifierProp
            , LocationPermission locatePermisionProp
            , TrialManager trialMan
            , MenuContract.View view) {
        // checkNotNull throws NullPointerException on any missing dependency, so a presenter is
        // never built with a null collaborator.
        this.mExportPresenter = checkNotNull(exportPresenterProp);
        this.mAppSettings = checkNotNull(appSettingsProp);
        this.mVersionUpdater = checkNotNull(versionUpdaterprop);
        this.mDatabaseExportFileProvider = checkNotNull(exportFileProviderProp);
        this.mBillingManager = checkNotNull(billingManagerProp);
        this.mInAppPurchaseRepository = checkNotNull(billProp);
        this.mPurchaseNotifier = checkNotNull(mPurchaseNotifierProp);
        this.mLocationPermission = checkNotNull(locatePermisionProp);
        this.mTrialManager = checkNotNull(trialMan);
        this.mView = checkNotNull(view);
        // The presenter hands itself to the view only after every field has been assigned.
        this.mView.setPresenter(this);

    }

    @Override
    public void start() {
        // The observers are registered before checkOutdatedFwCount runs, so the count result can
        // reach mVersionCountCallback.
        this.mVersionUpdater.register(mVersionCountCallback);
        this.mBillingManager.register(mBillingManagerCallbacks);
        this.mPurchaseNotifier.register(mPurchaseNotifierCallbacks);
        this.mAppSettings.addDialogCallback(mLoadPurchaseDialogFromHome);

        // The debug button follows the stored setting, which enableDebugMode changes.
        if (this.isDebugModeEnabled()) {
            this.mView.showDebugButton();
        } else {
            this.mView.hideDebugButton();
        }
        this.mVersionUpdater.checkOutdatedFwCount();
        // Shows any success dialog left pending by a purchase made since the last start.
        this.isToShowSuccessPurchaseDialog();
        AirComfortApplication.logDiffSinceStart("HomeFragment");

    }


    private void isToShowSuccessPurchaseDialog() {
        if (this.isToShowSuccessPurchaseMessage) {
            this.mView.showSuccessPurchaseDialog();
        }

        // The flag is cleared whether or not it was set, so the dialog cannot repeat.
        this.isToShowSuccessPurchaseMessage = false;
    }

    @Override
    public void showPurchase(Activity activity) {
        mBillingManager.startRequestPurchase(activity);
    }

    @Override
    public void startSubscriptionRequest(Activity activity, int subscription) {
        // Subscription 0, or any value other than 1 to 3, keeps sub.01. For example, 2 selects
        // sub.05 and 3 selects sub.00.
        String subscriptionSKU = "com.dortario.airqualityapp.generalhome.thi.sub.01";
        switch (subscription) {
            case 1:
                subscriptionSKU = "com.dortario.airqualityapp.generalhome.thi.sub.03";
                break;
            case 2:
                subscriptionSKU = "com.dortario.airqualityapp.generalhome.thi.sub.05";
                break;
            case 3:
                subscriptionSKU = "com.dortario.airqualityapp.generalhome.thi.sub.00";
                break;
        }
        // currentSubscription stays null here unless getThiPurchaseStatus has already loaded a
        // purchased subscription.
        mBillingManager.startSubscriptionRequest(activity, subscriptionSKU, currentSubscription);
    }

    @Override
    public void stop() {
        // After these calls, firmware counts, billing updates and home buy-now clicks no longer
        // reach this presenter.
        this.mVersionUpdater.unRegister(mVersionCountCallback);
        this.mBillingManager.unRegister(mBillingManagerCallbacks);
        this.mAppSettings.removeDialogCallback(mLoadPurchaseDialogFromHome);

    }


    @Override
    public void openScanPage() {

        // Only one path withholds the scan page: no rationale needed, permission not granted, and
        // the never-ask-again flag recorded in settings. That path shows the denial dialog, and
        // every other path opens the scan page.
        if (mLocationPermission.shouldShowRequestPermissionRationale()) {
            mView.showScanPage();
        } else if (mLocationPermission.isPermissionGranted()) {
            mView.showScanPage();
        } else if (mAppSettings.isNeverAskedAgainLocation()) {
            mView.showAlwaysLocationDeniedDialog();
        } else {
            mView.showScanPage();
        }
    }

    @Override
    public void enableDebugMode() {
        // The value is stored in settings, and the debug button reflects it on the next start.
        this.mAppSettings.setDebugModeEnabled(true);
    }

    @Override
    public boolean isDebugModeEnabled() {
        return this.mAppSettings.isDebugModeEnabled();
    }

    @Override
    public void unsubscribe() {
        // No-op
    }

    @Override
    public void result(int requestCode, int resultCode, Intent data) {
        // No-op
    }

    @Override
    public void openUpgradePage() {
        this.mView.showUpgradePage();
    }

    @Override
    public void exportDatabase() {
        this.mExportPresenter.startDatabaseExport(new DatabaseExportContract.Presenter.Callback() {
            @Override
            public void onDone(Map<String, File> files) {
                StringBuilder stringBuilder = new StringBuilder();
                ArrayList<Uri> uris = new ArrayList<Uri>();
                // Each file adds a Name/Size block to the email body and a content URI to the
                // attachments, in the map's iteration order. An empty map gives an empty body and
                // no attachments.
                for (String key : files.keySet()) {
                    File file = files.get(key);
                    appendFile(stringBuilder, file);
                    Uri contentUri = mDatabaseExportFileProvider.getUriFromFile(file);
                    uris.add(contentUri);
                }
                mView.sendDatabaseExportEmail(stringBuilder.toString(), uris);
            }

            @Override
            public void onFailed() {

                // No email is sent when the export fails; the view only reports the failure.
                mView.databaseExportFailed();
            }
        });
    }

    @Override public void enableThiFreeTrial() {
        this.mTrialManager.enable30daysFreeTrial();
    }

    @Override public void getThiPurchaseStatus(final MenuContract.GetPurchasesData inAppData) {


        this.mInAppPurchaseRepository
                .getInAppPurchases(new InAppPurchaseDataSource.OnLoadInAppPurchaseCallback() {
            @Override
            public void onInAppPurchaseLoaded(Map<String, InAppPurchaseData> inAppPurchaseData) {
                // Expects the map to hold entries for the one-time and free-trial keys, because
                // these two lookups are not null-checked, while the four subscription keys may be
                // absent.
                boolean isThiPurchased = inAppPurchaseData.get("com.dortario.airqualityapp.generalhome.thi.01").isThiPurchased();
                boolean isThiFreeTrialPurchased = inAppPurchaseData.get("com.dortario.airqualityapp.generalhome.thi_free_trial.01").isThiPurchased();
                // The free trial starts the count at 1, and each later purchased subscription
                // overrides the earlier one. For example, with sub.01 and sub.05 both purchased
                // the result is 8 with sub.05.
                int currentPurchase = isThiFreeTrialPurchased ? 1 : 0;
                // Reset on every load, so a subscription that no longer shows as purchased is not
                // kept from an earlier load.
                currentSubscription = null;
                if (inAppPurchaseData.get("com.dortario.airqualityapp.generalhome.thi.sub.01")!=null && inAppPurchaseData.get("com.dortario.airqualityapp.generalhome.thi.sub.01").isThiPurchased()){
                    currentPurchase = 1;
                    currentSubscription = "com.dortario.airqualityapp.generalhome.thi.sub.01";
                }
                if (inAppPurchaseData.get("com.dortario.airqualityapp.generalhome.thi.sub.03")!=null && inAppPurchaseData.get("com.dortario.airqualityapp.generalhome.thi.sub.03").isThiPurchased()){
                    currentPurchase = 3;
                    currentSubscription = "com.dortario.airqualityapp.generalhome.thi.sub.03";
                }
                if (inAppPurchaseData.get("com.dortario.airqualityapp.generalhome.thi.sub.05")!=null && inAppPurchaseData.get("com.dortario.airqualityapp.generalhome.thi.sub.05").isThiPurchased()){
                    currentPurchase = 8;
                    currentSubscription = "com.dortario.airqualityapp.generalhome.thi.sub.05";
                }
                if (inAppPurchaseData.get("com.dortario.airqualityapp.generalhome.thi.sub.00")!=null && inAppPurchaseData.get("com.dortario.airqualityapp.generalhome.thi.sub.00").isThiPurchased()){
                    currentPurchase = 9999;
                    currentSubscription = "com.dortario.airqualityapp.generalhome.thi.sub.00";
                }

                // A one-time purchase forces 9999 but keeps any subscription found above. For
                // example, one-time plus sub.03 reports 9999 with sub.03.
                if (isThiPurchased) {
                    currentPurchase = 9999;
                }

                // currentSubscription has already been updated at this point, so a call with a
                // null callback still refreshes it for later subscription requests.
                if (inAppData == null) {
                    return;
                }
                inAppData.onFinish(isThiPurchased, isThiFreeTrialPurchased, currentPurchase, currentSubscription);
            }
        });
    }

    @Override public boolean isUserLogin() {
        // The user is reloaded from settings on every call, so credentials saved since the last
        // check are picked up.
        this.newUser = this.mAppSettings.getUser();

        if (this.isValidUserCredentials()) {
            return true;
        }
        return false;

    }

    @Override public boolean isLocationSetup() {
        // A location counts as set up unless the outside-weather name is a placeholder that
        // isGlobeOrEarth recognises.
        return !this.isGlobeOrEarth(mAppSettings.getOutsideWeather().getName());
    }

    @Override
    public List<SkuDetails> getSkuDetails() {
        return mBillingManager.getSubscriptionModels();
    }

    private boolean isGlobeOrEarth(String value) {
        // Globe and Earth match in any letter case, and an empty name is matched exactly.
        return value.equalsIgnoreCase("Globe") || value.equalsIgnoreCase("Earth") || value.equals("");
    }

    public boolean isValidUserCredentials() {
        // Both the username and the password must be non-empty. For example, a saved username with
        // an empty password counts as not logged in.
        boolean isUserNameValid = !this.newUser.getUsername().isEmpty();
        return isUserNameValid && !this.newUser.getPassword().isEmpty();
    }

    private void appendFile(StringBuilder stringBuilder, File file) {
        // For example, a 2048-byte file named air.db adds the lines "Name: air.db" and "Size: 2048
        // bytes", then a blank line that separates it from the next file.
        stringBuilder.append("Name: ");
        stringBuilder.append(file.getName());
        stringBuilder.append("\n");

        stringBuilder.append("Size: ");
        stringBuilder.append(file.length());
        stringBuilder.append(" bytes");
        stringBuilder.append("\n");
        stringBuilder.append("\n");
    }
}
