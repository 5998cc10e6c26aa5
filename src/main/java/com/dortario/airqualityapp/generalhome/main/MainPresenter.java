/*
 * Acts as the presenter for the main screen: it links the view to the news repository, the
 * firmware updater, the billing manager and the Bluetooth receiver. start() registers a news
 * watcher, a firmware count callback and two billing callbacks, asks billing to restore purchases,
 * and then one second later turns Bluetooth on if needed, counts news and asks for the outdated
 * firmware count. Results come back through those callbacks, which set the news and menu badge
 * counts on the view or switch thi on and off through PurchaseNotifier. stop() removes the same
 * four objects that start() registered, so the two calls should be paired.
 */
package com.dortario.airqualityapp.generalhome.main;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.AppLifeCycle;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.billing.BillingManager;
import com.dortario.airqualityapp.generalhome.billing.PurchaseNotifier;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.news.NewsData;
import com.dortario.airqualityapp.generalhome.data.source.NewsDataSource;
import com.dortario.airqualityapp.generalhome.data.source.NewsRepository;
import com.dortario.airqualityapp.generalhome.firmware.FirmwareBinaryMap;
import com.dortario.airqualityapp.generalhome.firmware.FirmwareVersionUpdater;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.util.BluetoothBroadcastReceiver;
import com.dortario.airqualityapp.generalhome.util.observable.Subject;

import java.util.List;
import java.util.Map;

import static com.google.common.base.Preconditions.checkNotNull;

class MainPresenter implements MainContract.Presenter {

    /**
     * Label passed to logDiffSinceStart at the end of start().
     */
    private final String TAG = MainPresenter.class.getSimpleName();


    @NonNull
    private final MainContract.View mView;

    @NonNull
    private final NewsRepository mNewsRepository;

    @NonNull
    private final BluetoothBroadcastReceiver mBluetoothReceiver;

    @NonNull
    private final FirmwareVersionUpdater mFwVersionUpdater;

    @NonNull
    private final AppSettings mAppSettings;

    @NonNull
    private final BillingManager mBillingManager;

    @NonNull
    private final PurchaseNotifier mPurchaseNotifier;
    @NonNull
    private final AppLifeCycle mAppLifeCycle;


    /**
     * Any change in the news repository runs countNews again, so the news badge follows the
     * repository while this watcher is registered between start() and stop().
     */
    private Subject.Watcher<NewsData> mNewsDataWatcher = new Subject.Watcher<NewsData>() {
        @Override
        public void update(Subject subject, NewsData newsData) {
            countNews();
        }
    };
    private AppLifeCycle.OnFirmwareOutdatedCallback mFirmwareOutdatedCallback
            = new AppLifeCycle.OnFirmwareOutdatedCallback() {
        @Override
        public void onOutdatedSensor() {

        }
    };

