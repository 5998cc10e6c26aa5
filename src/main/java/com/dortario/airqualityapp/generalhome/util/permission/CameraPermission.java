/*
 * Builds a list of which of camera and external-storage read access are still ungranted and
 * requests only those. Granted means that list is empty. It never asks for a rationale, has no
 * enable dialog and reports the feature as not enabled.
 */
package com.dortario.airqualityapp.generalhome.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.common.base.Preconditions;

import java.util.ArrayList;

public class CameraPermission implements Permission {

    private Activity mActivity;

    public CameraPermission(Activity activity) {
        mActivity = Preconditions.checkNotNull(activity);
    }

    @Override
    public void askForPermission() {
        ArrayList<String> permissions = getPermissions();
        // When both are already granted the list is empty and no request is made. Otherwise the
        // missing ones go into one request with code 1, whose answer arrives in the activity's
        // permission callback.
        if (permissions.size() > 0) {
            mActivity.requestPermissions(permissions.toArray(new String[0]),
                    1);
        }
    }

    @Override
    public boolean shouldShowRequestPermissionRationale() {
        return false;
    }

    @Override
    public boolean isPermissionGranted() {
        return getPermissions().size() == 0;
    }

    @Override
    public void displayEnableRequest() {

    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    private ArrayList<String> getPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return permissions;
    }

}
