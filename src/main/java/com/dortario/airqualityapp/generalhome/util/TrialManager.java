package com.dortario.airqualityapp.generalhome.util;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.billing.PurchaseNotifier;
import com.dortario.airqualityapp.generalhome.data.inapppurchase.InAppPurchaseData;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.InAppPurchaseDataSource;
import com.dortario.airqualityapp.generalhome.data.source.InAppPurchaseRepository;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.sku.Sku;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The THI free trial. A trial starts only from the user's own action (the Menu trial offer, or the
 * 3-minute trial of the debug page). Its end time is AppSettings.getTrialPeriod(), in epoch
 * seconds, and the free-trial product row records that the trial was taken.
 */
public class TrialManager {

    private static final String TAG = "TrialManager";

    private static final long THIRTY_DAYS_IN_SECONDS = 30L * 24L * 60L * 60L;
    private static final long THREE_MINUTES_IN_SECONDS = 3L * 60L;

    /**
     * The paid THI products: a paid THI is never gated by the trial.
     */
    private static final String[] PAID_THI_SKUS = {
            Sku.THI, Sku.THI_UNLI_SUBS, Sku.THI_PREMIUM_SUBS, Sku.THI_BASIC_SUBS, Sku.THI_STANDARD_SUBS
    };

    /**
     * Created lazily. The getInstance arguments matter only on the first call.
     */
    private static TrialManager mInstance;

    private final InAppPurchaseRepository mInAppPurchaseRepository;
    private final SensorRepository mSensorRepository;
    private final PurchaseNotifier mPurchaseNotifier;
    private final AppSettings mAppSettings;

    public interface OnTrialEndedListener {
        void onTrialEnded();
    }

    public interface OnActivateThreeMinutesPeriodListener {
        void onActivate();

        void onUnableToActivate();
    }

    private TrialManager(InAppPurchaseRepository inAppPurchaseRepository,
                         SensorRepository sensorRepository,
                         PurchaseNotifier purchaseNotifier,
                         AppSettings appSettings) {
        mInAppPurchaseRepository = Preconditions.checkNotNull(inAppPurchaseRepository);
        mSensorRepository = Preconditions.checkNotNull(sensorRepository);
        mPurchaseNotifier = Preconditions.checkNotNull(purchaseNotifier);
        mAppSettings = Preconditions.checkNotNull(appSettings);
        AirComfortApplication.logDiffSinceStart(TAG);
    }

    public static TrialManager getInstance(InAppPurchaseRepository inAppPurchaseRepository,
                                           SensorRepository sensorRepository,
                                           PurchaseNotifier purchaseNotifier,
                                           AppSettings appSettings) {
        if (mInstance == null) {
            mInstance = new TrialManager(inAppPurchaseRepository, sensorRepository,
                    purchaseNotifier, appSettings);
        }
        return mInstance;
    }

    /**
     * Called when the user picks the trial offer of the purchase options dialog.
     */
    public void enable30daysFreeTrial() {
        startTrial(THIRTY_DAYS_IN_SECONDS);
    }

    /**
     * Debug page only. Refused while a paid THI is owned, since the trial would change nothing.
     */
    public void enable3minutesFreeTrialFromNow(final OnActivateThreeMinutesPeriodListener listener) {
        Preconditions.checkNotNull(listener);
        mInAppPurchaseRepository.getInAppPurchases(new InAppPurchaseDataSource.OnLoadInAppPurchaseCallback() {
            @Override
            public void onInAppPurchaseLoaded(Map<String, InAppPurchaseData> inAppPurchases) {
                if (isPaidThiOwned(inAppPurchases)) {
                    listener.onUnableToActivate();
                    return;
                }
                startTrial(THREE_MINUTES_IN_SECONDS);
                listener.onActivate();
            }
        });
    }

    /**
     * Calls onTrialEnded when a trial was taken, its end time has passed and no paid THI is owned.
     * THI display is then turned off on the sensors that still show it.
     */
    public void checkTrialPeriodExpiration(final OnTrialEndedListener listener) {
        Preconditions.checkNotNull(listener);
        mInAppPurchaseRepository.getInAppPurchases(new InAppPurchaseDataSource.OnLoadInAppPurchaseCallback() {
            @Override
            public void onInAppPurchaseLoaded(Map<String, InAppPurchaseData> inAppPurchases) {
                if (isPaidThiOwned(inAppPurchases) || mAppSettings.getLongRemaining() > 0) {
                    return;
                }
                // Without a trial taken there is no trial to end.
                if (!isOwned(inAppPurchases, Sku.THI_FREE_TRIAL)) {
                    return;
                }
                disableThiOnSensors();
                listener.onTrialEnded();
            }
        });
    }

    /**
     * True once the reminder interval (AppSettings.getBuyThiDuration, in seconds) has passed since
     * the user last chose "remind me later".
     */
    public boolean isShowBuyThiMonthReminder() {
        long now = System.currentTimeMillis() / 1000L;
        return now - mAppSettings.getLastPosponeTimestamp() >= mAppSettings.getBuyThiDuration();
    }

    private void startTrial(long durationInSeconds) {
        long now = System.currentTimeMillis() / 1000L;
        mAppSettings.setTrialPeriod(now + durationInSeconds);

        // Records the trial as taken on the free-trial product row.
        InAppPurchaseData trial = new InAppPurchaseData();
        trial.setThiPurchased(true);
        trial.setPurchaseTime(now);
        mPurchaseNotifier.updateThiTrial(trial);
        Logger.d(Logger.BillingFLow, TAG + "_trial started, ends at " + String.valueOf(now + durationInSeconds));
    }

    private void disableThiOnSensors() {
        mSensorRepository.getThiEnabledSensors(new SensorDataSource.LoadSensorsCallback() {
            @Override
            public void onSensorsLoaded(List<SensorData> sensors) {
                final List<String> addresses = new ArrayList<>();
                mSensorRepository.forceDisableAllSensorsThi(sensors,
                        new SensorDataSource.OnDisableThiSensorListener() {
                            @Override
                            public void onSuccessUpdate(SensorData sensorData) {
                                addresses.add(sensorData.getAddress());
                            }
                        });
                Logger.d(Logger.BillingFLow, TAG + "_trial ended, THI turned off on "
                        + String.valueOf(addresses.size()) + " sensors");
                // The watchers (the Home list) get the sensors again once all rows are written.
                mSensorRepository.setCacheDirty();
                for (String address : addresses) {
                    mSensorRepository.notify(address);
                }
            }

            @Override
            public void onDataNotAvailable() {
            }
        });
    }

    private boolean isPaidThiOwned(Map<String, InAppPurchaseData> inAppPurchases) {
        for (String sku : PAID_THI_SKUS) {
            if (isOwned(inAppPurchases, sku)) {
                return true;
            }
        }
        return false;
    }

    private boolean isOwned(Map<String, InAppPurchaseData> inAppPurchases, String sku) {
        InAppPurchaseData data = inAppPurchases.get(sku);
        return data != null && data.isThiPurchased();
    }
}
