/*
 * Drives a sensor detail screen: it loads the sensor record, pushes its current readings, battery,
 * icon and thresholds to the view, and fills charts with logged climate data for a day, week or
 * month window. start() registers session listeners and repository watchers, which stop() removes,
 * and launches a first background load. After that, repository updates, date navigation and month
 * or year changes call reloadChartData(), which fetches on a worker thread and posts the result to
 * the main looper. Every fetched log is merged into climateDataLogs, keyed by Unix timestamp, so
 * each rebuild of mDataLogs covers all windows fetched so far. prepareChartData() turns mDataLogs
 * into per-chart line data and zooms the chart to the active range.
 */
package com.dortario.airqualityapp.generalhome.info;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.appcompat.widget.AppCompatImageView;

import com.github.mikephil.charting.data.LineData;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.error.Status;
import com.dortario.airqualityapp.generalhome.ble.connect.ConnectionSession;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.ble.service.ServiceInvoker;
import com.dortario.airqualityapp.generalhome.data.climate.CO2;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateData;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.climate.VOC;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.ClimateDataRepository;
import com.dortario.airqualityapp.generalhome.data.source.ClimateDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.exceptions.BleConnectionException;
import com.dortario.airqualityapp.generalhome.info.chart.ChartClimateData;
import com.dortario.airqualityapp.generalhome.info.chart.ChartContent;
import com.dortario.airqualityapp.generalhome.info.chart.ChartRange;
import com.dortario.airqualityapp.generalhome.info.chart.data.ChartDataValidator;
import com.dortario.airqualityapp.generalhome.info.dialog.RoomType;
import com.dortario.airqualityapp.generalhome.infosettings.model.SensorEdit;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.util.TrialManager;
import com.dortario.airqualityapp.generalhome.util.iconutils.IconUtil;
import com.dortario.airqualityapp.generalhome.util.observable.Subject;
import com.dortario.airqualityapp.generalhome.util.permission.CameraPermission;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Listens to user actions from the UI, retrieves the data and updates
 * the UI as required.
 */
class InfoPresenter implements InfoContract.Presenter, Subject.Watcher<SensorData> {

  private static final String TAG = "InfoPresenter";

  private InfoContract.View mView;
  private final IconUtil mIconUtil;

  /**
   * Selected chart window: 0 is day, 1 is week and 2 is month. calculateRange treats any other
   * value as a day, while prepareChartData zooms it like a week.
   */
  private int mActiveChartRange = 0;
  /**
   * Data type drawn by each chart. Only the top and bottom types can change, through setDataType;
   * the others keep these initial values.
   */
  private int mActiveThiChartDataType = ClimateData.TYPE_THI;
  private int mActiveTopChartDataType = ClimateData.TYPE_TEMPERATURE;
  private int mActiveBottomChartDataType = ClimateData.TYPE_HUMIDITY;
  private int mActiveMoistureChartDataType = ClimateData.TYPE_MOISTURE;
  private int mActiveNutrientChartDataType = ClimateData.TYPE_NUTRIENT;
  private int mActiveLuxChartDataType = ClimateData.TYPE_LUX;

  /**
   * Null until start() first runs. Each load rebuilds it from climateDataLogs, so the current
   * invalid-record and temperature-unit settings take effect on every rebuild.
   */
  private ChartClimateData mDataLogs;
  /**
   * Day shown by the day range; starts as now. nextDay stops at today, but previousDay has no
   * lower limit.
   */
  private LocalDateTime mCurrentChartTime = new LocalDateTime();
  /**
   * Month and year used by the month range and by the first load window in start().
   */
  private LocalDateTime mCurrentChartMonth = new LocalDateTime();

  /**
   * Replaced by the repository's copy when the sensor loads and whenever update() delivers newer
   * data for the same address.
   */
  SensorData mSensor;
  /**
   * Stays null until the first onSensorLoaded. getDefaultIconResId dereferences it, and
   * prepareChartData draws nothing while it is null.
   */
  private DeviceType mSensorType;
  private CameraPermission mCameraPermission;
  private ConnectionSession mSession;
  private ServiceInvoker mServiceInvoker;
  private SensorRepository mSensorRepository;
  private ClimateDataRepository mClimateDataRepository;
  private ChartDataValidator mValidator;
  private AppSettings mAppSettings;
  private TrialManager mTrialManager;
  /**
   * Set true on the main thread once a reload result has been applied, and cleared before each
   * navigation-triggered reload. start() reloads an existing chart only while this is false.
   */
  private boolean isReloaded;

  // latch which will be triggered when loaded the sensor
  private CountDownLatch mChartLatch = new CountDownLatch(1);
  /**
   * While this thread is alive, further reloadChartData requests return at once and are dropped
   * rather than queued.
   */
  private Thread reloadChartDataThread;
  // the scale of the chart should not less than threshold
  private float DEFAULT_VALID_VALUE = 0f;
  /**
   * Each new load cancels the previous task before replacing it.
   */
  private LoadAllClimateDataSyncTask asyncTask;

