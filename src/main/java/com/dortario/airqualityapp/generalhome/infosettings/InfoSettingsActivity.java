/*
 * Hosts the settings screen for the sensor passed in the launching intent, wiring one fragment,
 * used as the view, to a presenter built from Injection-provided services. onCreate reuses a
 * fragment already in contentFrame or adds a new one, then always creates a fresh presenter for
 * it. onBackPressed, onRequestPermissionsResult and onActivityResult later branch on the same
 * device type and rely on the fields onCreate filled for that branch. At most one of the three
 * view/presenter pairs is ever set.
 */
package com.dortario.airqualityapp.generalhome.infosettings;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.infosettings.infosettingaircomfort.InfoSettingsAirComfortContract;
import com.dortario.airqualityapp.generalhome.infosettings.infosettingaircomfort.InfoSettingsAirComfortFragment;
import com.dortario.airqualityapp.generalhome.infosettings.infosettingaircomfort.InfoSettingsAirComfortPresenter;
import com.dortario.airqualityapp.generalhome.infosettings.infosettingsoilquality.InfoSettingsSoilQualityContract;
import com.dortario.airqualityapp.generalhome.infosettings.infosettingsoilquality.InfoSettingsSoilQualityFragment;
import com.dortario.airqualityapp.generalhome.infosettings.infosettingsoilquality.InfoSettingsSoilQualityPresenter;
import com.dortario.airqualityapp.generalhome.login.LoginActivity;
import com.dortario.airqualityapp.generalhome.main.AirComfortCompat;
import com.dortario.airqualityapp.generalhome.util.ActivityUtils;

/**
 * Info and settings screen for one sensor. The device type picks the fragment and presenter used:
 * SOIL_QUALITY and AIR_COMFORT_TI have their own; any other type gets the generic one.
 */
public class InfoSettingsActivity extends AirComfortCompat {

    /**
     * Only the pair that matches the sensor's device type is assigned in onCreate, and the others
     * stay null. onActivityResult relies on this to tell which view is active.
     */
    InfoSettingsAirComfortContract.View mAirComfortView;
    InfoSettingsAirComfortContract.Presenter mAirComfortPresenter;

    InfoSettingsSoilQualityContract.View mSoilQualityView;
    InfoSettingsSoilQualityContract.Presenter mSoilQualityPresenter;

    InfoSettingsContract.View mInfoSettingsView;
    InfoSettingsContract.Presenter mInfoSettingsPresenter;

