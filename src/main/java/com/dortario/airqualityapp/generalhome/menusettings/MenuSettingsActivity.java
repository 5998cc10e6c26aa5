/*
 * Hosts the settings fragment in R.id.contentFrame and reuses a fragment the fragment manager
 * already holds rather than adding a second one. It builds the presenter from that fragment plus
 * the injected app settings, auto-sync timer, weather manager and fine-location permission helper.
 * It turns the toolbar into the action bar with an up arrow. It also receives the location
 * permission result and records in AppSettings when the user has blocked further requests.
 */
package com.dortario.airqualityapp.generalhome.menusettings;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.main.AirComfortCompat;
import com.dortario.airqualityapp.generalhome.util.ActivityUtils;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.util.permission.FineLocationPermission;

public class MenuSettingsActivity extends AirComfortCompat {

    private static final String TAG = MenuSettingsActivity.class.getSimpleName();
    private MenuSettingsContract.Presenter menuSettingsPresenter;
    private AppSettings appSettings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_settings_activity);
        // onRequestPermissionsResult reads this field, so it must be assigned here in onCreate.
        appSettings = Injection.provideAppSettings(getApplicationContext());
        MenuSettingsFragment menuSettingsFragment = (MenuSettingsFragment) getSupportFragmentManager().
                findFragmentById(R.id.contentFrame);
        // After a configuration change the fragment manager restores the fragment itself, so a new
        // one is added only when none is found, which keeps two fragments out of the same
        // container.
        if(menuSettingsFragment == null){
            // Create the fragment
            menuSettingsFragment = MenuSettingsFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), menuSettingsFragment, R.id.contentFrame);
        }
        // Create the presenter
        menuSettingsPresenter = provideMenuSettingsPresenter(menuSettingsPresenter, menuSettingsFragment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Set up the action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Returns the given presenter if it is non-null and otherwise builds a new one. onCreate
     * passes the field while it is still null, so each activity instance gets its own presenter
     * wired to the current fragment. App settings are fetched again here rather than taken from
     * the field.
     */
    private MenuSettingsContract.Presenter provideMenuSettingsPresenter(
            MenuSettingsContract.Presenter presenter,
            MenuSettingsFragment menuSettingsFragment){

        return presenter == null ? new MenuSettingsPresenter(menuSettingsFragment,
                Injection.provideAppSettings(getApplicationContext()),
                Injection.provideAutoSyncIntervalTimer(getApplicationContext()),
                Injection.provideWeatherManager(this),
                Injection.provideFineLocationPermission(this))
                :presenter;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Fine location permission request
            case FineLocationPermission.PERMISSION_REQUEST_FINE_AND_COARSE_LOCATION: {
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];
                    // A denial where shouldShowRequestPermissionRationale returns false means the
                    // user chose not to be asked again, so the flag is stored. Grants and ordinary
                    // denials leave it untouched, and nothing here ever resets it to false.
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (!shouldShowRequestPermissionRationale(permission)){
                            appSettings.setNeverAskedAgainLocation(true);
                        }
                    }
                }
            }
        }
    }
}
