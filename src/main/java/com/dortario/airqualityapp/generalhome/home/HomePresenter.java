/*
 * Drives the home screen's sensor list. It loads sensors from the repository, turns them into
 * HomeItems, sorts them with the saved ItemOrder and hands the whole list to the view. After that
 * it keeps the list current: single-sensor updates from the repository become an add or an update,
 * and the active connection reports removals by address and changes in connection state. start()
 * registers four listeners and stop() removes the same four, so the two calls must come in pairs.
 * The session's busy state controls the refresh button, the sync notification and whether
 * refreshAll starts a cloud pull or opens the operations page.
 */
package com.dortario.airqualityapp.generalhome.home;

import android.bluetooth.BluetoothAdapter;

import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.billing.BillingManager;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.error.Status;
import com.dortario.airqualityapp.generalhome.ble.connect.ActiveConnection;
import com.dortario.airqualityapp.generalhome.ble.connect.ConnectionSession;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.service.ServiceInvoker;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.home.model.HomeItem;
import com.dortario.airqualityapp.generalhome.home.model.HomeItemFactory;
import com.dortario.airqualityapp.generalhome.home.view.list.mover.ItemOrder;
import com.dortario.airqualityapp.generalhome.notification.SyncStatusNotification;
import com.dortario.airqualityapp.generalhome.server.NetworkManager;
import com.dortario.airqualityapp.generalhome.server.ServerConnection;
import com.dortario.airqualityapp.generalhome.server.asynctask.CloudPullAsync;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.util.DeviceUtils;
import com.dortario.airqualityapp.generalhome.util.TrialManager;
import com.dortario.airqualityapp.generalhome.util.observable.Subject;
import com.dortario.airqualityapp.generalhome.util.permission.LocationPermission;
import com.dortario.airqualityapp.generalhome.weather.WeatherManager;
import com.dortario.airqualityapp.generalhome.weather.data.airqualityindex.Pollution;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.OutsideWeather;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Listens to user actions from the UI, retrieves the data and updates the
 * UI as required.
 */
public class HomePresenter implements HomeContract.Presenter , Observer, Subject.Watcher<SensorData> {

    private static final String TAG = "HomePresenter";

    /**
     * Receives this presenter through setPresenter at the end of the constructor, so every other
     * field is set before the view can call back.
     */
    private final HomeContract.View mView;
    private SensorRepository mRepository;
    private ConnectionSession mSession;
    private ActiveConnection mActiveConnection;

    /**
     * Keeps the user's order of list items by sensor address. It is updated on each add, remove
     * and reorder, and cleared when the repository has no data.
     */
    private ItemOrder mHomeItemOrder;

    private ServiceInvoker mInvoker;

    private AppSettings mAppSettings;
    private LocationPermission mLocationPermission;
    /**
     * May be null on an emulator. It is only passed on to CloudPullAsync in refreshAll.
     */
    private BluetoothAdapter mBtAdapter;
    private WeatherManager mWeatherManager;
    private TrialManager mTrialManager;
    private BillingManager mBillingManager;
    private final ServerConnection mServerConnection;
    private NetworkManager mNetworkManager;
    private SyncStatusNotification mSyncStatusNotification;

