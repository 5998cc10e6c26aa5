/*
 * Hosts the scan screen. onCreate sets the layout and toolbar, adds a ScanFragment to the content
 * frame unless one is already there, asks for fine location permission when it is not held, and
 * builds a ScanPresenter with the fragment as its view and injected repositories, scanner, service
 * invoker, Bluetooth receiver and location permission. Permission answers arrive in
 * onRequestPermissionsResult, which can end the activity with a RESULT_OK intent carrying the
 * denied-permission flag under SHOW_DENIED_PERMISSION_DIALOG.
 */
package com.dortario.airqualityapp.generalhome.scan;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.main.AirComfortCompat;
import com.dortario.airqualityapp.generalhome.util.ActivityUtils;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.util.permission.FineLocationPermission;
import com.dortario.airqualityapp.generalhome.util.permission.LocationPermission;

public class ScanActivity extends AirComfortCompat {

    /**
     * Extra key read by the caller to decide on the denied-permission dialog;
     * bundleAndFinishActivity writes it.
     */
    public static final String SHOW_DENIED_PERMISSION_DIALOG = "show_denied_permission_dialog";
    /**
     * Extra key ScanFragment.setResult uses to return its boolean.
     */
    public static final String CHECKED_SENSORS_LIST = "checked_sensors_list";
    public static final String UNCHECKED_SENSORS_LIST = "unchecked_sensors_list";
    public static final int MANAGE_SENSORS = 123;
    private static final String TAG = "ScanActivity";
    private AppSettings appSettings;
    /**
     * Created as the last step of onCreate, after the fragment exists.
     */
    ScanContract.Presenter mPresenter;
    /**
     * Once true, every later permission callback for this instance returns at once.
     */
    private boolean isPermissionRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_activity);
        appSettings = Injection.provideAppSettings(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Below API 21 the toolbar title is left as the layout sets it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setTitle(R.string.scan);
        }
        setSupportActionBar(toolbar);

        // Looking the fragment up first keeps one restored by the fragment manager from being
        // added a second time.
        ScanFragment scanFragment = (ScanFragment) getSupportFragmentManager().findFragmentById(R.id
                .contentFrame);
        if (scanFragment == null) {
            scanFragment = ScanFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), scanFragment, R.id
                    .contentFrame);
        }

        // The request is sent before the presenter is built; its answer comes later through
        // onRequestPermissionsResult.
        FineLocationPermission locationPermission = new FineLocationPermission(this);
        if (!locationPermission.isFinePermissionPermitted()) {
            locationPermission.askFinePermission();
        }

        // Create the presenter
        mPresenter = new ScanPresenter(scanFragment, Injection.provideSensorRepository(getApplicationContext()),
                Injection.provideClimateDataRepository(getApplicationContext()),
                Injection.provideNewsRepository(getApplicationContext()),
                Injection.provideSensorScanner(),
                Injection.provideServiceInvoker(getApplicationContext()),
                Injection.provideBluetoothBroadcastReceiver(getApplicationContext()),
                Injection.provideLocationPermission(this));

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Only the first permission callback is processed. A request made while another is shown
        // is answered at once with no permissions; that answer is not the user's.
        if (isPermissionRequested || permissions.length == 0) return;

        switch (requestCode) {
            // Codes 2 (coarse) and 8 (fine, asked in onCreate) are examined. Any other code still
            // sets the flag below.
            case FineLocationPermission.PERMISSION_REQUEST_FINE_AND_COARSE_LOCATION:
            case LocationPermission.PERMISSION_REQUEST_COARSE_LOCATION:
                for (int index = 0; index < permissions.length; index++) {
                    String permission = permissions[index];
                    if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                        // A denial with no rationale to show is treated as "don't ask again": the
                        // activity finishes with the dialog flag set and the setting is stored as
                        // true. finish() does not stop this method, so the setting is still
                        // written.
                        if (!shouldShowRequestPermissionRationale(permission)) {
                            bundleAndFinishActivity(true);
                            appSettings.setNeverAskedAgainLocation(true);
                        } else {
                            // When a rationale may still be shown, only a coarse-location denial
                            // ends the activity, storing false; a fine denial in that state is
                            // passed over. Example: fine and coarse both denied with rationale
                            // allowed, so the fine entry is skipped and the coarse entry finishes
                            // the activity. If several entries qualify, the result is set and
                            // finish called again, and the last setting written stands.
                            if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                                bundleAndFinishActivity(true);
                                appSettings.setNeverAskedAgainLocation(false);
                            }
                        }
                    }
                }
                break;
        }
        // Set after the switch, so a callback with any request code marks the one answer as
        // handled.
        isPermissionRequested = true;
    }

    /**
     * The result code is RESULT_OK even after a denial, so the caller has to read the extra to
     * learn what happened.
     */
    private void bundleAndFinishActivity(boolean checked) {
         Bundle bundle = new Bundle();
         bundle.putBoolean(SHOW_DENIED_PERMISSION_DIALOG, checked);
         Intent returnIntent = new Intent();
         returnIntent.putExtras(bundle);
         setResult(RESULT_OK, returnIntent);
         finish();
    }
}