    /**
     * The sensor read from the intent extra "sensor_address". When it is null, no fragment or
     * presenter is created.
     */
    SensorData sensorData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_settings_activity);

        // getExtras() is dereferenced directly, so the activity must be started with an extras
        // bundle. If the parcelable is missing, the return below leaves only the bare content
        // layout with no toolbar setup.
        sensorData = getIntent().getExtras().getParcelable("sensor_address");

        if (sensorData == null) {
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (sensorData.getDeviceType() == DeviceType.SOIL_QUALITY) {

            // The cast assumes any fragment already in contentFrame belongs to this device type. A
            // reused fragment keeps its own state, while the presenter created below is always
            // new.
            mSoilQualityView = (InfoSettingsSoilQualityFragment)
                    getSupportFragmentManager().findFragmentById(R.id.contentFrame);

            if (mSoilQualityView == null) {
                // Create the fragment
                mSoilQualityView = InfoSettingsSoilQualityFragment.newInstance();
                ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), (Fragment) mSoilQualityView,
                        R.id.contentFrame);
            }

            // Create the presenter
            mSoilQualityPresenter = new InfoSettingsSoilQualityPresenter(
                    mSoilQualityView,
                    sensorData,
                    Injection.provideServiceInvoker(getApplicationContext()),
                    Injection.provideCameraPermission(this),
                    Injection.provideSensorRepository(getApplicationContext()),
                    Injection.provideIconUtilForInfo(getApplicationContext()),
                    Injection.provideAppSettings(getApplicationContext()),
                    Injection.provideInAppPurchaseRepository(getApplicationContext()),
                    Injection.provideHorticultureManager(getApplicationContext()),
                    Injection.provideHorticultureValidator(getApplicationContext()),
                    Injection.provideAppLifeCycle(getApplicationContext()),
                    Injection.provideServerConnection(getApplicationContext()));

        } else if (sensorData.getDeviceType() == DeviceType.AIR_COMFORT_TI) {
            mAirComfortView = (InfoSettingsAirComfortFragment)
                    getSupportFragmentManager().findFragmentById(R.id.contentFrame);

            if (mAirComfortView == null) {
                // Create the fragment
                mAirComfortView = InfoSettingsAirComfortFragment.newInstance();
                ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), (Fragment) mAirComfortView,
                        R.id.contentFrame);
            }

            // Create the presenter
            mAirComfortPresenter = new InfoSettingsAirComfortPresenter(
                    mAirComfortView,
                    sensorData,
                    Injection.provideServiceInvoker(getApplicationContext()),
                    Injection.provideCameraPermission(this),
                    Injection.provideSensorRepository(getApplicationContext()),
                    Injection.provideIconUtilForInfo(getApplicationContext()),
                    Injection.provideAppSettings(getApplicationContext()),
                    Injection.provideInAppPurchaseRepository(getApplicationContext()),
                    Injection.provideHorticultureManager(getApplicationContext()),
                    Injection.provideHorticultureValidator(getApplicationContext()),
                    Injection.provideAppLifeCycle(getApplicationContext()),
                    Injection.provideServerConnection(getApplicationContext()));
        } else {
            // Every device type other than SOIL_QUALITY and AIR_COMFORT_TI ends up here. Unlike
            // the two specialised presenters, this one is built without the server connection.
            mInfoSettingsView = (InfoSettingsFragment)
                    getSupportFragmentManager().findFragmentById(R.id.contentFrame);

            if (mInfoSettingsView == null) {
                mInfoSettingsView = InfoSettingsFragment.newInstance();
                ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), (Fragment) mInfoSettingsView,
                        R.id.contentFrame);
            }

            mInfoSettingsPresenter = new InfoSettingsPresenter(
                    mInfoSettingsView,
                    sensorData,
                    Injection.provideServiceInvoker(getApplicationContext()),
                    Injection.provideCameraPermission(this),
                    Injection.provideSensorRepository(getApplicationContext()),
                    Injection.provideIconUtilForInfo(getApplicationContext()),
                    Injection.provideAppSettings(getApplicationContext()),
                    Injection.provideInAppPurchaseRepository(getApplicationContext()),
                    Injection.provideHorticultureManager(getApplicationContext()),
                    Injection.provideHorticultureValidator(getApplicationContext()),
                    Injection.provideAppLifeCycle(getApplicationContext()));
        }
    }

    /**
     * Back is handed to the active presenter's discard. With a sensor, super is not called, so
     * whether the screen closes depends on discard.
     */
    @Override
    public void onBackPressed() {
        // With no sensor, no presenter exists, so the default back handling closes the screen.
        if (sensorData == null) {
            super.onBackPressed();
            return;
        }
        // The checks run in a different order than in onCreate but pick the same presenter for
        // each type. The matching presenter field was assigned for exactly this type, so it is
        // non-null.
        if (sensorData.getDeviceType() == DeviceType.AIR_COMFORT_TI) {
            mAirComfortPresenter.discard();
        } else if (sensorData.getDeviceType() == DeviceType.SOIL_QUALITY) {
            mSoilQualityPresenter.discard();
        } else {
            mInfoSettingsPresenter.discard();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission results are forwarded by hand to the hosted fragment, reached by casting its
        // view interface. This path assumes onCreate found a sensor, since sensorData is read
        // without a check.
        if (sensorData.getDeviceType() == DeviceType.AIR_COMFORT_TI) {
            ((Fragment) mAirComfortView).onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (sensorData.getDeviceType() == DeviceType.SOIL_QUALITY) {
            ((Fragment) mSoilQualityView).onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            ((Fragment) mInfoSettingsView).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    //Turns the e-mail notification switch on once the user reports being logged in
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for LoginActivity.LOGIN are handled. The result code is ignored, so the
        // IS_USER_LOGGED_IN extra alone decides, and it defaults to false when absent.
        if (requestCode == LoginActivity.LOGIN) {
            if (data == null) {
                return;
            }
            boolean isUserLoggedIn = data.getBooleanExtra("IS_USER_LOGGED_IN", false);
            if (isUserLoggedIn) {
                // The generic view is never updated here, so a login has no visible effect on that
                // screen. Air comfort is checked before soil quality, but only one of the two can
                // be set.
                if (mAirComfortView != null) {
                    mAirComfortView.setEmailNotifSwitch(true);
                } else if (mSoilQualityView != null) {
                    mSoilQualityView.setEmailNotifSwitch(true);
                }
            }
        }
    }
}
