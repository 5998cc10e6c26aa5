package com.dortario.airqualityapp.generalhome.main;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.AppLifeCycle;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.debug.DebugActivity;
import com.dortario.airqualityapp.generalhome.exceptions.ServerRuntimeException;
import com.dortario.airqualityapp.generalhome.gatewayconnection.GatewayInstallationActivity;
import com.dortario.airqualityapp.generalhome.home.HomeFragment;
import com.dortario.airqualityapp.generalhome.home.HomePresenter;
import com.dortario.airqualityapp.generalhome.info.InfoActivity;
import com.dortario.airqualityapp.generalhome.login.LoginActivity;
import com.dortario.airqualityapp.generalhome.menu.MenuContract;
import com.dortario.airqualityapp.generalhome.menu.MenuFragment;
import com.dortario.airqualityapp.generalhome.menu.MenuPresenter;
import com.dortario.airqualityapp.generalhome.menu.export.DatabaseExportPresenter;
import com.dortario.airqualityapp.generalhome.menu.export.DatabaseExportProgressDialog;
import com.dortario.airqualityapp.generalhome.news.NewsFragment;
import com.dortario.airqualityapp.generalhome.news.NewsPresenter;
import com.dortario.airqualityapp.generalhome.scan.ScanActivity;
import com.dortario.airqualityapp.generalhome.server.LoginHelper;
import com.dortario.airqualityapp.generalhome.upgrade.FirmwareUpgradeActivity;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.util.permission.LocationPermission;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Launcher screen with the Sensor, News and Menu tabs. It builds the presenters of the three tab
 * fragments, and the screens those fragments start report their results here.
 */
public class MainActivity extends AirComfortCompat implements MainContract.View {

    private static final String TAG = "MainActivity";

    private MainContract.Presenter mPresenter;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabBadge mNewsBadge;
    private TabBadge mMenuBadge;

    private AppSettings mAppSettings;
    private AppLifeCycle mAppLifeCycle;

    /**
     * Set when the tab fragments ask for their presenters in onAttach. After a configuration
     * change the retained MenuFragment keeps its presenter and does not ask again, so the menu
     * fields may stay null.
     */
    private HomeFragment mHomeFragment;
    private MenuFragment mMenuFragment;
    private MenuContract.Presenter mMenuPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The Sensor tab puts its scan action in this bar.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        mAppSettings = Injection.provideAppSettings(getApplicationContext());
        mAppLifeCycle = Injection.provideAppLifeCycle(getApplicationContext());

        mSectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        // Each tab shows the adapter's icon and title; the selected one in its selected colours.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(tab.isSelected()
                    ? mSectionsPagerAdapter.inflateSelectedTabView(i)
                    : mSectionsPagerAdapter.inflateTabView(i));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mSectionsPagerAdapter.getSelectedTabView(tab.getCustomView(), tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                mSectionsPagerAdapter.getUnSelectedTabView(tab.getCustomView(), tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        mNewsBadge = new TabBadge(tabLayout.getTabAt(SectionsPagerAdapter.TAB_NEWS));
        mMenuBadge = new TabBadge(tabLayout.getTabAt(SectionsPagerAdapter.TAB_MENU));

        Context context = getApplicationContext();
        setPresenter(new MainPresenter(this,
                Injection.provideNewsRepository(context),
                Injection.provideBluetoothBroadcastReceiver(context),
                Injection.provideFirmwareVersionUpdater(context),
                Injection.provideAppSettings(context),
                Injection.provideBillingManager(context),
                Injection.providePurchaseNotifier(context),
                Injection.provideAppLifeCycle(context)));

        // Once per start of the screen, not after a configuration change.
        if (savedInstanceState == null && mAppSettings.isUserLoggedIn()) {
            validateStoredUser();
        }

        AirComfortApplication.logDiffSinceStart(TAG);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPresenter.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkOutsideWeather();
    }

    @Override
    protected void onStop() {
        mPresenter.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mPresenter.disposeAllIabServices();
        super.onDestroy();
    }

    @Override
    public void setPresenter(MainContract.Presenter presenter) {
        mPresenter = checkNotNull(presenter);
    }

    public HomePresenter providePresenterFor(HomeFragment homeFragment) {
        mHomeFragment = homeFragment;
        Context context = getApplicationContext();
        return new HomePresenter(homeFragment,
                Injection.provideConnectionSession(),
                Injection.provideActiveConnection(),
                Injection.provideServiceInvoker(context),
                Injection.provideSensorRepository(context),
                Injection.provideItemOrdering(context),
                Injection.provideAppSettings(context),
                Injection.provideLocationPermission(this),
                BluetoothAdapter.getDefaultAdapter(),
                Injection.provideWeatherManager(this),
                Injection.provideTrialManager(context),
                Injection.provideBillingManager(context),
                Injection.provideServerConnection(context),
                Injection.provideNetworkManager(context),
                Injection.provideSyncStatusNotification(context));
    }

    public MenuPresenter providePresenterFor(MenuFragment menuFragment) {
        mMenuFragment = menuFragment;
        Context context = getApplicationContext();
        MenuPresenter menuPresenter = new MenuPresenter(
                Injection.provideFirmwareVersionUpdater(context),
                new DatabaseExportPresenter(DatabaseExportProgressDialog.newInstance(this),
                        Injection.provideStorageAccessPermission(this),
                        Injection.provideDatabaseExporter(context)),
                Injection.provideAppSettings(context),
                Injection.provideDatabaseExportFileProvider(context),
                Injection.provideBillingManager(context),
                Injection.provideInAppPurchaseRepository(context),
                Injection.providePurchaseNotifier(context),
                Injection.provideLocationPermission(this),
                Injection.provideTrialManager(context),
                menuFragment);
        mMenuPresenter = menuPresenter;
        return menuPresenter;
    }

    public NewsPresenter providePresenterFor(NewsFragment newsFragment) {
        Context context = getApplicationContext();
        return new NewsPresenter(newsFragment,
                Injection.provideNewsManager(context),
                Injection.provideSensorRepository(context),
                Injection.provideNewsRepository(context));
    }

    @Override
    public void navToMenu() {
        mViewPager.setCurrentItem(SectionsPagerAdapter.TAB_MENU);
    }

    /**
     * Nothing is shown when the downgrade turned THI off on no sensor.
     */
    @Override
    public void showThiDowngrade(final int quantity) {
        if (quantity <= 0) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(MainActivity.this, R.style.Dialog)
                        .setTitle(R.string.thi_downgrade_title)
                        .setMessage(getResources().getQuantityString(
                                R.plurals.thi_downgrade_message, quantity, quantity))
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        });
    }

    /**
     * The counts come from repository and firmware callbacks, so the badge is set on the UI
     * thread.
     */
    @Override
    public void setMenuBadgeCount(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMenuBadge.setBadgeCount(count);
            }
        });
    }

    @Override
    public void setNewsBadgeCount(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNewsBadge.setBadgeCount(count);
            }
        });
    }

    /**
     * The tab fragments start these screens through the activity, so their results arrive here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ScanActivity.MANAGE_SENSORS:
                if (data == null || !isHomeFragmentAdded()) {
                    break;
                }
                if (data.getBooleanExtra(ScanActivity.SHOW_DENIED_PERMISSION_DIALOG, false)) {
                    mHomeFragment.showAlwaysLocationDeniedDialog();
                } else if (data.getBooleanExtra(ScanActivity.CHECKED_SENSORS_LIST, false)) {
                    mHomeFragment.refreshRecyclerView();
                }
                break;

            case LoginActivity.LOGIN:
                // A successful login ends with "go to home": the Sensor tab.
                if (data != null && data.getBooleanExtra(LoginActivity.IS_USER_LOGGED_IN, false)) {
                    mViewPager.setCurrentItem(SectionsPagerAdapter.TAB_HOME);
                }
                break;

            // These screens can change the stored sensors, so the Sensor list is loaded again.
            case InfoActivity.SENSOR_INFO_IS_FINISH:
            case FirmwareUpgradeActivity.UPGRADE_PAGE_IS_FINISH:
            case GatewayInstallationActivity.INSTALL_GATEWAY:
            case DebugActivity.DEBUG_MODE:
                if (isHomeFragmentAdded()) {
                    mHomeFragment.refreshRecyclerView();
                }
                break;

            default:
                if (mMenuPresenter != null) {
                    mMenuPresenter.result(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * LocationPermission and ExternalStorageAccessPermission both ask with request code 2, so the
     * permission names tell them apart.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != LocationPermission.PERMISSION_REQUEST_COARSE_LOCATION) {
            return;
        }
        for (int index = 0; index < permissions.length; index++) {
            String permission = permissions[index];
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                // The database export of the Menu tab continues, or reports the denial, there.
                if (mMenuFragment != null) {
                    mMenuFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            } else if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                // As in ScanActivity: a denial with no rationale to show is "never ask again".
                mAppSettings.setNeverAskedAgainLocation(!shouldShowRequestPermissionRationale(permission));
            }
        }
    }

    private boolean isHomeFragmentAdded() {
        return mHomeFragment != null && mHomeFragment.isAdded();
    }

    /**
     * Once per foreground visit: AppLifeCycle sets the flag again when the app goes to the
     * background. WeatherManager itself refreshes only a reading at least an hour old. Offline,
     * the flag stays set and the next resume tries again.
     */
    private void checkOutsideWeather() {
        if (!mAppLifeCycle.isToCheckNewWeatherData()) {
            return;
        }
        try {
            Injection.provideWeatherManager(this).performOutsideWeatherCheckForUpdate();
            mAppLifeCycle.setToCheckNewWeatherData(false);
        } catch (ServerRuntimeException e) {
            Logger.d(TAG, "Outside weather not checked: " + e.getMessage());
        }
    }

    /**
     * Checks the stored cloud credentials with the server. When the server rejects them the user
     * is logged out, as the Logout button does, so the Login screen asks for them again.
     */
    private void validateStoredUser() {
        Context context = getApplicationContext();
        new LoginHelper(Injection.provideServerConnection(context), mAppSettings.getUser(),
                new LoginHelper.OnInvalidSessionListener() {
                    @Override
                    public void onInvalidSession() {
                        Logger.d(Logger.CloudSync, TAG + " stored user rejected by the server");
                        mAppSettings.deleteUser();
                    }
                },
                Injection.provideSensorRepository(context),
                Injection.provideClimateDataRepository(context),
                mAppSettings);
    }
}