    public HomePresenter(HomeContract.View homeView,
                         ConnectionSession session,
                         ActiveConnection activeConnection,
                         ServiceInvoker invoker,
                         SensorRepository sensorRepository, ItemOrder itemOrder,
                         AppSettings appSettings,
                         LocationPermission locationPermission,
                         BluetoothAdapter btAdapter,
                         WeatherManager weatherManager,
                         TrialManager trialManager,
                         BillingManager billingManager,
                         final ServerConnection serverConnection, NetworkManager networkManager
                         ,SyncStatusNotification syncStatusNotification)
    {

        // checkNotNull throws NullPointerException here, so a missing dependency fails when the
        // presenter is built rather than at first use.
        mRepository = checkNotNull(sensorRepository);
        mHomeItemOrder = checkNotNull(itemOrder);

        mSession = checkNotNull(session);
        mActiveConnection = checkNotNull(activeConnection);
        mInvoker = checkNotNull(invoker);
        mAppSettings = checkNotNull(appSettings);
        mLocationPermission = checkNotNull(locationPermission);

        // The emulator has no Bluetooth adapter
        if (DeviceUtils.isEmulator()) {
            // Kept as given, null included, because an emulator has no adapter to require.
            mBtAdapter = btAdapter;
        } else {
            mBtAdapter = checkNotNull(btAdapter);
        }

        mWeatherManager = checkNotNull(weatherManager);
        mTrialManager = checkNotNull(trialManager);
        mBillingManager = checkNotNull(billingManager);

        mView = checkNotNull(homeView);

        mServerConnection = checkNotNull(serverConnection);
        mNetworkManager   = checkNotNull(networkManager);
        mSyncStatusNotification   = syncStatusNotification;

        mView.setPresenter(this);


    }

    @Override
    public void start() {
        // Loads the full list first. Later per-sensor changes arrive through update(Subject,
        // SensorData) once the repository registration below is in place.
        loadSensors();
        mRepository.register(this );
        mActiveConnection.addObserver(this);
        mAppSettings.register(mOnAppSettingsUpdate);
        mSession.addSessionStateListener(mSessionStateListener);

        // Brings the refresh button and the sync notification into line with a session that may
        // already be running when the screen starts. The flag pairs (true,false) for busy and
        // (false,true) for idle match those in mSessionStateListener.
        if (mSession.isBusy()) {
            mView.disableRefreshButton();
            Logger.d("SyncStatus","homepresenter start send true");
            mSyncStatusNotification.send(true,false);
        } else {
            mView.enableRefreshButton();
            Logger.d("SyncStatus","homepresenter start send false");
            mSyncStatusNotification.send(false,true);
        }


        AirComfortApplication.logDiffSinceStart("HomeFragment");
    }

    @Override
    public void stop() {
        // Undoes the registrations made in start().
        mSession.removeSessionListener(mSessionStateListener);
        // Each registration made in start() has its removal here. A listener added to start()
        // needs a matching line in this method.
        mRepository.unRegister(this);
        mActiveConnection.deleteObserver(this);
        mAppSettings.unregister(mOnAppSettingsUpdate);
    }

    @Override
    public void loadSensors() {
        AirComfortApplication.logDiffSinceStart("HomePresenter.loadSensors");
        // The progress indicator is replaced when either callback calls replaceList.
        mView.showListProgress();
        mRepository.getSensors(new SensorDataSource.LoadSensorsCallback() {
            @Override
            public void onSensorsLoaded(List<SensorData> sensors) {

                // Builds the items from the data, applies the saved order, then replaces the
                // view's entire list using the current temperature unit.
                List<HomeItem> homeItems = HomeItemFactory.createHomeItems(sensors);
                List<HomeItem> orderedList = mHomeItemOrder.getOrderedList(homeItems);
                mView.replaceList(orderedList, getTemperatureUnit());

                // The outside weather panel appears only when at least one sensor exists. With
                // sensors present it shows a blank placeholder while settings report the weather
                // as unavailable, and with zero sensors it is hidden.
                if (sensors.size() != 0) { // has at least 1 sensor
                    if (!mAppSettings.isOutsideWeatherNotAvailable()) {
                        mView.showOutsideWeather(mAppSettings.getOutsideWeather(),
                                mAppSettings.getOzone(),
                                mAppSettings.getTemperatureUnit());

                    } else {
                        mView.showBlankOutsideWeather();
                    }
                } else {
                    mView.hideOutsideWeather();
                }
                AirComfortApplication.logDiffSinceStart("HomePresenter.loadSensors finished");

            }

            @Override
            public void onDataNotAvailable() {
                // The order is cleared along with the empty list, so an order for sensors that are
                // gone is not applied to later ones.
                mHomeItemOrder.clearOrder();
                mView.replaceList(new ArrayList<HomeItem>(), getTemperatureUnit());
                mView.hideOutsideWeather();
                AirComfortApplication.logDiffSinceStart("HomePresenter.loadSensors empty finished");
            }
        });
    }