  @Override
  public void setIsReloaded(boolean loaded) {
    // Lets the view mark the chart as current, so the next start() skips the reload.
    isReloaded = loaded;
  }

  /**
   * Static nested task that holds the presenter explicitly. It fetches logs for its range in the
   * background and merges them into the shared map. It then waits for the sensor to load and
   * publishes, so onProgressUpdate draws on the UI thread.
   */
  private static class LoadAllClimateDataSyncTask extends AsyncTask<Void, Void, Void> {
    private ChartRange mChartRange;
    private final InfoPresenter infoPresenter;

    /**
     * Set by the repository callback just before publishProgress. onProgressUpdate reads it to
     * choose between the empty-state message and the charts.
     */
    private boolean isEmpty = true;

    LoadAllClimateDataSyncTask(InfoPresenter infoPresenter, ChartRange chartRange) {
      this.infoPresenter = infoPresenter;
      this.mChartRange = chartRange;
    }

    @Override
    protected void onPreExecute() {
      // Runs on the main thread before doInBackground, so the spinner shows during the fetch.
      infoPresenter.mView.setChartProgressBarVisisble(true);
    }

    @Override
    protected Void doInBackground(Void... params) {
      // If the repository calls back synchronously, the callback below, including the latch wait,
      // runs on this background thread and not on the UI thread.
      infoPresenter.mClimateDataRepository.getClimateData(infoPresenter.mSensor.getAddress(),
              mChartRange, new ClimateDataSource.LoadClimateDataCallback() {
                @Override
                public void onClimateDataLoaded(final List<ClimateDataLog> dataLogs) {
                  for (ClimateDataLog dataLog : dataLogs) {
                    // putIfAbsent keeps the first log seen for each timestamp, so the overlapping
                    // windows of later loads neither duplicate nor replace entries.
                    infoPresenter.climateDataLogs.putIfAbsent(dataLog.getUnixTimestamp(), dataLog);
                  }
                  infoPresenter.mDataLogs = new ChartClimateData(infoPresenter.climateDataLogs.values(),
                          infoPresenter.mValidator,
                          infoPresenter.mAppSettings.toShowInvalidRecords(),
                          infoPresenter.mAppSettings.getTemperatureUnit(),
                          infoPresenter.getThresholds());

                  try {
                    // Blocks until loadSensorInfo counts the latch down. Without this wait,
                    // mSensorType could still be null when the charts are drawn, and nothing would
                    // render.
                    infoPresenter.mChartLatch.await();
                  } catch (InterruptedException e) {
                    e.printStackTrace();
                  }
                  isEmpty = false;
                  publishProgress();
                }

                @Override
                public void onDataNotAvailable() {
                  // Builds the empty placeholder only when nothing has been loaded before, so a
                  // failed fetch does not wipe charts that already have data.
                  if (infoPresenter.mDataLogs == null && infoPresenter.climateDataLogs.size() == 0) {
                    infoPresenter.mDataLogs = new ChartClimateData(new ArrayList<ClimateDataLog>(),
                            infoPresenter.mValidator,
                            infoPresenter.mAppSettings.toShowInvalidRecords(),
                            infoPresenter.mAppSettings.getTemperatureUnit(),
                            infoPresenter.getThresholds());
                  }
                  isEmpty = true;
                  publishProgress();
                }
              });
      return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
      // Runs on the main thread. It hides the spinner, shows either the empty state or the charts,
      // and then syncs the refresh button with the session.
      infoPresenter.mView.setChartProgressBarVisisble(false);
      if (isEmpty) {
        infoPresenter.mView.showDataNotAvailable();
      } else {
        infoPresenter.prepareChartData();
      }
      infoPresenter.checkBusyOrPending();
    }

  }


  /**
   * Listens to session to update the UI whenever session state changes (e.g. disable
   * Refresh button while on session).
   */
  private ConnectionSession.OnSessionStateChangeListener mSessionStateListener
          = new ConnectionSession.OnSessionStateChangeListener() {
    @Override
    public void onSessionStateChanged(ConnectionSession session) {
      // Only log downloads and immediate reads for this sensor disable the button here.
      // checkBusyOrPending instead reacts to any command for the address.
      if (session.isBusyWith(mSensor.getAddress(), BleCommand.Command.DOWNLOAD_LOGS)
              || session.isBusyWith(mSensor.getAddress(), BleCommand.Command.IMMEDIATE_READ)) {
        mView.disableRefreshButton();
        checkThiTrialPeriod();
      } else {
        mView.enableRefreshButton();
      }
    }

    @Override
    public void onConnectionStarted(BleCommand.Command command, SensorDevice sensor) {
      // Session events cover every sensor, so each one is filtered by this sensor's address.
      if (sensor.hasAddress(mSensor.getAddress())) {
        mView.disableRefreshButton();
      }
    }

    @Override
    public void onConnectionEnded(BleCommand.Command command, SensorDevice sensor, Status status) {
      if (sensor.hasAddress(mSensor.getAddress())) {
        mView.enableRefreshButton();
      }
    }

    @Override
    public void onProgress(SensorDevice sensor, float progress) {

    }
  };

