/*
 * Builds the app's objects by hand. Each static provide method assembles one object from what
 * other provide methods return, so a caller gets a fully wired graph from a single Context,
 * Activity or Fragment. Shared parts such as AppSettings, SensorRepository and GlobalExecutor are
 * fetched again through their own getInstance or create factories at every use rather than passed
 * from call to call. Several providers choose an implementation at runtime: the emulator check
 * comes first, then the API level picks the Lollipop or older variant. The class holds no fields,
 * so whether repeated calls yield the same objects depends on each factory.
 */
package com.dortario.airqualityapp.generalhome;

import static com.google.common.base.Preconditions.checkNotNull;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.dortario.airqualityapp.generalhome.billing.BillingManager;
import com.dortario.airqualityapp.generalhome.billing.PurchaseNotifier;
import com.dortario.airqualityapp.generalhome.ble.BleManager;
import com.dortario.airqualityapp.generalhome.ble.connect.ActiveConnection;
import com.dortario.airqualityapp.generalhome.ble.connect.CommandInputCollection;
import com.dortario.airqualityapp.generalhome.ble.connect.ConnectionSession;
import com.dortario.airqualityapp.generalhome.ble.connect.SensorConnection;
import com.dortario.airqualityapp.generalhome.ble.scanner.SensorScanner;
import com.dortario.airqualityapp.generalhome.ble.scanner.SensorScannerForLollipop;
import com.dortario.airqualityapp.generalhome.ble.scanner.SensorScannerForPreLollipop;
import com.dortario.airqualityapp.generalhome.ble.scanner.SensorScannerMock;
import com.dortario.airqualityapp.generalhome.ble.service.JobServiceInvokerImpl;
import com.dortario.airqualityapp.generalhome.ble.service.ServiceInvoker;
import com.dortario.airqualityapp.generalhome.ble.service.ServiceInvokerImpl;
import com.dortario.airqualityapp.generalhome.ble.service.ServiceInvokerMock;
import com.dortario.airqualityapp.generalhome.ble.timer.AlarmManagerImpl;
import com.dortario.airqualityapp.generalhome.ble.timer.AutoSyncIntervalTimer;
import com.dortario.airqualityapp.generalhome.ble.timer.JobSchedulerImpl;
import com.dortario.airqualityapp.generalhome.data.source.CityRepository;
import com.dortario.airqualityapp.generalhome.data.source.ClimateDataRepository;
import com.dortario.airqualityapp.generalhome.data.source.GrowingProfilesRepository;
import com.dortario.airqualityapp.generalhome.data.source.InAppPurchaseRepository;
import com.dortario.airqualityapp.generalhome.data.source.NewsRepository;
import com.dortario.airqualityapp.generalhome.data.source.PlantsDataRepository;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.data.source.local.SensorDbHelper;
import com.dortario.airqualityapp.generalhome.data.source.local.city.CityLocalDataSource;
import com.dortario.airqualityapp.generalhome.data.source.local.climate.ClimateLocalDataSource;
import com.dortario.airqualityapp.generalhome.data.source.local.horticulture.GrowingProfiles.GrowingProfilesLocalDataSource;
import com.dortario.airqualityapp.generalhome.data.source.local.horticulture.Plants.PlantsLocalDataSource;
import com.dortario.airqualityapp.generalhome.data.source.local.inapppurchase.InAppPurchaseLocalDataSource;
import com.dortario.airqualityapp.generalhome.data.source.local.news.NewsLocalDataSource;
import com.dortario.airqualityapp.generalhome.data.source.local.sensor.SensorLocalDataSource;
import com.dortario.airqualityapp.generalhome.executor.GlobalExecutor;
import com.dortario.airqualityapp.generalhome.firmware.FirmwareReader;
import com.dortario.airqualityapp.generalhome.firmware.FirmwareVersionUpdater;
import com.dortario.airqualityapp.generalhome.gatewayconnection.GatewayBleConnectionManager;
import com.dortario.airqualityapp.generalhome.home.view.list.mover.ItemOrderImpl;
import com.dortario.airqualityapp.generalhome.horticulture.HorticultureManager;
import com.dortario.airqualityapp.generalhome.horticulture.HorticultureSensorChecker;
import com.dortario.airqualityapp.generalhome.horticulture.HorticultureValidator;
import com.dortario.airqualityapp.generalhome.menu.export.DatabaseExportFileProvider;
import com.dortario.airqualityapp.generalhome.menu.export.DatabaseExporter;
import com.dortario.airqualityapp.generalhome.menu.export.Exporter;
import com.dortario.airqualityapp.generalhome.notification.DbStatusNotification;
import com.dortario.airqualityapp.generalhome.notification.LocalNotification;
import com.dortario.airqualityapp.generalhome.notification.NewsManager;
import com.dortario.airqualityapp.generalhome.notification.SyncStatusNotification;
import com.dortario.airqualityapp.generalhome.server.DevicePull;
import com.dortario.airqualityapp.generalhome.server.InitSynchronization;
import com.dortario.airqualityapp.generalhome.server.NetworkManager;
import com.dortario.airqualityapp.generalhome.server.PullRecordSynchronization;
import com.dortario.airqualityapp.generalhome.server.RecordSynchronization;
import com.dortario.airqualityapp.generalhome.server.ServerConnection;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.util.BluetoothBroadcastReceiver;
import com.dortario.airqualityapp.generalhome.util.DeviceUtils;
import com.dortario.airqualityapp.generalhome.util.TrialManager;
import com.dortario.airqualityapp.generalhome.util.iconutils.GlideUtilForInfo;
import com.dortario.airqualityapp.generalhome.util.iconutils.IconUtil;
import com.dortario.airqualityapp.generalhome.util.locale.LocaleManager;
import com.dortario.airqualityapp.generalhome.util.permission.CameraPermission;
import com.dortario.airqualityapp.generalhome.util.permission.ExternalStorageAccessPermission;
import com.dortario.airqualityapp.generalhome.util.permission.FineLocationPermission;
import com.dortario.airqualityapp.generalhome.util.permission.LocationPermission;
import com.dortario.airqualityapp.generalhome.weather.LastLocationHelper;
import com.dortario.airqualityapp.generalhome.weather.WeatherManager;
import com.dortario.airqualityapp.generalhome.weather.network.airqualityindex.PollutionConnection;
import com.dortario.airqualityapp.generalhome.weather.network.openweather.OutsideWeatherConnection;