    @Override
    public void openScanPage() {
        // Outcomes: a rationale is due, so the scan page opens; permission granted, so the scan
        // page opens; not granted and the never-ask flag set, so the denial dialog opens instead;
        // not granted and the flag not set, so the scan page opens as the first request. Only the
        // third case keeps the user off the scan page.
        if (mLocationPermission.shouldShowRequestPermissionRationale()) {
            // User has denied permission, show scan page to prompt for permission
            mView.showScanPage();
        } else {
            if (mLocationPermission.isPermissionGranted()) {
                mView.showScanPage();
            } else {
                if (mAppSettings.isNeverAskedAgainLocation()) {
                    mView.showAlwaysLocationDeniedDialog();
                } else {
                    //First time asking for permission;
                    mView.showScanPage();
                }
            }
        }

    }

    @Override //observer
    public void update(Subject subject, SensorData data) {
        // A null update is dropped without touching the view.
        if (data == null) {
            // data may be null
            return;
        }

        // Asks the view whether it already shows this sensor. If so, the item is updated in place;
        // if not, it is added, and its address is also appended to the saved order.
        HomeItem homeItem = HomeItemFactory.createHomeItem(data);
        if(mView.isItemExisting(homeItem))updateItem(homeItem); else addNewItem(homeItem);
    }

    @Override
    public void update(Observable observable, Object args) {
        // The argument type selects the action. A String is taken as the address of a sensor to
        // remove. A SensorDevice updates that row's connection state, but only while the view is
        // active. Any other argument is ignored.
        if (args instanceof String) {
            removeItem((String) args);
        } else if (args instanceof SensorDevice){
            SensorDevice device = (SensorDevice) args;
            if (mView.isActive()) {
                mView.updateItemConnectionState(device);
            }
        }
    }

    private void updateItem(HomeItem payload) {
        mView.updateItem(payload);
    }

    /**
     * Changes both the view and the saved order so the two stay in step; addNewItem below does the
     * same for additions.
     */
    private void removeItem(String address) {
        mView.removeItem(address);
        mHomeItemOrder.itemRemovedFromList(address);
    }

    private void addNewItem(HomeItem addedItem) {
        mView.addNewItem(addedItem);
        mHomeItemOrder.itemAddedOnList(addedItem.getAddress());
    }

    @Override
    public void getSensorDetails( String sensorAddress) {
        // onDataNotAvailable is empty, so an address the repository cannot find leaves the screen
        // unchanged.
        mRepository.getSensor(sensorAddress, new SensorDataSource.GetSensorCallback() {
            @Override
            public void onSensorLoaded(SensorData sensor) {
                Logger.d(TAG, "Clicked: " + sensor.toString());
                mView.openInfoPage(sensor);
            }

            @Override
            public void onDataNotAvailable() {
            }

        });

    }

    @Override
    public Temperature.Unit getTemperatureUnit() {
        return mAppSettings.getTemperatureUnit();
    }

    /**
     * Synchronized on this presenter, so two calls here cannot both pass the busy check at the
     * same time. While the session is busy, the operations page is shown instead of starting a
     * second pull.
     */
    @Override
    public synchronized void refreshAll() {

            //don't run concurrent operation
            if (mSession.isBusy()) {

                mView.openOpsPage();

            } else {
                mView.enableRefreshButton();

                // Hands the view, adapter, session, repository and invoker to the cloud pull task;
                // execute() starts it.
                CloudPullAsync task = new CloudPullAsync(mView, mBtAdapter, mSession, mRepository, mInvoker);
                task.execute();

            }

    }

    @Override
    public void setThreeMonthReminder() {
        // Seconds since the epoch, found by integer division of milliseconds: 1,700,000,000,123 ms
        // becomes 1,700,000,000 s.
        long currentTimestamp = System.currentTimeMillis()/1000;
        mAppSettings.setLastPosponeTimestamp(currentTimestamp);
    }

