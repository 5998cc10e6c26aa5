/*
 * Backs a debug screen by turning button actions from DebugContract.View into changes to
 * AppSettings, the sensor, climate data and news repositories, the trial manager and the billing
 * manager, then pushing new labels or messages back to the view. start registers one billing
 * callback object and queries purchases so a THI purchase can enable the consume button, and stop
 * unregisters that same object, so the two calls must be paired. A successful consume disables THI
 * through PurchaseNotifier and then waits for the sensors' THI reset. exportAppSettings gathers
 * settings and sensor details into a text file on external storage and hands that file to the
 * view.
 */
package com.dortario.airqualityapp.generalhome.debug;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.billing.BillingManager;
import com.dortario.airqualityapp.generalhome.billing.PurchaseNotifier;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.ClimateDataRepository;
import com.dortario.airqualityapp.generalhome.data.source.NewsRepository;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.util.TrialManager;
import com.dortario.airqualityapp.generalhome.util.permission.ExternalStorageAccessPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class DebugPresenter implements DebugContract.Presenter {

    @NonNull
    private final String TAG = "DebugPresenter";
    @NonNull
    private ClimateDataRepository mDataRepository;
    @NonNull
    private SensorRepository mSensorRepository;
    @NonNull
    private NewsRepository mNewsRepository;
    @NonNull
    private TrialManager mTrialManager;
    @NonNull
    private DebugContract.View mView;
    @NonNull
    private AppSettings mAppSettings;
    @NonNull
    private ExternalStorageAccessPermission mStorageAccessPermission;
    @NonNull
    private BillingManager mBillingManager;
    @NonNull
    private PurchaseNotifier mPurchaseNotifier;
    /**
     * Holds the token of the last THI purchase seen in onPurchaseUpdated; it starts empty and goes
     * back to empty whenever an unrecognised SKU is processed.
     */
    @NonNull
    private String mThiPurchaseToken = "";

    /**
     * Billing Manager Callbacks
     */
    @NonNull
    private BillingManager.BillingManagerCallbacks billingManagerCallbacks = new BillingManager.BillingManagerCallbacks() {
        // Setup success and failure are ignored, so the consume button changes only through
        // purchase updates and consume results.
        @Override
        public void onBillingClientSetupFinished() {

        }

        @Override
        public void onBillingClientSetupFailed() {

        }

        @Override
        public void onPurchaseUpdated(@NonNull List<Purchase> purchases) {
            // Purchases are handled in list order and each one can overwrite the button state and
            // token, so the last one wins: a THI purchase followed by an unknown SKU leaves the
            // button inactive and the token empty. An empty list changes nothing.
            for (Purchase purchase : purchases) {
                switch (purchase.getSku()) {
                    // The two test SKUs are only logged and leave the button and token as they
                    // were.
                    case "android.test.purchased":
                        Logger.d("BillingFlow", "DebugPresenter_PURCHASED_SKU_TEST");
                        break;
                    case "android.test.canceled":
                        Logger.d("BillingFlow", "DebugPresenter_SKU_TEST_CANCELLED");
                        break;
                    case "com.dortario.airqualityapp.generalhome.thi.01":
                        Logger.d("BillingFlow", "DebugPresenter_SKU_THI_PURCHASED");
                        activateConsumeButton();
                        // Keeping the token lets a later consume be matched to this purchase; it
                        // is overwritten if several THI purchases appear in one update.
                        mThiPurchaseToken = purchase.getPurchaseToken();
                        break;
                    default:
                        Logger.d("BillingFlow", "DebugPresenter_SKU_TEST_UNAVAILABLE");
                        // Any other SKU turns the button off and clears the token, even if an
                        // earlier purchase in the same list had turned it on.
                        deactivateConsumeButton();
                        mThiPurchaseToken = "";
                }
            }
        }

        @Override
        public void onConsumeFinished(String token, int resultCode) {
            // Result code 0 is treated as success; any other code skips the THI teardown and is
            // passed to the view as an error.
            if (resultCode == 0) {
                deactivateConsumeButton();
                mPurchaseNotifier.disableThi();

                //  Wait for the sensor reset to finish.
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                // Each reset outcome, whether sensors were reset or none needed it, counts the
                // latch down once, so exactly one callback is enough to release the wait below.
                mSensorRepository.resetSensorsThi(new SensorDataSource.ResetSensorCallback() {
                    @Override
                    public void onSensorResetFinish() {
                        Logger.d("BillingFlow", "DebugPresenter_onConsume_finished_onSensorResetFinish");
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onNoSensorReset() {
                        Logger.d("BillingFlow", "DebugPresenter_onConsume_finished_onNoSensorReset");
                        countDownLatch.countDown();
                    }
                });

                try {
                    // Blocks the thread that delivered the consume result until the sensor reset
                    // reports back. An interruption or other exception is only printed, and the
                    // method then returns as if the reset had finished.
                    countDownLatch.await();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mView.showErrorMessage(resultCode);
            }

        }

        // Billing error responses are ignored on this screen.
        @Override
        public void onBillingErrorResponse(int requestCode) {
        }

    };

    public DebugPresenter(@NonNull DebugContract.View view,
                          @NonNull AppSettings appSettings,
                          @NonNull SensorRepository sensorRepository,
                          @NonNull ClimateDataRepository dataRepository,
                          @NonNull NewsRepository newsRepository,
                          @NonNull final TrialManager trialManager,
                          @NonNull final ExternalStorageAccessPermission storageAccessPermission,
                          @NonNull final BillingManager billingManager,
                          @NonNull final PurchaseNotifier purchaseNotifier) {
        // Each checkNotNull throws NullPointerException on a null argument, so a presenter is
        // never built with a missing dependency.
        mAppSettings = Preconditions.checkNotNull(appSettings);
        mSensorRepository = Preconditions.checkNotNull(sensorRepository);
        mDataRepository = Preconditions.checkNotNull(dataRepository);
        mNewsRepository = Preconditions.checkNotNull(newsRepository);
        mTrialManager = Preconditions.checkNotNull(trialManager);
        mStorageAccessPermission = Preconditions.checkNotNull(storageAccessPermission);
        mBillingManager = Preconditions.checkNotNull(billingManager);
        mPurchaseNotifier = Preconditions.checkNotNull(purchaseNotifier);
        mView = Preconditions.checkNotNull(view);
        // Runs only after every field is assigned, so the view can call back into the presenter
        // straight away.
        mView.setPresenter(this);
    }

    /**
     * Both helpers set the label and the enabled flag together, so the text and clickability stay
     * in step.
     */
    private void deactivateConsumeButton() {
        mView.setConsumeThiButtonStatus("INACTIVE", false);
    }

    private void activateConsumeButton() {
        mView.setConsumeThiButtonStatus("ACTIVE", true);
    }


    @Override
    public void start() {

        // Registering before queryPurchases lets the query results reach onPurchaseUpdated; stop
        // passes the same object to unRegister.
        mBillingManager.register(billingManagerCallbacks);
        //Query purchases so the consume button reflects the current purchase state.
        try {
            // A failing query is only logged, so the permission check and button titles below are
            // still set up.
            mBillingManager.queryPurchases();
        } catch (Exception e) {
            Logger.d("BillingFlow", "QueryPurchases -> cannot perform query error message is -> " + e.getMessage());
        }

        // Storage permission is requested here because exportAppSettings writes to external
        // storage.
        if (!mStorageAccessPermission.isPermissionGranted()) {
            mStorageAccessPermission.askForPermission();
        }

        // Firmware and invalid-record titles name the action the button will perform, so a shown
        // setting gets the hide title.
        if (mAppSettings.toShowFirmwareVersion()) {
            mView.setFirmwareVersionButtonTitle(R.string.hide_firmware_version);
        } else {
            mView.setFirmwareVersionButtonTitle(R.string.show_firmware_version);
        }

        if (mAppSettings.toShowInvalidRecords()) {
            mView.setInvalidRecordsButtonTitle(R.string.hide_invalid_records);
        } else {
            mView.setInvalidRecordsButtonTitle(R.string.show_invalid_records);
        }

        // The server title names the server currently in use, not the one a tap would switch to.
        if (mAppSettings.isDevelopmentServerDomainUsed()) {
            mView.setProductionServerButtonTitle(R.string.server_option, "DEV");
            Logger.d("CloudSync", "CloudRecordSync -> DEV MODE");
        } else {
            mView.setProductionServerButtonTitle(R.string.server_option, "PRODUCTION");
            Logger.d("CloudSync", "CloudRecordSync -> PRODUCTION MODE");
        }

        // Reset the buy THI prompt duration to one month (in seconds)
        mAppSettings.setBuyThiDuration(2629743L);
    }

    @Override
    public void stop() {
        // Must receive the same callback object that start registered.
        mBillingManager.unRegister(billingManagerCallbacks);
    }

    @Override
    public void close() {
        mView.close();
    }

    @Override
    public void disableDebugMode() {
        // The view result is set before the flag is persisted as disabled.
        mView.setResult(false);
        mAppSettings.setDebugModeEnabled(false);
    }

    @Override
    public void showHideFirmwareVersion() {
        // Flips the stored flag and sets the title to the opposite action, keeping it consistent
        // with start.
        if (mAppSettings.toShowFirmwareVersion()) {
            mAppSettings.setShowFirmwareVersion(false);
            mView.setFirmwareVersionButtonTitle(R.string.show_firmware_version);
        } else {
            mAppSettings.setShowFirmwareVersion(true);
            mView.setFirmwareVersionButtonTitle(R.string.hide_firmware_version);
        }
    }

    @Override
    public void showHideInvalidRecords() {
        // Same toggle pattern as showHideFirmwareVersion, applied to the invalid-records flag.
        if (mAppSettings.toShowInvalidRecords()) {
            mAppSettings.setShowInvalidRecords(false);
            mView.setInvalidRecordsButtonTitle(R.string.show_invalid_records);
        } else {
            mAppSettings.setShowInvalidRecords(true);
            mView.setInvalidRecordsButtonTitle(R.string.hide_invalid_records);
        }
    }

    @Override
    public void reset() {
        // Clears news, climate data and sensors; settings, location and purchases are left
        // untouched.
        mNewsRepository.removeAll();
        mDataRepository.deleteAllClimateData();
        mSensorRepository.deleteAllSensors();
    }

    @Override
    public void unsyncAllData() {
        // Marks every climate record as unsynced without deleting anything.
        mDataRepository.markAsUnsyncAllRecords();
    }

    @Override
    public void exportAppSettings() {
        // Without an explicit locale, SimpleDateFormat uses the device default, so the month
        // abbreviation in the file name follows the phone language; hyphens stand in for colons in
        // the time part.
        final String formattedDate = new SimpleDateFormat("yyyy-MMM-dd HH-mm-ss").format(new Date());
        final String fileName = "TKT40206_AirQualityApp_App_Settings - " + formattedDate;

        //  Build Content
        final StringBuilder builder = new StringBuilder()
                .append("********** PHONE INFO **********\n")
                .append("Operating System: Android\n")
                .append("OS Version: " + Build.VERSION.RELEASE + "\n")
                .append("**********  APP INFO  **********\n")
                .append("App version: 4.11.0\n")
                .append("App code: 235\n")
                .append("Auto Download: " + mAppSettings.isAutoDownloadEnabled() + "\n")
                .append("Temperature Unit: " + mAppSettings.getTemperatureUnit().toString() + "\n")
                .append("Language: " + Locale.getDefault().getDisplayLanguage() + "\n")
                .append("********** DEBUG MODE **********\n")
                .append("Debug mode: " + mAppSettings.isDebugModeEnabled() + "\n")
                .append("Show Firmware version: " + mAppSettings.toShowFirmwareVersion() + "\n")
                .append("Show Invalid records: " + mAppSettings.toShowInvalidRecords() + "\n");

        // The builder is captured by this callback, and the file is written only once sensors
        // load; if onDataNotAvailable fires, no file is written and the view gets nothing.
        mSensorRepository.getSensors(new SensorDataSource.LoadSensorsCallback() {

            @Override
            public void onSensorsLoaded(List<SensorData> sensors) {
                builder.append("**********   SENSORS  **********\n");
                // The sensor count is followed by one toString line per sensor, so with zero
                // sensors the section holds only its header and the count 0.
                builder.append("Number of sensors: " + sensors.size() + "\n");

                for (SensorData sensorData : sensors) {
                    builder.append(sensorData.toString() + "\n");
                }

                //  Build file and location
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                        fileName + ".txt");

                //  Write to file
                try {
                    // The file is written to the root of external storage with a .txt suffix, and
                    // OutputStreamWriter uses the platform default charset.
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    OutputStreamWriter out = new OutputStreamWriter(fileOutputStream);
                    out.append(builder.toString());
                    out.close();
                    fileOutputStream.close();
                } catch (IOException e) {
                    // On a write failure the stack trace is printed and the view is not sent a
                    // file.
                    e.printStackTrace();
                    return;
                }

                // Reached only after both streams closed without an IOException.
                mView.sendAppSettingsExport(file);
            }

            @Override
            public void onDataNotAvailable() {

            }
        });
    }

    @Override
    public void consumeThiPurchase(@NonNull Activity activity) {
        // The activity is passed straight to the billing manager, and the presenter keeps no
        // reference to it.
        mBillingManager.testBuyThi(activity);
    }

    @Override
    public void clearLocation() {
        // Delegates entirely to AppSettings to clear every stored location property.
        mAppSettings.clearAllLocationProperties();
    }

    @Override
    public void toggleServerOption() {
        // setServerOption(true) selects the development domain, matching the DEV title set in that
        // branch.
        if (mAppSettings.isDevelopmentServerDomainUsed()) {
            mAppSettings.setServerOption(false);
            mView.setProductionServerButtonTitle(R.string.server_option, "PRODUCTION");
        } else {
            mAppSettings.setServerOption(true);
            mView.setProductionServerButtonTitle(R.string.server_option, "DEV");
        }
    }

    @Override
    public void activateFiveMinutesTrial() {
        // The outcome arrives through the listener, and each branch only shows a toast; nothing
        // else in the presenter changes.
        mTrialManager.enable3minutesFreeTrialFromNow(new TrialManager.OnActivateThreeMinutesPeriodListener() {
            @Override
            public void onActivate() {
                mView.toastFreeTrialButtonStatus(R.string.success_activate);
            }

            @Override
            public void onUnableToActivate() {
                mView.toastFreeTrialButtonStatus(R.string.unable_to_activate);
            }
        });
    }

    @Override
    public void activateReminder() {
        // Toggle the buy THI prompt duration between one month and one minute (in seconds)
        if (mAppSettings.getBuyThiDuration() == 2629743L) {
            // 2629743 seconds divided by 86400 gives about 30.44 days. Any stored duration other
            // than 2629743 or 60 matches neither branch, so the setting and text stay unchanged,
            // and start sets the value back to 2629743 each time.
            mAppSettings.setBuyThiDuration(60L);
            Logger.d("DebugTest", "set to 60");
            mView.setTextOneMonth();
        } else if (mAppSettings.getBuyThiDuration() == 60L) {
            // Switches from 60 seconds back to 2629743 seconds and updates the view text through
            // setTextOneMinute.
            mAppSettings.setBuyThiDuration(2629743L);
            Logger.d("DebugTest", "set to 2629743");
            mView.setTextOneMinute();
        }
    }
    
}