public class Injection {

    /**
     * The emulator test runs before the version test, so an emulator on any API level gets the
     * mock scanner.
     */
    public static SensorScanner provideSensorScanner() {

        // Emulators have no usable Bluetooth adapter, so a mock scanner is used there
        if (DeviceUtils.isEmulator()) {
            return SensorScannerMock.getInstance();
        }

        // Lollipop is API 21: a device on API 19 takes this branch, and one on API 21 or later
        // takes the else branch; both variants receive the platform's default Bluetooth adapter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return SensorScannerForPreLollipop.
                    getInstance(BluetoothAdapter.getDefaultAdapter());
        } else {
            return SensorScannerForLollipop.
                    getInstance(BluetoothAdapter.getDefaultAdapter());
        }
    }

    /**
     * Creates a new SensorConnection on every call from the connection session, a server
     * connection and the app settings. The server connection in turn pulls in the sensor and
     * climate repositories, so this one call builds most of the data layer.
     */
    public static SensorConnection provideSensorConnection(Context context) {
        // Fails fast with a NullPointerException before any dependency is built.
        checkNotNull(context);
        return new SensorConnection(
                context,
                provideConnectionSession(),
                provideServerConnection(context),
                provideAppSettings(context)
        );
    }

    /**
     * The session combines the active connection, also handed out alone by
     * provideActiveConnection, with the command input collection.
     */
    public static ConnectionSession provideConnectionSession() {
        return ConnectionSession.getInstance(
                ActiveConnection.getInstance(), CommandInputCollection.getInstance()
        );
    }

    public static ClimateDataRepository provideClimateDataRepository(Context context) {
        checkNotNull(context);
        // A DbStatusNotification is made by create on every call and passed to the climate local
        // data source.
        return ClimateDataRepository.getInstance(ClimateLocalDataSource.getInstance(context,
                provideLocalDbStatusNotification(context)));
    }

    public static DbStatusNotification provideLocalDbStatusNotification(Context context)
    {

        return DbStatusNotification.create(context);
    }

    public static SyncStatusNotification provideSyncStatusNotification(Context context)
    {
        return SyncStatusNotification.create(context);
    }

    /**
     * This repository is also requested by the server connection, NewsManager, the firmware
     * updater, the exporter, HorticultureManager and TrialManager.
     */
    public static SensorRepository provideSensorRepository(Context context) {
        checkNotNull(context);
        return SensorRepository.getInstance(SensorLocalDataSource.getInstance(context));
    }

    public static ActiveConnection provideActiveConnection() {
        return ActiveConnection.getInstance();
    }

    public static ServiceInvoker provideServiceInvoker(Context context) {
        // Mock invoker when running on an emulator
        if (DeviceUtils.isEmulator()) {
            return new ServiceInvokerMock();
        }

        // On API 21 and above the job-based invoker is used; it also needs the JobSchedulerImpl
        // from provideJobExecutioner and the global executor, while the older invoker below takes
        // only the context and adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new JobServiceInvokerImpl(context, BluetoothAdapter.getDefaultAdapter(),
                    provideJobExecutioner(context), provideGlobalExecutor());
        }

        return new ServiceInvokerImpl(context, BluetoothAdapter.getDefaultAdapter());
    }

    /**
     * provideAutoSyncIntervalTimer uses the same JobSchedulerImpl factory, so on API 21 and above
     * the job executioner and the sync timer come from one source.
     */
    public static JobSchedulerImpl provideJobExecutioner(Context context) {
        return JobSchedulerImpl.getInstance(context);
    }

    /**
     * A new receiver is constructed on every call.
     */
    public static BluetoothBroadcastReceiver provideBluetoothBroadcastReceiver(Context context) {
        return new BluetoothBroadcastReceiver(context);
    }

    /**
     * @param activity Activity needed for requesting Runtime permission
     * @return Location Permission Interface for querying and requesting Location permission
     */
    public static LocationPermission provideLocationPermission(Activity activity) {
        return new LocationPermission(activity);
    }

    public static AppSettings provideAppSettings(Context context) {
        return AppSettings.getInstance(context);
    }

    /**
     * Two overloads let either an Activity or a Fragment host the permission request; each rejects
     * a null host.
     */
    public static ExternalStorageAccessPermission provideStorageAccessPermission (Activity activity) {
        return new ExternalStorageAccessPermission(checkNotNull(activity));
    }

    public static ExternalStorageAccessPermission provideStorageAccessPermission(Fragment fragment){
        return new ExternalStorageAccessPermission(checkNotNull(fragment));
    }

    /**
     * Private, reached only through provideNewsManager.
     */
    private static LocalNotification provideLocalNotification(Context context) {
        return LocalNotification.create(context);
    }

    /**
     * Assembles the server connection from eight parts. NetworkManager, the three synchronization
     * objects and DevicePull come from createInstance calls made on each invocation; the settings
     * and both repositories come from their providers. provideAppSettings is called three times
     * here: for the connection itself, for initial synchronization and for device pull.
     */
    public static ServerConnection provideServerConnection(Context context) {
        return ServerConnection.getInstance(
                NetworkManager.createInstance(context),
                InitSynchronization.createInstance(context, provideAppSettings(context)),
                RecordSynchronization.createInstance(),
                PullRecordSynchronization.createInstance(),
                provideSensorRepository(context),
                provideClimateDataRepository(context),
                provideAppSettings(context),
                DevicePull.createInstance(context, provideAppSettings(context))
        );
    }

  public static ItemOrderImpl provideItemOrdering(Context context){
        return ItemOrderImpl.getInstance(checkNotNull(context));
  }

  public static NewsRepository provideNewsRepository(Context context){
        return NewsRepository.getInstance(NewsLocalDataSource.getInstance(checkNotNull(context)));
  }

    /**
     * Building NewsManager also builds the sensor, plants and growing-profile repositories through
     * provideHorticultureManager, plus the in-app purchase repository.
     */
    public static NewsManager provideNewsManager(final Context context) {
        return NewsManager.getInstance(provideSensorRepository(context),
                provideNewsRepository(context), provideLocalNotification(context),
                provideAppSettings(context), provideHorticultureManager(context),
                provideInAppPurchaseRepository(context));
    }

    /**
     * Callers see only the IconUtil interface; GlideUtilForInfo is the implementation chosen here.
     */
    public static IconUtil provideIconUtilForInfo(Context context) {
        checkNotNull(context);
        return new GlideUtilForInfo(context);
    }

    public static CameraPermission provideCameraPermission(Activity activity) {
        return new CameraPermission(checkNotNull(activity));
    }

    /**
     * The reader gets the app's AssetManager, so firmware versions come from packaged assets; a
     * null context fails in checkNotNull before getAssets is reached.
     */
    public static FirmwareReader provideFirmwareVersionReader(Context context) {
        return new FirmwareReader(checkNotNull(context).getAssets());
    }

    /**
     * Combines the asset-based reader with the sensor repository.
     */
    public static FirmwareVersionUpdater provideFirmwareVersionUpdater(Context context) {
        return FirmwareVersionUpdater.getInstance(
                provideFirmwareVersionReader(context), provideSensorRepository(context));
    }

    public static Exporter provideDatabaseExporter(Context context) {
        // Only the first use of context is null-checked; a null context throws there before the
        // sensor repository and settings are requested.
        return  DatabaseExporter.newInstance(provideClimateDataRepository(checkNotNull(context)),
                provideSensorRepository(context), provideAppSettings(context) );
    }

    /**
     * Same API split as provideServiceInvoker but with no emulator branch. API 21 and above
     * returns the JobSchedulerImpl also given out by provideJobExecutioner; older versions use
     * AlarmManagerImpl.
     */
    public static AutoSyncIntervalTimer provideAutoSyncIntervalTimer(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return  JobSchedulerImpl.getInstance(context);
        }

        return AlarmManagerImpl.getInstance(context);
    }

    /**
     * A new file provider is built on every call.
     */
    public static DatabaseExportFileProvider provideDatabaseExportFileProvider( Context context) {
        return new DatabaseExportFileProvider(context);
    }

    public static BillingManager provideBillingManager(Context context) {
        return BillingManager.getInstance(context);
    }

    /**
     * The purchase repository is also built inside provideNewsManager, providePurchaseNotifier and
     * provideTrialManager.
     */
    public static InAppPurchaseRepository provideInAppPurchaseRepository(Context context) {
        return InAppPurchaseRepository.getInstance(InAppPurchaseLocalDataSource.getInstance(context));
    }

    public static PurchaseNotifier providePurchaseNotifier(Context context) {
        return PurchaseNotifier.getInstance(provideInAppPurchaseRepository(context));
    }

    /**
     * Private; used only through provideHorticultureManager, as is the growing-profile provider
     * below.
     */
    private static PlantsDataRepository providePlantsRepository(Context context) {
       return PlantsDataRepository.getInstance(PlantsLocalDataSource.getInstance(context));
    }

    private static GrowingProfilesRepository provideGrowingProfileRepository(Context context) {
        return GrowingProfilesRepository.getInstance(GrowingProfilesLocalDataSource.getInstance(context));
    }

    /**
     * The validator combines the horticulture manager, the sensor checker and the global executor.
     * The same executor is also passed to the job-based service invoker.
     */
    public static HorticultureValidator provideHorticultureValidator(Context context) {
       return HorticultureValidator.getInstance( provideHorticultureManager(context), provideSensorChecker(), provideGlobalExecutor());
    }

    public static HorticultureManager provideHorticultureManager(Context context) {
        return HorticultureManager.getInstance(provideSensorRepository(context),
                providePlantsRepository(context), provideGrowingProfileRepository(context));
    }

    private static HorticultureSensorChecker provideSensorChecker() {
        return HorticultureSensorChecker.getInstance();
    }

    public static GlobalExecutor provideGlobalExecutor() {
        return GlobalExecutor.getInstance();
    }

    /**
     * Building the lifecycle object also builds the horticulture validator and the firmware
     * updater. Through them it builds the sensor, plants and growing-profile repositories and the
     * asset reader.
     */
    public static AppLifeCycle provideAppLifeCycle(Context context) {
        return AppLifeCycle.getInstance(provideHorticultureValidator(context), provideFirmwareVersionUpdater(context));
    }

    /**
     * A new LocaleManager is created on each call, backed by the app settings.
     */
    public static LocaleManager provideLocaleManager(Context context) {
       return new LocaleManager(provideAppSettings(context));
    }

    public static CityRepository provideCityRepository(Context context) {
        return CityRepository.getInstance(CityLocalDataSource.getInstance(context));
    }

    /**
     * Needs an Activity, not only a Context. The activity goes to LastLocationHelper and to three
     * separate NetworkManager.createInstance calls: one for the weather connection, one for the
     * pollution connection and one for the manager. AppSettings receives the application context.
     */
    public static WeatherManager provideWeatherManager(Activity activity) {
        return WeatherManager.getInstance(new LastLocationHelper(activity),
                provideOutsideWeatherConnection(NetworkManager.createInstance(activity)),
                providePollutionConnection(NetworkManager.createInstance(activity)),
                provideAppSettings(activity.getApplicationContext()),
                NetworkManager.createInstance(activity));
    }

    public static FineLocationPermission provideFineLocationPermission(Activity activity) {
        return new FineLocationPermission(activity);
    }

    /**
     * Private helpers used only by provideWeatherManager, as is providePollutionConnection.
     */
    private static OutsideWeatherConnection provideOutsideWeatherConnection(NetworkManager networkManager) {
        return OutsideWeatherConnection.getInstance(networkManager);
    }

    private static PollutionConnection providePollutionConnection(NetworkManager networkManager) {
        return PollutionConnection.getInstance(networkManager);
    }

            public static TrialManager provideTrialManager( Context context) {

            // Passes the method name to AirComfortApplication.logDiffSinceStart before any
            // dependency is assembled. The purchase repository is requested twice: directly, and
            // again inside providePurchaseNotifier.
            AirComfortApplication.logDiffSinceStart("provideTrialManager");
            return TrialManager.getInstance(provideInAppPurchaseRepository(context),
                   provideSensorRepository(context),
                    providePurchaseNotifier(context), provideAppSettings(context));

            }

    public static SensorDbHelper provideSensorDbHelper(Context context) {
        return SensorDbHelper.getInstance(context);
    }

    /*          Gateway Related DI       */

    public static GatewayBleConnectionManager provideGatewayInstallationManager(Context context) {
        // The gateway manager is built on the BleManager from provideBleManager.
        return GatewayBleConnectionManager.getInstance(provideBleManager(context));
    }

    public static BleManager provideBleManager(Context context) {
        return BleManager.getInstance(context);
    }

    /**
     * Elsewhere in this class NetworkManager.createInstance is called directly rather than through
     * this provider.
     */
    public static NetworkManager provideNetworkManager(Context context) {
        return NetworkManager.createInstance(context);
    }

}
