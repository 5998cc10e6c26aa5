/*
 * Checks and requests only the precise-location permission for an activity; unlike the sibling
 * classes it does not implement Permission.
 */
package com.dortario.airqualityapp.generalhome.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.base.Preconditions;

public class FineLocationPermission {

  public static final int PERMISSION_REQUEST_FINE_AND_COARSE_LOCATION = 0x08;
  public static final String TAG = "FineLocationPermission";

  private Activity mActivity;

  public FineLocationPermission(Activity activity) {
    mActivity = Preconditions.checkNotNull(activity);
  }

  public boolean isFinePermissionPermitted() {
    return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }

  public void askFinePermission() {
    // Goes through ActivityCompat, and the answer comes back to the activity's permission callback
    // tagged with request code 0x08.
    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_FINE_AND_COARSE_LOCATION);
  }
}
