/*
 * Drives the sensor scan screen by loading stored sensors, checking location permission and
 * Bluetooth, and then starting a BLE scan whose results arrive through onSensorFound. Newly found
 * sensors and stored sensors are kept in two separate lists, and both are merged into the view
 * whenever either list changes. On done, stored sensors the user unchecked are deleted on a
 * background task; then the checked new sensors go to the sensor creation service and the home
 * screen is shown. A refresh clears scan results and restarts scanning after two seconds, and stop
 * cancels any refresh still pending.
 */
package com.dortario.airqualityapp.generalhome.scan;

import static com.google.common.base.Preconditions.checkNotNull;

import android.os.AsyncTask;
import android.os.Handler;

import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.ble.scanner.SensorScanner;
import com.dortario.airqualityapp.generalhome.ble.service.ServiceInvoker;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.ClimateDataRepository;
import com.dortario.airqualityapp.generalhome.data.source.NewsRepository;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.exceptions.BleConnectionException;
import com.dortario.airqualityapp.generalhome.scan.model.ScanItem;
import com.dortario.airqualityapp.generalhome.scan.model.ScanItemFactory;
import com.dortario.airqualityapp.generalhome.util.BluetoothBroadcastReceiver;
import com.dortario.airqualityapp.generalhome.util.permission.LocationPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

class ScanPresenter implements ScanContract.Presenter, SensorScanner.SensorScanCallback {

  private final String TAG = "ScanPresenter";
  private final ScanContract.View mView;
  /**
   * mScanItems holds sensors found by the current scan, and mSavedSensors holds stored sensors;
   * loadSavedSensors replaces the second list as a whole.
   */
  List<ScanItem> mScanItems = new CopyOnWriteArrayList<>();
  List<ScanItem> mSavedSensors = new CopyOnWriteArrayList<>();
  private SensorScanner mScanner;
  private ServiceInvoker mServiceInvoker;
  private SensorRepository mSensorRepository;
  private ClimateDataRepository mClimateDataRepository;
  private NewsRepository mNewsRepository;
  private BluetoothBroadcastReceiver mBluetoothReceiver;
  private LocationPermission mLocationPermission;
  private UUID mBluetoothReceiverId;
  private Handler mRefreshHandler;
  private Runnable mRefreshRunnable;
  /**
   * Set by stop when it drops a pending refresh, so the runnable that would have hidden the
   * refresh indicator never ran.
   */
  private boolean mRefreshCancelled;

  ScanPresenter(ScanContract.View view, SensorRepository sensorRepository,
      ClimateDataRepository climateDataRepository,
      NewsRepository newsRepository, SensorScanner scanner,
      ServiceInvoker serviceInvoker,
      BluetoothBroadcastReceiver bluetoothBroadcastReceiver,
      LocationPermission locationPermission) {
    mScanner = checkNotNull(scanner);
    mServiceInvoker = checkNotNull(serviceInvoker);
    mSensorRepository = checkNotNull(sensorRepository);
    mClimateDataRepository = checkNotNull(climateDataRepository);
    mNewsRepository = checkNotNull(newsRepository);
    mBluetoothReceiver = checkNotNull(bluetoothBroadcastReceiver);
    mLocationPermission = checkNotNull(locationPermission);
    mView = checkNotNull(view);

    mView.setPresenter(this);
  }

  @Override public void start() {
    if (mRefreshCancelled) {
      mRefreshCancelled = false;
      // Hides the indicator left showing by the refresh that stop cancelled.
      mView.hideRefresh();
    }

    //first load all stored sensors.
    loadSavedSensors();

    //check if the permission is granted
    if (!isLocationPermissionGranted()) {
      // On this path neither the Bluetooth receiver nor the scan is started during this call.
      askForLocationPermission();
    } else {
      //display the request to enable the location settings.
      displayLocationSettingsRequest();

      //register the bluetooth broadcast for change of state
      registerOnBluetoothReceiver();

      //check if the bluetooth is on. if not, request to turn on
      if (!isBluetoothEnabled()) {
        // Scanning then starts from the receiver's onTurnedOn callback once Bluetooth comes on.
        enableBluetooth();
      } else {
        //if it is already on, start the scan.
        startScan();

        AirComfortApplication.logDiffSinceStart(TAG);
      }
    }
  }

