/*
 * Handles coarse location for an activity: checking and requesting the runtime permission, asking
 * whether a rationale should be shown, testing whether the device's location service is on, and
 * prompting through Play services to switch location settings on. The permission answer arrives
 * under code 0x02 and the settings dialog answer under code 0x01, both in the activity's
 * callbacks.
 */
package com.dortario.airqualityapp.generalhome.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.common.base.Preconditions;

public class LocationPermission implements Permission {

  /**
   * Request code passed to startResolutionForResult, so the activity's onActivityResult can
   * recognise the settings dialog's answer.
   */
  public static final int PERMISSION_ENABLE_LOCATION = 0x01;
  public static final int PERMISSION_REQUEST_COARSE_LOCATION = 0x02;
  private static final int PLAY_SERVICES_REQUEST = 0x04;
  private static final String TAG = "LocationPermission";

  private Activity mActivity;

  public LocationPermission(Activity activity) {
    mActivity = Preconditions.checkNotNull(activity);
  }

  @Override
  public void askForPermission() {
    String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
    mActivity.requestPermissions(permissions, PERMISSION_REQUEST_COARSE_LOCATION);
  }

  @Override
  public boolean isPermissionGranted() {
    return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }

  @Override
  public boolean shouldShowRequestPermissionRationale() {
    // True once the user has denied coarse location without blocking further prompts; false before
    // any request and after a permanent denial.
    return ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION);
  }

  @Override
  public void displayEnableRequest() {
    // A fresh client is built and connected on each call and disconnected inside the callback, so
    // no connection outlives one settings check.
    final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(mActivity)
        .addApi(LocationServices.API)
        .build();
    googleApiClient.connect();

    LocationRequest locationRequest = LocationRequest.create();
    // Low-power priority matches the coarse accuracy this class requests, so the check does not
    // demand precise location.
    locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);

    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
        .addLocationRequest(locationRequest);
    // Always-show marks location as required, which changes how the settings dialog is worded.
    // Need-BLE adds Bluetooth low-energy scanning to what the check asks for.
    builder.setAlwaysShow(true);
    builder.setNeedBle(true);

    PendingResult<LocationSettingsResult> result =
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
      @Override
      public void onResult(LocationSettingsResult result) {
        // Disconnects before handling the status, so the client is released even if the null check
        // below throws.
        googleApiClient.disconnect();
        Preconditions.checkNotNull(result);

        final Status status = result.getStatus();
        int statusCode = status.getStatusCode();
        // Status codes other than these three fall through the switch and are ignored.
        switch (statusCode) {
          case LocationSettingsStatusCodes.SUCCESS:
            // All location settings are satisfied. The client can initialize location
            // requests here.
            Log.i(TAG, "status: All location settings are satisfied.");
            break;

          case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
            // Location settings are not satisfied. But could be fixed by showing the user
            // a dialog.
            Log.i(TAG, "status: Location settings are not satisfied. Show the user a dialog to " +
                "upgrade location settings ");

            // A failed send is only logged, which leaves settings unchanged and gives the caller
            // no callback.
            try {
              // Show the dialog by calling startResolutionForResult(), and check the result
              // in onActivityResult().
              status.startResolutionForResult(mActivity, PERMISSION_ENABLE_LOCATION);
            } catch (IntentSender.SendIntentException e) {
              // Ignore the error.
              Log.i(TAG, "status: PendingIntent unable to execute request.");
            }
            break;

          case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
            // Location settings are not satisfied. However, we have no way to fix the
            // settings so we won't show the dialog.
            Log.i(TAG, "status: Location settings are inadequate, and cannot be " +
                "fixed here. Dialog not created.");
            break;
        }
      }
    });
  }

  /**
   * @return {@code true} if location service is enabled, {@code false} otherwise.
   */
  @Override
  public boolean isEnabled() {
    // From KitKat on, the location mode setting decides: any mode other than off counts as
    // enabled.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Starting from off means that a missing setting, whose exception is only printed, reads as
      // disabled.
      int locationMode = Settings.Secure.LOCATION_MODE_OFF;
      try {
        locationMode = Settings.Secure.getInt(mActivity.getContentResolver(),
            Settings.Secure.LOCATION_MODE);
      } catch (Settings.SettingNotFoundException e) {
        e.printStackTrace();
      }
      return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    } else {
      // Before KitKat the list of allowed providers is read instead, and a null or empty list
      // means disabled.
      String locationProviders = Settings.Secure.getString(mActivity.getContentResolver(),
          Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
      return !TextUtils.isEmpty(locationProviders);
    }
  }

}