  private ConnectionSession.OnConnectionFailedListener mConnectionFailedListener
          = new ConnectionSession.OnConnectionFailedListener() {
    @Override
    public void onConnectionFailed() {
      // The message names the sensor whose connection failed.
      mView.showFailedConnection(mSensor.getName());
    }
  };

  /**
   * Cache of every log fetched for this sensor, shared by the AsyncTask and the reload thread,
   * hence the concurrent map. Nothing here clears it, so it grows with each window fetched.
   */
  private ConcurrentHashMap<Long, ClimateDataLog> climateDataLogs = new ConcurrentHashMap<>();

  InfoPresenter(InfoContract.View view, SensorData sensor, ChartDataValidator validator,
                ServiceInvoker serviceInvoker, IconUtil iconUtil, ConnectionSession session,
                SensorRepository sensorRepository, ClimateDataRepository climateDataRepository,
                CameraPermission cameraPermission, AppSettings appSettings, TrialManager trialManager) {
    // Every dependency is checked for null before the presenter is handed to the view on the last
    // line, so the view never receives a half-built presenter.
    mSensor = checkNotNull(sensor);
    mServiceInvoker = checkNotNull(serviceInvoker);
    mValidator = checkNotNull(validator);
    mIconUtil = checkNotNull(iconUtil);
    mSession = checkNotNull(session);
    mSensorRepository = checkNotNull(sensorRepository);
    mClimateDataRepository = checkNotNull(climateDataRepository);
    mCameraPermission = checkNotNull(cameraPermission);
    mAppSettings = checkNotNull(appSettings);
    mTrialManager = checkNotNull(trialManager);

    mView = checkNotNull(view);
    mView.setPresenter(this);
  }