    /**
     * Most of these callbacks only log; state changes only in onPurchaseUpdated and in the
     * ITEM_NOT_OWNED case of onBillingErrorResponse.
     */
    private BillingManager.BillingManagerCallbacks mBillingManagerCallbacks =
            new BillingManager.BillingManagerCallbacks() {
        @Override
        public void onConsumeFinished(String token, int result) {

        }

        @Override
        public void onBillingClientSetupFinished() {
            Logger.d("BillingFlow", "MainPresenter_onBillingClientSetupFinished");
        }

        @Override
        public void onBillingClientSetupFailed() {
            Logger.d("BillingFlow", "MainPresenter_onBillingClientSetupFailed");
        }

        @Override
        public void onPurchaseUpdated(List<Purchase> purchaseList) {

            // Purchases are handled in list order, so the last one decides the thi state: for
            // [sub.01, some other SKU] enableThi runs and then disableThi. An empty list changes
            // nothing.
            for (Purchase purchase: purchaseList) {
                switch (purchase.getSku()) {
                    case "com.dortario.airqualityapp.generalhome.thi.sub.01":
                    case "com.dortario.airqualityapp.generalhome.thi.sub.03":
                    case "com.dortario.airqualityapp.generalhome.thi.sub.05":
                    case "com.dortario.airqualityapp.generalhome.thi.sub.00":
                    case "com.dortario.airqualityapp.generalhome.thi.01":
                        Logger.d("BillingFlow", "MainPresenter_SKU " + purchase.getSku() + " PURCHASED");
                        mPurchaseNotifier.enableThi(purchase);
                        break;

                    // The test SKU unlocks thi exactly as the real SKUs do.
                    case "android.test.purchased":
                        Logger.d("BillingFlow", "MainPresenter_PURCHASED_SKU_TEST");
                        mPurchaseNotifier.enableThi(purchase);
                        break;

                    // A cancelled test purchase is only logged and leaves the current thi state as
                    // it is.
                    case "android.test.canceled":
                        Logger.d("BillingFlow", "MainPresenter_SKU_TEST_CANCELLED");
                        break;

                    // Any SKU not listed above turns thi off.
                    default:
                        Logger.d("BillingFlow", "MainPresenter_onPurchaseUpdated_" + purchase.getSku());
                        mPurchaseNotifier.disableThi();
                        break;

                }
            }

        }

        @Override
        public void onBillingErrorResponse(int responseCode) {
            // Only ITEM_NOT_OWNED changes state, by turning thi off; codes not listed here are
            // ignored without a log.
            switch (responseCode) {
                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                    Logger.d("BillingFlow", "MainPresenter_FEATURE_NOT_SUPPORTED");
                    break;
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    Logger.d("BillingFlow", "MainPresenter_SERVICE_DISCONNECTED");
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    Logger.d("BillingFlow", "MainPresenter_USER_CANCELED");
                    break;
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    Logger.d("BillingFlow", "MainPresenter_SERVICE_UNAVAILABLE");
                    break;
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    Logger.d("BillingFlow", "MainPresenter_BILLING_UNAVAILABLE");
                    break;
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    Logger.d("BillingFlow", "MainPresenter_ITEM_UNAVAILABLE");
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    Logger.d("BillingFlow", "MainPresenter_DEVELOPER_ERROR");
                    break;
                case BillingClient.BillingResponseCode.ERROR:
                    Logger.d("BillingFlow", "MainPresenter_ERROR");
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    Logger.d("BillingFlow", "MainPresenter_ITEM_ALREADY_OWNED");
                    break;
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                    Logger.d("BillingFlow", "MainPresenter_ITEM_NOT_OWNED");
                    mPurchaseNotifier.disableThi();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Forwards buy actions from the billing manager to the view: a buy request opens the menu, and
     * a downgrade shows an alert with the quantity.
     */
    private BillingManager.BillingManagerClickBuy mManagerClickBuy = new BillingManager.BillingManagerClickBuy() {
        @Override
        public void onClickBuyThi() {
          mView.navToMenu();
        }

        @Override
        public void onDowngrade(int quantity) {
            Logger.d("BillingFlow", "Main Activity showing thi downgrade alert.");
            mView.showThiDowngrade(quantity);
        }
    };

    /**
     * checkNotNull throws NullPointerException for any null argument, so no collaborator field can
     * be null afterwards.
     */
    MainPresenter(@NonNull MainContract.View view, @NonNull NewsRepository newsRepository,
                  @NonNull BluetoothBroadcastReceiver broadcastReceiver,
                  @NonNull FirmwareVersionUpdater fwVersionUpdater,
                  @NonNull AppSettings appSettings,
                  @NonNull BillingManager billingManager,
                  @NonNull PurchaseNotifier purchaseNotifier,
                  @NonNull AppLifeCycle appLifeCycle) {

        mView = checkNotNull(view);
        mNewsRepository = checkNotNull(newsRepository);
        mBluetoothReceiver = checkNotNull(broadcastReceiver);
        mFwVersionUpdater = checkNotNull(fwVersionUpdater);
        mAppSettings = checkNotNull(appSettings);
        mBillingManager = checkNotNull(billingManager);
        mPurchaseNotifier = checkNotNull(purchaseNotifier);
        mAppLifeCycle = checkNotNull(appLifeCycle);

    }

    /**
     * Receives the result that checkOutdatedFwCount asks for and turns it into the menu badge
     * count.
     */
    private FirmwareVersionUpdater.FirmwareCountCallback mFwCountCallback =
            new FirmwareVersionUpdater.FirmwareCountCallback() {
                @Override
                public void onDoneCounting(int count,
                                           Map<DeviceType, FirmwareBinaryMap> firmwareBinaryMaps) {
                    // With a count above zero it stores the version of every DeviceType value, so
                    // the map must hold an entry for each type; with zero no version is stored.
                    if (count > 0 ) {
                        for (DeviceType type: DeviceType.values()) {
                            wasNotYetShown(type,
                                    firmwareBinaryMaps.get(type).getVersion());
                            saveCurrentFirmwareVersion(type,
                                    firmwareBinaryMaps.get(type).getVersion());
                        }
                    }
                    // The badge is set even for zero, which lets the view clear it.
                    mView.setMenuBadgeCount(count);
                }
            };

    /**
     * True when the given version differs from the one stored for that type, for example stored
     * "1.2" against current "1.3".
     */
    private boolean wasNotYetShown(DeviceType deviceType, String currentVersion) {
        return !currentVersion.equals(mAppSettings.getCurrentFirmwareVersion(deviceType));
    }

    /**
     * Overwrites the stored version for this device type.
     */
    private void saveCurrentFirmwareVersion(DeviceType deviceType, String currentVersion) {

        mAppSettings.setCurrentFirmwareVersion(deviceType, currentVersion);
    }

    @Override
    public void start() {
        // Callbacks are registered before restorePurchases so they are in place to receive any
        // result it produces.
        mNewsRepository.register(mNewsDataWatcher);
        mFwVersionUpdater.register(mFwCountCallback);
        mBillingManager.register(mBillingManagerCallbacks);
        mBillingManager.addBuyCallback(mManagerClickBuy);
        mBillingManager.restorePurchases();

        // new Handler() binds to the Looper of the calling thread, so start() must run on a thread
        // that has one, normally the main thread; the runnable runs there after 1000 ms.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(!isBluetoothEnabled()) {
                    enableBluetooth();
                }

                // Sets the news badge once at startup; later changes arrive through
                // mNewsDataWatcher.
                countNews();

                // The count comes back through mFwCountCallback.onDoneCounting.
                checkOutdatedFwCount();

            }
        }, 1000);