  private void loadSavedSensors() {
    mSensorRepository.getSensors(new SensorDataSource.LoadSensorsCallback() {
      @Override public void onSensorsLoaded(List<SensorData> sensors) {
        // Stored sensors come from the factory already checked, so they appear selected in the
        // list.
        mSavedSensors = ScanItemFactory.createConcreteSensors(sensors);

        replaceViewList();
      }

      @Override public void onDataNotAvailable() {
        //nothing to do.
      }
    });
  }

  private void displayLocationSettingsRequest() {
    mLocationPermission.displayEnableRequest();
  }

  private boolean isLocationPermissionGranted() {
    return mLocationPermission.isPermissionGranted();
  }

  private void askForLocationPermission() {
    mLocationPermission.askForPermission();
  }

  private void registerOnBluetoothReceiver() {
    // The id is created once and reused, so stop unregisters with the same key and each later
    // start registers under it again.
    if (mBluetoothReceiverId == null) {
      mBluetoothReceiverId = UUID.randomUUID();
    }

    mBluetoothReceiver.register(mBluetoothReceiverId, new BluetoothBroadcastReceiver.Callback() {
      @Override public void onTurnedOn() {
        startScan();
      }

      @Override public void onTurnedOff() {
        mView.showBluetoothDisabledMessage();
      }
    });
  }

  @Override public void enableBluetooth() {
    mBluetoothReceiver.enableBluetooth();
  }

  @Override public void onSensorFound(ScanItem sensor) {
    // A sensor that equals an entry in either list is ignored, so the scan cannot add a second
    // copy of an item already listed.
    if (isNotExisting(sensor)) {
      mScanItems.add(sensor);

      replaceViewList();
    }
  }

  private boolean isNotExisting(ScanItem sensor) {
    return !mScanItems.contains(sensor) && !mSavedSensors.contains(sensor);
  }

  @Override public void startScan() throws IllegalStateException {
    try {
      mScanner.startScan(this);
      mView.showScanningStatus();
    } catch (IllegalStateException e) {
      mView.showBluetoothDisabledMessage();
    }
  }

  @Override public void enable(ScanItem detectedSensor) {
    detectedSensor.setChecked(true);
  }

  @Override public void disable(ScanItem detectedSensor) {
    detectedSensor.setChecked(false);
  }

  @Override public void refreshScan() throws IllegalStateException {

    // The list is cleared before the scan stops, so the view immediately shows only stored
    // sensors, or the empty view if there are none.
    mScanItems.clear();
    replaceViewList();

    stopScan();

    //create a little pause.
    mRefreshHandler = new Handler();
    mRefreshRunnable = new Runnable() {
      @Override public void run() {
        // Clearing the field first marks that no refresh is pending, so a later stop will not set
        // mRefreshCancelled for a refresh that already ran.
        mRefreshRunnable = null;

        startScan();

        mView.hideRefresh();
      }
    };
    mRefreshHandler.postDelayed(mRefreshRunnable, 2000);
  }

  private void replaceViewList() {
    List<ScanItem> all = new ArrayList<>();
    all.addAll(mScanItems);
    all.addAll(mSavedSensors);

    // Scan results come first in the merged list, followed by stored sensors.
    if (all.isEmpty()) {
      mView.showEmptyListView();
    } else {
      mView.showList(all);
    }
  }

  @Override public void stopScan() throws IllegalStateException {
    mScanner.stopScan();
  }