    @Override
    public void checkThiTrialPeriod() {
        // The listener runs only when the trial manager reports the trial has ended. Even then,
        // the reminder dialog shows only if the manager says the buy reminder is due.
        mTrialManager.checkTrialPeriodExpiration(new TrialManager.OnTrialEndedListener() {
            @Override
            public void onTrialEnded() {
                if (mTrialManager.isShowBuyThiMonthReminder()) {
                    mView.showReminderDialog();
                }
            }
        });

    }

    @Override
    public void billingClicked() { mBillingManager.onBillingClick(); }

    @Override
    public void appSettingClicked() { mAppSettings.onBuyClick(); }

    /**
     * The view reports a list the user has reordered, and the new sequence is saved as the order
     * for later loads.
     */
    @Override
    public void onListChanged(List<HomeItem> homeItems) {
        mHomeItemOrder.onOrderChanged(homeItems);
    }

    @Override
    public void changeListView(int listviewType) {
        // The list view type is stored as a plain int in settings, and getListViewType reads the
        // same value back.
        mAppSettings.setListView(listviewType);
    }

    @Override
    public int getListViewType() {
        return mAppSettings.getListView();
    }

    /**
     * Of the four callbacks, only onSessionStateChanged acts. Connection start, progress and end
     * events are ignored on this screen.
     */
    private ConnectionSession.OnSessionStateChangeListener mSessionStateListener = new ConnectionSession.OnSessionStateChangeListener() {

        @Override
        public void onConnectionStarted(BleCommand.Command op, SensorDevice device) {
        }

        @Override
        public void onProgress(SensorDevice device, float percent) {
        }

        @Override
        public void onConnectionEnded(BleCommand.Command op, SensorDevice device, Status status) {
        }

        @Override
        public void onSessionStateChanged(ConnectionSession session) {
            // Uses the same two branches as start(), but first clears the previous sync
            // notification and then sends the new state.
            if (session.isBusy()) {
                mView.disableRefreshButton();
                Logger.d("SyncStatus","homepresenter send true");
                mSyncStatusNotification.clearNotification();
                mSyncStatusNotification.send(true,false);

            } else {
                mView.enableRefreshButton();
                Logger.d("SyncStatus","homepresenter send false");
                mSyncStatusNotification.clearNotification();
                mSyncStatusNotification.send(false,true);
            }

        }
    };

    private AppSettings.OnAppSettingsUpdate mOnAppSettingsUpdate = new AppSettings.OnAppSettingsUpdate() {

        @Override
        public void onOutsideWeatherUpdateSuccess(OutsideWeather outsideWeather) {
            // Counts the sensors the view's adapter currently holds, not the repository's, and
            // applies the same show, blank or hide rule as loadSensors.
            if (mView.checkSensorSizeFromAdapter() != 0) {
                if (!mAppSettings.isOutsideWeatherNotAvailable()) {
                    mView.updateOutsideWeatherDetail(outsideWeather,
                            mAppSettings.getTemperatureUnit());
                    Logger.d("DebugClearLocation","updateOutsideWeatherDetail");
                } else {
                    mView.showBlankOutsideWeather();
                    Logger.d("DebugClearLocation","showBlankOutsideWeather");
                }
            } else {
                mView.hideOutsideWeather();
            }
        }

        @Override
        public void onPollutionUpdateSuccess(Pollution pollution) {
            // An AQI of 0 is treated as no reading. For example, aqi 0 shows the blank outside
            // panel, while aqi 42 updates the pollution detail.
            if (pollution.getData().getAqi() != 0) {
                mView.updatePollutionDetail(pollution);
                Logger.d("DebugClearLocation","updatePollutionDetail");
            } else {
                mView.showBlankOutsideWeather();
                Logger.d("DebugClearLocation","showBlankOutsideWeather");
            }
        }
    };



}