        AirComfortApplication.logDiffSinceStart(TAG);


    }

    /**
     * Sets the news badge to the size of the loaded list, or to 0 when no news data is available.
     */
    private void countNews() {
        mNewsRepository.getAllNews(new NewsDataSource.LoadNewsCallback() {
            @Override
            public void onNewsLoaded(List<NewsData> newsDataList) {
                mView.setNewsBadgeCount(newsDataList.size());
            }

            @Override
            public void onNewsDataNotAvailable() {
                mView.setNewsBadgeCount(0);
            }
        });
    }

    private void checkOutdatedFwCount() {
        mFwVersionUpdater.checkOutdatedFwCount();
    }

    @Override
    public boolean isBluetoothEnabled() {
        return mBluetoothReceiver.isBluetoothEnabled();
    }

    /**
     * Ends the billing connection, which stop() does not do; callers close it through this method.
     */
    @Override
    public void disposeAllIabServices() {
        mBillingManager.endConnection();
    }

    @Override
    public void enableBluetooth() {
        mBluetoothReceiver.enableBluetooth();
    }

    /**
     * Removes the same four objects that start() registered.
     */
    @Override
    public void stop() {
        mNewsRepository.unRegister(mNewsDataWatcher);
        mFwVersionUpdater.unRegister(mFwCountCallback);
        mBillingManager.unRegister(mBillingManagerCallbacks);
        mBillingManager.removeBuyCallback(mManagerClickBuy);
    }
}