  /**
   * While the connection session is busy nothing changes. If any stored sensor is unchecked,
   * deletion runs in the background and the task's onPostExecute finishes the work. Otherwise
   * connecting and navigating happen right away.
   */
  @Override public void done() {

    if (Injection.provideConnectionSession().isBusy()) {
      mView.showIsBusy();
    } else {
      if (findUnCheckedSensors().size() > 0) {
        mView.showProgressIndicator();
        new DeleteSensorsAsyncTask(this).execute();
      } else {
        connectToCheckedSensors();

        showHome();
      }
    }
  }

  private void connectToCheckedSensors() {
    ArrayList<ScanItem> sensors = findCheckedSensors();

    // The result is true only when at least one newly scanned sensor is checked; stored sensors
    // are not counted.
    mView.setResult(sensors.size() > 0);

    try {
      mServiceInvoker.startSensorCreationService(sensors);
    } catch (BleConnectionException e) {
      mView.showBluetoothDisabledMessage();
    }
  }

  /**
   * Runs on the AsyncTask worker thread. For each unchecked stored sensor it removes the news,
   * then the climate data, then the sensor record, each keyed by its address.
   */
  private void deleteUnCheckedSensors() {
    List<ScanItem> scanItemList = findUnCheckedSensors();

    for (ScanItem sensor : scanItemList) {
      //delete the news for this address.
      mNewsRepository.removeNews(sensor.getAddress());
      //delete all climate data for this address
      mClimateDataRepository.deleteAllClimateData(sensor.getAddress());
      //delete sensor for this address
      mSensorRepository.deleteSensor(sensor.getAddress());
    }
  }

  private void showHome() {
    mView.showHome();
  }

  @Override public boolean isBluetoothEnabled() {
    return mBluetoothReceiver.isBluetoothEnabled();
  }

  /**
   * Looks only at stored sensors, which start checked, so an unchecked stored sensor is one the
   * user deselected.
   */
  private ArrayList<ScanItem> findUnCheckedSensors() {
    ArrayList<ScanItem> sensors = new ArrayList<>();

    for (ScanItem detectedSensor : mSavedSensors) {
      if (!detectedSensor.isChecked()) {
        sensors.add(detectedSensor);
      }
    }

    return sensors;
  }

  /**
   * Looks only at scan results; a ScanItem starts unchecked until enable is called.
   */
  ArrayList<ScanItem> findCheckedSensors() {
    ArrayList<ScanItem> sensors = new ArrayList<>();

    for (ScanItem detectedSensor : mScanItems) {
      if (detectedSensor.isChecked()) {
        sensors.add(detectedSensor);
      }
    }

    return sensors;
  }

  /**
   * Drops any pending refresh, unregisters the Bluetooth receiver under the id used at
   * registration, and stops the scan. A failure to stop is only logged.
   */
  @Override public void stop() {
    if (mRefreshRunnable != null) {
      mRefreshHandler.removeCallbacks(mRefreshRunnable);
      mRefreshRunnable = null;
      mRefreshCancelled = true;
    }
    mBluetoothReceiver.unRegister(mBluetoothReceiverId);
    try {
      stopScan();
    } catch (IllegalStateException e) {

      e.printStackTrace();
    }
  }

  /**
   * doInBackground runs on a worker thread and onPostExecute on the UI thread, so connecting and
   * showing home wait until deletion has finished.
   */
  private static class DeleteSensorsAsyncTask extends AsyncTask<Void, Void, Void> {

    private final ScanPresenter mPresenter;

    DeleteSensorsAsyncTask(ScanPresenter presenter) {
      this.mPresenter = presenter;
    }

    @Override protected Void doInBackground(Void... voids) {
      mPresenter.deleteUnCheckedSensors();
      return null;
    }

    @Override protected void onPostExecute(Void aVoid) {
      mPresenter.connectToCheckedSensors();

      mPresenter.showHome();
    }
  }
}