  @Override
  public void start() {
    // These four registrations are undone in the same order by stop().
    mSession.addSessionStateListener(mSessionStateListener);
    mSession.addConnectionFailedListener(mConnectionFailedListener);
    mSensorRepository.register(this);
    mClimateDataRepository.register(this);

    setUpChartInfo();
    // The sensor load starts before the chart load because the background task waits on
    // mChartLatch, which only onSensorLoaded releases.
    loadSensorInfo();
    checkBusyOrPending();
    // Next is disabled while the selected day is today.
    mView.setNextBtnEnabled(!isCurrentDaySelected());

    // reload chart
    if (mDataLogs == null) {
      mDataLogs = new ChartClimateData(new ArrayList<ClimateDataLog>(), mValidator,
              mAppSettings.toShowInvalidRecords(), mAppSettings.getTemperatureUnit(),
              getThresholds());

      // The window runs from the first day of the month 30 days before the chart month, through
      // the last millisecond of the chart month. On day 15 of a month it starts on the 1st of the
      // previous month. On day 31 of a 31-day month, 30 days back is the 1st, so the window covers
      // only the current month.
      ChartRange chartRange = ChartRange.fromTimestamp(mCurrentChartMonth.minusDays(30)
                      .withDayOfMonth(1).withTime(0, 0, 0, 0).toDate().getTime(),
              mCurrentChartMonth.dayOfMonth().withMaximumValue()
                      .withTime(23, 59, 59, 999).toDate().getTime());

      if (asyncTask != null) {
        asyncTask.cancel(true);
      }

      asyncTask = new LoadAllClimateDataSyncTask(this, chartRange);
      // executeOnExecutor uses the parallel pool instead of the default serial executor. The
      // version check keeps plain execute() for older platforms.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
        asyncTask.execute();
      }
    } else if (!isReloaded) {
      // On later starts, the chart is reloaded only if it was not already marked current.
      reloadChartData();
    }
  }

  private void setUpChartInfo() {
    mView.showChartWeekRange(getChartWeekRange());
    // Joda months run from 1 to 12 and the view is given the month minus one, so month 3 becomes
    // 2.
    mView.showChartMonthSelection(getChartMonth() - 1);
    mView.showChartYearSelection(getChartYear());
  }

  private void checkBusyOrPending() {
    // Any pending command for this address disables refresh.
    if (mSession.isBusyWith(mSensor.getAddress())) {
      mView.disableRefreshButton();
    } else {
      mView.enableRefreshButton();
    }
  }

  private void loadSensorInfo() {
    // The callback replaces mSensor, releases the latch for the first chart load, and pushes the
    // sensor's name, icon, readings, thresholds, battery, firmware version, THI visibility and
    // update time to the view.
    mSensorRepository.getSensor(mSensor.getAddress(), new SensorDataSource.GetSensorCallback() {

      @Override
      public void onSensorLoaded(SensorData sensor) {
        mSensor = sensor;
        // The latch count is 1, so later sensor reloads count down without effect.
        mChartLatch.countDown();
        mSensorType = mSensor.getDeviceType();

        // Device types other than these three leave the air-comfort chart visibility unchanged.
        if (mSensorType == DeviceType.AIR_COMFORT_TI || mSensorType == DeviceType.AIR_QUALITY) {
          mView.showAirComfortChart();
        } else if (mSensorType == DeviceType.SOIL_QUALITY) {
          mView.hideAirComfortChart();
        }

        mView.setToolbarTitle(mSensor.getName());
        mView.setIconUri(Uri.parse(mSensor.getIcon()));
        mView.setClimateData(getClimateData(), mSensor.getHumidityThreshold(),
                mSensor.getTemperatureThreshold(), mSensor.getMoistureThreshold(),
                mSensor.getNutrientThreshold(), mSensor.getLuxThreshold(),
                mAppSettings.getTemperatureUnit());
        setBattery(mSensor.getBatteryLevel());

        // Show or hide the firmware version
        if (mAppSettings.toShowFirmwareVersion()) {
          mView.setFirmwareVersion(mSensor.getFirmwareVersion());
        }

        // Show or hide the THI chart.
        if (mSensor.isShowThi()) {
          mView.showThiChart();
        } else {
          mView.hideThiChart();
        }

        // The stored value is in seconds. Multiplying by 1000L gives milliseconds in long
        // arithmetic, so it does not overflow int.
        mView.setLastUpdated(mSensor.getLastUpdated() * 1000L);
      }

      @Override
      public void onDataNotAvailable() {

      }
    });
  }

  /**
   * Wraps the sensor's latest readings in a log so the view can show them as current values.
   */
  private ClimateDataLog getClimateData() {
    return new ClimateDataLog(mSensor.getLastUpdated(), mSensor.getHumidity(),
            mSensor.getTemperature(), mSensor.getCo2(),
            mSensor.getVoc(), mSensor.getMoisture(), mSensor.getNutrient(), mSensor.getLux(),
            mSensor.getUv(), false);
  }

  @Override
  public void setRoomType(int roomType) {
    // Choosing a room clears any custom icon, so the room icon applies. setIcon does the reverse
    // and resets the room id to 0.
    SensorEdit sensorEdit = new SensorEdit(mSensor);
    sensorEdit.setRoomId(roomType);
    sensorEdit.setIcon("");
    mSensorRepository.updateSensor(sensorEdit);
  }

  @Override
  public int getDefaultIconResId() {
    // Must not be called before the sensor has loaded, because mSensorType is null until then.
    return mSensorType.getDefaultIconResId();
  }

  private void setBattery(int progress) {
    mView.setBatteryLevel(progress);
    // 20 or below counts as low: a level of 20 gets the low icon and 21 gets the high one.
    if (progress <= 20) {
      mView.setBatteryIconLow();
    } else {
      mView.setBatteryIconHigh();
    }
  }


  private void loadAllClimateData() {
    if (asyncTask != null) {
      asyncTask.cancel(true);
    }

    // Passes a null range, so the repository decides which logs to return.
    asyncTask = new LoadAllClimateDataSyncTask(this, null);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      asyncTask.execute();
    }
  }

  private SparseArray<Threshold> getThresholds() {
    // Thresholds are keyed by the ClimateData type constants, so ChartClimateData can look each
    // one up by data type.
    SparseArray<Threshold> thresholdSparseArray = new SparseArray<>();
    thresholdSparseArray.put(ClimateData.TYPE_HUMIDITY, mSensor.getHumidityThreshold());
    Threshold tempThreshold = mSensor.getTemperatureThreshold();

    Threshold moistureThreshold = mSensor.getMoistureThreshold();

    Threshold nutrientThreshold = mSensor.getNutrientThreshold();

    Threshold luxThreshold = mSensor.getLuxThreshold();
    // Only temperature depends on the unit setting. Both ends are rounded to whole numbers, so a
    // converted 71.6 becomes 72, and the enabled flag is kept.
    if (mAppSettings.getTemperatureUnit().equals(Temperature.Unit.FAHRENHEIT)) {
      // Convert the celcius threshold to fahrenheit.
      tempThreshold = new Threshold(
              Math.round(Temperature.toFahrenheit(tempThreshold.getMin())),
              Math.round(Temperature.toFahrenheit(tempThreshold.getMax())),
              tempThreshold.isEnabled()
      );
    }
    thresholdSparseArray.put(ClimateData.TYPE_TEMPERATURE, tempThreshold);
    thresholdSparseArray.put(ClimateData.TYPE_MOISTURE, moistureThreshold);
    thresholdSparseArray.put(ClimateData.TYPE_NUTRIENT, nutrientThreshold);
    thresholdSparseArray.put(ClimateData.TYPE_LUX, luxThreshold);
    return thresholdSparseArray;
  }

  @Override
  public void update(Subject subject, SensorData data) {
    // Ignores null data and updates for other sensors.
    if (data != null && mSensor.getAddress().equals(data.getAddress())) {
      if (subject instanceof SensorRepository) {
        // reload sensor info when new data is available
        mSensor = data;
        loadSensorInfo();
      }

      if (subject instanceof ClimateDataRepository) {
        // Reloads the chart only when the download timestamp is newer than the one already held,
        // so a repeated notice does not trigger a fetch.
        if (data.getLastDownloaded() > mSensor.getLastDownloaded()) {
          isReloaded = false;
          reloadChartData();
        }
      }
    }
  }

  public void reloadChartData() {
    // A request made while a reload is still running is dropped, not deferred.
    if (reloadChartDataThread != null && reloadChartDataThread.isAlive()) {
      return;
    }

    mView.setNextBtnEnabled(!isCurrentDaySelected());
    mView.setChartProgressBarVisisble(true);

    reloadChartDataThread = new Thread(new Runnable() {
      @Override
      public void run() {
        // calculateRange also sets the view's month format, and here that happens on the worker
        // thread.
        mClimateDataRepository.getClimateData(mSensor.getAddress(), calculateRange(),
                new ClimateDataSource.LoadClimateDataCallback() {
                  @Override
                  public void onClimateDataLoaded(final List<ClimateDataLog> dataLogs) {
                    for (ClimateDataLog dataLog : dataLogs) {
                      climateDataLogs.putIfAbsent(dataLog.getUnixTimestamp(), dataLog);
                    }
                    // Rebuilt from the whole cache, so days fetched earlier stay available when
                    // switching ranges.
                    mDataLogs = new ChartClimateData(climateDataLogs.values(), mValidator,
                            mAppSettings.toShowInvalidRecords(), mAppSettings.getTemperatureUnit(),
                            getThresholds());
                    // View work and the isReloaded flag are handled on the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                      @Override
                      public void run() {
                        isReloaded = true;
                        mView.setChartProgressBarVisisble(false);
                        prepareChartData();
                      }
                    });
                  }

                  @Override
                  public void onDataNotAvailable() {
                    // Keeps the cached model when some logs already exist, so only a first-ever
                    // empty fetch installs the empty placeholder.
                    if (climateDataLogs.size() == 0) {
                      mDataLogs = new ChartClimateData(new ArrayList<ClimateDataLog>(),
                              mValidator, mAppSettings.toShowInvalidRecords(),
                              mAppSettings.getTemperatureUnit(), getThresholds());
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                      @Override
                      public void run() {
                        isReloaded = true;
                        mView.setChartProgressBarVisisble(false);
                        mView.showDataNotAvailable();
                      }
                    });
                  }
                });
      }
    });
    reloadChartDataThread.start();
  }

  @Override
  public void setIcon(Uri iconUri) {
    SensorEdit sensorEdit = new SensorEdit(mSensor);
    sensorEdit.setIcon(iconUri.toString());
    sensorEdit.setRoomId(0);
    mSensorRepository.updateSensor(sensorEdit);
  }

  @Override
  public void decodeIconUri(AppCompatImageView imageView, Uri iconUri) {
    // The fallback image comes from the room id, or from the device type's default icon when no
    // room icon applies.
    mIconUtil.decodeUri(imageView, iconUri,
            RoomType.getIcon(mSensor.getRoomId(), getDefaultIconResId()));
  }

  /**
   * Gives the label for the seven days ending today: today minus six days at midnight, through
   * today at 23:59:59.999.
   */
  private String getChartWeekRange() {
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
    LocalDateTime date = new LocalDateTime();
    return dateFormat.format(date.minusDays(6).withTime(0, 0, 0, 0).toDate()) + " - " +
            dateFormat.format(date.withTime(23, 59, 59, 999).toDate().getTime());
  }

  @Override
  public void setChartRange(int range) {
    // Redraws from the cached model only; changing the range does not fetch anything.
    mActiveChartRange = range;
    prepareChartData();
  }

  @Override
  public void setDataType(int topDataType, int bottomDataType) {
    mActiveTopChartDataType = topDataType;
    mActiveBottomChartDataType = bottomDataType;
    prepareChartData();
  }

  @Override
  public void changeChartDate(int year, int monthOfYear, int dayOfMonth) {
    // monthOfYear follows Joda's 1-to-12 numbering. The chart first redraws from the cache, then a
    // fetch for the new day follows.
    mCurrentChartTime = mCurrentChartTime.withDate(year, monthOfYear, dayOfMonth);
    changeDayButton();
    prepareChartData();
    isReloaded = false;
    reloadChartData();
  }

  @Override
  public void changeChartMonth(int month) {
    // Redraws from the cache for the new month, then fetches its logs.
    mCurrentChartMonth = mCurrentChartMonth.withMonthOfYear(month);
    prepareChartData();
    isReloaded = false;
    reloadChartData();
  }

  @Override
  public void changeChartYear(int year) {
    mCurrentChartMonth = mCurrentChartMonth.withYear(year);
    prepareChartData();
    isReloaded = false;
    reloadChartData();
  }

  @Override
  public boolean isCurrentDaySelected() {
    // Compares dates only, so any time on today's date counts as the current day.
    return mCurrentChartTime.toLocalDate().equals(new LocalDate());
  }

  @Override
  public void nextDay() {
    // Stepping stops at today, so future days cannot be selected.
    if (!isCurrentDaySelected()) {
      mCurrentChartTime = mCurrentChartTime.plusDays(1);
      changeDayButton();
      prepareChartData();
      isReloaded = false;
      reloadChartData();
    }
  }

  @Override
  public void previousDay() {
    mCurrentChartTime = mCurrentChartTime.minusDays(1);
    changeDayButton();
    prepareChartData();
    isReloaded = false;
    reloadChartData();
  }

  private void changeDayButton() {
    // Shows "today", "MMM d" for the current year, or "MMM d, yyyy" for another year, so the year
    // appears only when it differs.
    if (mCurrentChartTime.toLocalDate().equals(new LocalDate())) {
      mView.changeDayButtonTitleToday();
    } else {
      String pattern;
      if (mCurrentChartTime.getYear() != new LocalDate().getYear()) {
        pattern = "MMM d, yyyy";
      } else {
        pattern = "MMM d";
      }
      SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
      mView.changeDayButtonTitle(dateFormat.format(mCurrentChartTime.toDate()));
    }
  }

  @Override
  public SensorData getSensor() {
    return mSensor;
  }

  @Override
  public int getChartYear() {
    return mCurrentChartMonth.getYear();
  }

  @Override
  public long getChartTimestamp() {
    return mCurrentChartTime.toDate().getTime();
  }

  @Override
  public int getChartMonth() {
    return mCurrentChartMonth.getMonthOfYear();
  }

  private void prepareChartData() {
    // The flow: compute the window, fill each chart for the device type, then use one chart's data
    // as the reference for zooming.
    ChartRange chartRange = calculateRange();
    LineData referenceChartData = null;

    if (mSensorType == DeviceType.AIR_COMFORT_TI || mSensorType == DeviceType.AIR_QUALITY) {
      mView.showAirComfortChart();
      setThiChartData(mActiveThiChartDataType,
              ClimateData.getUnit(mActiveThiChartDataType, mAppSettings.getTemperatureUnit()),
              chartRange);
      setTopChartData(mActiveTopChartDataType,
              ClimateData.getUnit(mActiveTopChartDataType, mAppSettings.getTemperatureUnit()),
              chartRange);
      setBottomChartData(mActiveBottomChartDataType,
              ClimateData.getUnit(mActiveBottomChartDataType, mAppSettings.getTemperatureUnit()),
              chartRange);
      // The top chart's data sets the zoom for air sensors, and the moisture chart's data sets it
      // for soil sensors.
      referenceChartData = mDataLogs.getChartData(mActiveTopChartDataType, chartRange);
    } else if (mSensorType == DeviceType.SOIL_QUALITY) {
      mView.hideAirComfortChart();
      setMoistureChartData(mActiveMoistureChartDataType,
              ClimateData.getUnit(mActiveMoistureChartDataType, mAppSettings.getTemperatureUnit()),
              chartRange);

      setNutrientChartData(mActiveNutrientChartDataType,
              ClimateData.getUnit(mActiveNutrientChartDataType, mAppSettings.getTemperatureUnit()),
              chartRange);

      setLuxChartData(mActiveLuxChartDataType,
              ClimateData.getUnit(mActiveLuxChartDataType, mAppSettings.getTemperatureUnit()),
              chartRange);

      referenceChartData = mDataLogs.getChartData(mActiveMoistureChartDataType, chartRange);
    }

    // Unless mSensorType is one of the three types handled above, referenceChartData is still null
    // here and nothing is zoomed. This is why the first background load waits on mChartLatch.
    if (referenceChartData == null) {
      return;
    }
    // Chart x values are
    // seconds offset by CHART_OFFSET, so the offset is added back and the result is turned into
    // milliseconds.
    DateTime maxDate = new DateTime((long) ((double) referenceChartData.getXMax() +
            TktTimestamp.CHART_OFFSET) * 1000L);
    DateTime minDate = new DateTime((long) ((double) referenceChartData.getXMin() +
            TktTimestamp.CHART_OFFSET) * 1000L);

    // Window width in days for the zoom. For the month range it is the length of the chart month,
    // for example 28 for a non-leap February.
    int zoomingDays = 1;
    switch (mActiveChartRange) {
      case 0: // day
        zoomingDays = 1;
        break;
      case 2: // month
        // The window covers every day of the selected month.
        zoomingDays = mCurrentChartMonth.dayOfMonth().getMaximumValue();
        break;
      case 1: // week
      default:
        zoomingDays = 7;
        break;
    }

    // Zooms so the chosen number of days fills the view, ending at the newest reading.
    zoomChart(maxDate, minDate, zoomingDays);
  }

  private ChartRange calculateRange() {
    // The day range uses mCurrentChartTime and the month range uses mCurrentChartMonth. The week
    // range ignores both and always ends today. Each of the first three cases also sets the view's
    // month-format flag.
    ChartRange chartRange = null;
    switch (mActiveChartRange) {
      case 0: // day
        chartRange = ChartRange.fromTimestamp(mCurrentChartTime.withTime(0, 0, 0, 0)
                        .toDate().getTime(),
                mCurrentChartTime.withTime(23, 59, 59, 999).toDate().getTime());
        mView.forceMonthFormat(false);
        break;
      case 1: // week
        LocalDateTime date = new LocalDateTime();
        chartRange = ChartRange.fromTimestamp(date.minusDays(6).withTime(0, 0, 0, 0)
                        .toDate().getTime(),
                date.withTime(23, 59, 59, 999).toDate().getTime());
        mView.forceMonthFormat(false);
        break;
      case 2: // month
        chartRange = ChartRange.fromTimestamp(
                mCurrentChartMonth.withDayOfMonth(1).withTime(0, 0, 0, 0).toDate().getTime(),
                mCurrentChartMonth.dayOfMonth().withMaximumValue()
                        .withTime(23, 59, 59, 999).toDate().getTime()
        );
        mView.forceMonthFormat(true);
        break;
      default:
        // Covers the selected day like case 0, but leaves the month-format flag unchanged.
        chartRange = ChartRange.fromTimestamp(mCurrentChartTime.withTime(0, 0, 0, 0)
                        .toDate().getTime(),
                mCurrentChartTime.withTime(23, 59, 59, 999).toDate().getTime());
        break;
    }
    return chartRange;
  }

  private void setThiChartData(int dataType, String description, ChartRange chartRange) {
    LineData data = mDataLogs.getChartData(dataType, chartRange);

    Threshold threshold = mDataLogs.getThreshold(dataType);

    // The y bounds come from the data in the window and are passed to the view together with the
    // threshold.
    float topYMax = data.getYMax();
    float topYMin = data.getYMin();

    mView.setThiXAxisProperties(mActiveChartRange);
    mView.setThiYAxisProperties(dataType, topYMin, topYMax,
            mAppSettings.getTemperatureUnit(), threshold);
    mView.setChartTopDescription(description);
    mView.setTopYAxisLimits(threshold);

    // With no entries, CO2 and VOC charts say "retry later" when either the current CO2 or VOC
    // reading is invalid. Every other empty case says "no data yet".
    if (data.getEntryCount() > 0) {
      mView.setThiChartData(data);
    } else {
      // CO2 (3) and VOC (4) charts without valid readings
      if ((dataType == ClimateData.TYPE_CO2 || dataType == ClimateData.TYPE_VOC)
              && (!new CO2(mSensor.getCo2()).isValid() || !new VOC(mSensor.getVoc())
              .isValid())) {
        mView.setNoDataText(ChartContent.NoDataRetryLater);
      } else {
        mView.setNoDataText(ChartContent.NoDataYet);
      }
      mView.showDataNotAvailable();
    }


  }

  private void setTopChartData(int dataType, String description, ChartRange chartRange) {
    // Same steps as the THI chart, applied to the top chart's setters.
    LineData data = mDataLogs.getChartData(dataType, chartRange);

    Threshold threshold = mDataLogs.getThreshold(dataType);

    float topYMax = data.getYMax();
    float topYMin = data.getYMin();

    mView.setTopXAxisProperties(mActiveChartRange);
    mView.setTopYAxisProperties(dataType, topYMin, topYMax, mAppSettings.getTemperatureUnit(),
            threshold);
    mView.setChartTopDescription(description);
    mView.setTopYAxisLimits(threshold);

    if (data.getEntryCount() > 0) {
      mView.setChartData(data);
    } else {
      if ((dataType == ClimateData.TYPE_CO2 || dataType == ClimateData.TYPE_VOC)
              && (!new CO2(mSensor.getCo2()).isValid() || !new VOC(mSensor.getVoc())
              .isValid())) {
        mView.setNoDataText(ChartContent.NoDataRetryLater);
      } else {
        mView.setNoDataText(ChartContent.NoDataYet);
      }
      mView.showDataNotAvailable();
    }


  }

  private void setBottomChartData(final int dataType, String description,
                                  ChartRange chartRange) {
    // Same steps as the top chart, applied to the bottom chart's setters.
    LineData data = mDataLogs.getChartData(dataType, chartRange);

    Threshold threshold = mDataLogs.getThreshold(dataType);

    float humidityYMax = data.getYMax();
    float humidityYMin = data.getYMin();

    mView.setBottomXAxisProperties(mActiveChartRange);
    mView.setBottomYAxisProperties(dataType, humidityYMin, humidityYMax,
            mAppSettings.getTemperatureUnit(), threshold);
    mView.setChartBottomDescription(description);
    mView.setBottomYAxisLimits(threshold);

    if (data.getEntryCount() > 0) {
      mView.setHumidityChartData(data);
    } else {
      if ((dataType == ClimateData.TYPE_CO2 || dataType == ClimateData.TYPE_VOC)
              && (!new CO2(mSensor.getCo2()).isValid() || !new VOC(mSensor.getVoc())
              .isValid())) {
        mView.setNoDataText(ChartContent.NoDataRetryLater);
      } else {
        mView.setNoDataText(ChartContent.NoDataYet);
      }
      mView.showDataNotAvailable();
    }


  }

  private void setMoistureChartData(int dataType, String description, ChartRange chartRange) {
    // For soil sensors, an empty chart hides the air-comfort chart and shows the empty state
    // instead of setting a no-data text.
    LineData data = mDataLogs.getChartData(dataType, chartRange);

    Threshold threshold = mDataLogs.getThreshold(dataType);

    float moistureYMax = data.getYMax();
    float moistureYMin = data.getYMin();

    mView.setMoistureXAxisProperties(mActiveChartRange);
    mView.setMoistureYAxisProperties(dataType, moistureYMin, moistureYMax,
            mAppSettings.getTemperatureUnit(), threshold);
    mView.setChartMoistureDescription(description);
    mView.setMoistureYAxisLimits(threshold);

    if (data.getEntryCount() > 0) {
      mView.setMoistureChartData(data);
    } else {
      mView.hideAirComfortChart();
      mView.showDataNotAvailable();
    }


  }

  private void setNutrientChartData(int dataType, String description, ChartRange chartRange) {
    // Same empty-data handling as the moisture chart.
    LineData data = mDataLogs.getChartData(dataType, chartRange);

    Threshold threshold = mDataLogs.getThreshold(dataType);

    float nutrientYMax = data.getYMax();
    float nutrientYMin = data.getYMin();

    mView.setNutrientXAxisProperties(mActiveChartRange);
    mView.setNutrientYAxisProperties(dataType, nutrientYMin, nutrientYMax,
            mAppSettings.getTemperatureUnit(), threshold);
    mView.setChartNutrientDescription(description);
    mView.setNutrientYAxisLimits(threshold);

    if (data.getEntryCount() > 0) {
      mView.setNutrientChartData(data);
    } else {
      mView.hideAirComfortChart();
      mView.showDataNotAvailable();
    }


  }

  private void setLuxChartData(int dataType, String description, ChartRange chartRange) {
    // Unlike the other charts, no y-axis limits are set from the threshold here.
    LineData data = mDataLogs.getChartData(dataType, chartRange);

    Threshold threshold = mDataLogs.getThreshold(dataType);

    float luxYMax = data.getYMax();
    float luxYMin = data.getYMin();

    mView.setLuxXAxisProperties(mActiveChartRange);
    mView.setLuxYAxisProperties(dataType, luxYMin, luxYMax,
            mAppSettings.getTemperatureUnit(), threshold);
    mView.setChartLuxDescription(description);

    if (data.getEntryCount() > 0) {
      mView.setLuxChartData(data);
    } else {
      mView.hideAirComfortChart();
      mView.showDataNotAvailable();
    }


  }

  void zoomChart(DateTime maxDate, DateTime minDate, int days) {
    // scale is the span of the data divided by the span of the window. If the data runs from noon
    // 30 days back to noon today and days is 7, the window starts at midnight 7 days back, 7.5
    // days long, so the scale is 30 / 7.5 = 4. The window is always at least days long, so the
    // divisor is never zero.
    DateTime newMinDate = maxDate.minusDays(days).withTime(0, 0, 0, 0);

    float scale = (float) (maxDate.getMillis() - minDate.getMillis())
            / (float) (maxDate.getMillis() - newMinDate.getMillis());
    if (isScaleValid(scale)) {
      // The view receives the window start in seconds.
      mView.zoomBy(scale, newMinDate.getMillis() / 1000L);
    }

  }

  private boolean isScaleValid(float scale) {
    // Only a negative scale is rejected.
    return scale >= DEFAULT_VALID_VALUE;
  }

  @Override
  public void tryToOpenCamera() {
    // Without permission it only asks; the camera must be opened again after the permission is
    // granted.
    if (!mCameraPermission.isPermissionGranted()) {
      mCameraPermission.askForPermission();
    } else {
      mView.openCamera();
    }
  }

  @Override
  public void refresh() {
    // The refresh service takes a list, so this sensor is wrapped alone. A BleConnectionException
    // is shown as its message resource instead of being thrown.
    ArrayList<SensorData> sensors = new ArrayList<>();
    sensors.add(mSensor);
    try {
      mServiceInvoker.startRefreshSensorDataService(sensors);
    } catch (BleConnectionException exception) {
      mView.showBluetoothDisabledMessage(exception.getErrorResourceId());
    }
  }

  public void checkThiTrialPeriod() {
    // The trial check runs, but nothing happens here when the trial has ended.
    mTrialManager.checkTrialPeriodExpiration(new TrialManager.OnTrialEndedListener() {
      @Override
      public void onTrialEnded() {

      }
    });
  }

  @Override
  public void stop() {
    // Removes the same listeners and watchers that start() registered.
    mSession.removeSessionListener(mSessionStateListener);
    mSession.removeConnectionFailedListener(mConnectionFailedListener);
    mSensorRepository.unRegister(this);
    mClimateDataRepository.unRegister(this);
  }
}
