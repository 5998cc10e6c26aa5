/*
 * Sets up the app process and its startup work. When the base context is attached, it records the
 * startup moment and wraps the context with the chosen locale. On creation it merges sensors left
 * in the alloy database into the sensor database, sets the default font, registers activity
 * lifecycle callbacks and configures crash reporting. Five seconds later it starts the news
 * listener and ties the auto-sync timer to Bluetooth state and the auto-download setting. On an
 * emulator it replaces every stored sensor with three generated devices and their histories.
 */
package com.dortario.airqualityapp.generalhome;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;

import androidx.multidex.MultiDex;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dortario.airqualityapp.generalhome.ble.command.result.ImmediateReadCommandResult;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.ble.timer.AutoSyncIntervalTimer;
import com.dortario.airqualityapp.generalhome.ble.timer.JobSchedulerImpl;
import com.dortario.airqualityapp.generalhome.data.climate.CO2;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.climate.Humidity;
import com.dortario.airqualityapp.generalhome.data.climate.LUX;
import com.dortario.airqualityapp.generalhome.data.climate.Moisture;
import com.dortario.airqualityapp.generalhome.data.climate.Nutrient;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.UV;
import com.dortario.airqualityapp.generalhome.data.climate.VOC;
import com.dortario.airqualityapp.generalhome.data.source.ClimateDataRepository;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.data.source.local.AlloyDbHelper;
import com.dortario.airqualityapp.generalhome.data.source.local.DatabaseMerger;
import com.dortario.airqualityapp.generalhome.data.source.local.SensorDbHelper;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.util.BluetoothBroadcastReceiver;
import com.dortario.airqualityapp.generalhome.util.DeviceUtils;
import com.dortario.airqualityapp.generalhome.util.FontOverride;
import com.dortario.airqualityapp.generalhome.util.locale.LocaleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class AirComfortApplication extends Application {

    public static final String DEBUG_TAG = "AirComfort DEBUGGER";

    public static LocaleManager localeManager;

    private static final String TAG = "AirComfortApplication";


    /**
     * One random id per process, used as the key under which this class registers its callback
     * with the Bluetooth receiver.
     */
    private static final UUID mBluetoothReceiverId = UUID.randomUUID();

    /**
     * Set in attachBaseContext, which runs before onCreate; it stays 0 until then, so a diff taken
     * earlier would equal the raw current time.
     */
    public static long STARTUP_TIME = 0;

    /**
     * Logs milliseconds elapsed since STARTUP_TIME, e.g. a start at 1000 and now 1350 logs "tag
     * diff: 350"; AppLifeCycle's constructor also calls it.
     */
    public static void logDiffSinceStart(String tag) {
        long now = System.currentTimeMillis();
        long diff = now - STARTUP_TIME;
        Logger.d("STARTUP", tag + " diff: " + String.valueOf(diff));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        // Merge the alloy database into the sensor database when it still holds sensors.
        AlloyDbHelper alloyDbHelper = new AlloyDbHelper(getApplicationContext());
        if (alloyDbHelper.getSensorCount() > 0) {
            DatabaseMerger fbMerger = new DatabaseMerger(
                    SensorDbHelper.getInstance(getApplicationContext()),
                    alloyDbHelper);
            fbMerger.merge();
        }

        FontOverride.setDefaultFont(this, "MONOSPACE", "fonts/Antenna-Light.otf");

        Logger.d("ScreenSize", String.valueOf(getResources().getDisplayMetrics().density));

        listenToActivityLifeCycles();


        // The Handler is created in onCreate, on the main thread, so the runnable runs on the main
        // looper 5000 ms later; news listening and auto-sync setup wait until after startup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Injection.provideNewsManager(getApplicationContext()).listen();
                initAutoSync();
            }
        }, 5000);
        logDiffSinceStart(TAG);

        crashlytics.setCrashlyticsCollectionEnabled(true);   crashlytics.log("my message");
        crashlytics.log("E/TAG: my message");

        crashlytics.didCrashOnPreviousExecution();

        // The check completes asynchronously after onCreate returns; any pending crash reports are
        // sent only if it succeeds.
        crashlytics.checkForUnsentReports().addOnSuccessListener(new OnSuccessListener<Boolean>() {
            @Override
            public void onSuccess(Boolean hasUnsentReports) {
                crashlytics.sendUnsentReports();
            }
        });


        // Only emulator runs reach this, and it deletes every stored sensor before adding the
        // dummy ones.
        if (DeviceUtils.isEmulator()) {
            createDummySensorsForEmulator();
        }
    }



    /**
     * The timer should run only while Bluetooth is on and auto-download is enabled. The receiver
     * callback starts or cancels it on each toggle and reads the setting at that moment. The final
     * check covers the case where both conditions already hold at launch, since no toggle event
     * would arrive then.
     */
    private void initAutoSync() {
        final AutoSyncIntervalTimer autoSyncTimer = Injection.provideAutoSyncIntervalTimer(getApplicationContext());
        final AppSettings appSettings = Injection.provideAppSettings(getApplicationContext());
        // The job-service check runs only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            patchForIntermittentAutoDownload(autoSyncTimer, appSettings);
        }
        BluetoothBroadcastReceiver bluetoothBroadcastReceiver = Injection.provideBluetoothBroadcastReceiver(getApplicationContext());
        bluetoothBroadcastReceiver.register(mBluetoothReceiverId, new BluetoothBroadcastReceiver.Callback() {
            @Override
            public void onTurnedOn() {
                if (appSettings.isAutoDownloadEnabled()) {
                    autoSyncTimer.start();
                }
            }

            @Override
            public void onTurnedOff() {
                autoSyncTimer.cancel();
            }
        });
        if (bluetoothBroadcastReceiver.isBluetoothEnabled() && appSettings.isAutoDownloadEnabled()) {
            autoSyncTimer.start();
        }
    }

    /**
     * Cancels the timer only when auto-download is off while the job service still reports itself
     * running; in every other case it only logs.
     */
    private void patchForIntermittentAutoDownload(AutoSyncIntervalTimer autoSyncTimer, AppSettings appSettings) {
        JobSchedulerImpl jobExecutioner = Injection.provideJobExecutioner(getApplicationContext());
        // Cancel the timer when auto-download is off but the service is still running.
        if (!appSettings.isAutoDownloadEnabled()
                && jobExecutioner.isAutoDownloadServiceRunning()) {
            autoSyncTimer.cancel();
            Logger.d("2424", "TIMER WILL BE TURNED OFF");
        } else {
            Logger.d("2424", "TIMER JUST DO NOTHING");
        }
    }

    private void listenToActivityLifeCycles() {
        registerActivityLifecycleCallbacks(
                Injection.provideAppLifeCycle(getApplicationContext()));
    }

    /**
     * Runs before onCreate, so the locale manager is built from the raw base context. When the
     * provider yields null, the method returns at once and skips both the locale wrap and the
     * MultiDex install.
     */
    @Override
    protected void attachBaseContext(Context base) {
        STARTUP_TIME = System.currentTimeMillis();

        localeManager = Injection.provideLocaleManager(base);
        if (localeManager == null) return;
        super.attachBaseContext(localeManager.setLocale(base));


        MultiDex.install(this);
    }

    /**
     * A configuration change can replace the locale, so the saved locale is applied again
     * afterwards.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (localeManager == null) return;
        localeManager.setLocale(this);
    }

    /**
     * Deleting all sensors first keeps repeated emulator launches from piling up devices; the
     * three dummies have distinct MAC strings, one per device type.
     */
    private void createDummySensorsForEmulator() {
        SensorRepository repo = Injection.provideSensorRepository(this);
        repo.deleteAllSensors();

        createDummySensorForEmulator("88:88:88:88:88:88", "Dummy AC", DeviceType.AIR_COMFORT_TI);
        createDummySensorForEmulator("88:88:88:88:88:87", "Dummy AQ", DeviceType.AIR_QUALITY);
        createDummySensorForEmulator("88:88:88:88:88:86", "Dummy SQ", DeviceType.SOIL_QUALITY);
    }

    /**
     * Builds a full immediate-read result with slightly randomized readings, e.g. humidity 68 +
     * nextInt(5) gives 68 to 72 and nutrient 1500 + nextInt(50) gives 1500 to 1549. It saves the
     * sensor, then stores 100 history logs for it.
     */
    private void createDummySensorForEmulator(String macAddress, String name, DeviceType deviceType) {
        SensorRepository repo = Injection.provideSensorRepository(this);
        SensorDevice device = SensorDevice.create(macAddress, name, deviceType);
        ImmediateReadCommandResult result = new ImmediateReadCommandResult(device);
        result.setFirstName(name);
        result.setBatteryLevel(100);
        result.setHumidity(68.0f + new Random().nextInt(5));
        result.setTemperature(36.0f + new Random().nextInt(5));
        result.setCo2(300 + new Random().nextInt(5));
        result.setVoc(500 + new Random().nextInt(5));
        result.setMoisture(50.0f + new Random().nextInt(5));
        result.setNutrient(1500.0f + new Random().nextInt(50));
        result.setLux(1000.0f + new Random().nextInt(50));
        result.setUv(0.0f + new Random().nextInt(5));
        result.setLastUpdated(System.currentTimeMillis() / 1000);
        result.setFirmwareVersion("0.6.9");

        repo.saveSensor(result);

        ClimateDataRepository climateDataRepo = Injection.provideClimateDataRepository(this);
        List<ClimateDataLog> logs = new ArrayList<>();
        for (int i = 0; i < 100; i ++) {
            // Entries go back in 300-second steps from now in seconds, then TktTimestamp.OFFSET is
            // subtracted; i = 0 is now and i = 99 is 29700 s earlier.
            ClimateDataLog momentaryLog = new ClimateDataLog(new TktTimestamp((System.currentTimeMillis() / 1000) - (i * 300) - TktTimestamp.OFFSET),
                    new Humidity(68.0f + new Random().nextInt(5)),
                    new Temperature(36.0f + new Random().nextInt(5)),
                    new CO2(300 + new Random().nextInt(5)),
                    new VOC(500 + new Random().nextInt(5)),
                    new Moisture(50.0f + new Random().nextInt(5)),
                    new Nutrient(1500.0f + new Random().nextInt(50)),
                    new LUX(1000.0f + new Random().nextInt(50)),
                    new UV(0.0f  + new Random().nextInt(5)),
                    true);
            logs.add(momentaryLog);
        }
        // Passing the saved result ties all 100 logs to the dummy device just stored.
        climateDataRepo.saveClimateData(result, logs);
    }
}
