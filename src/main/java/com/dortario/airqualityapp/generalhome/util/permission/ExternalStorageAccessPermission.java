/*
 * Checks and requests write access to external storage from either an activity or a fragment.
 * Exactly one of the two fields is set, by whichever constructor was used, and every method checks
 * the fragment first. Requests use code 0x02, no rationale is requested, and the feature is always
 * reported as enabled.
 */
package com.dortario.airqualityapp.generalhome.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.common.base.Preconditions;

public class ExternalStorageAccessPermission implements Permission {

    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 0x02;

    private Activity mActivity;
    /**
     * Null when built from an activity, which sends every call down the activity branch.
     */
    private Fragment mFragment;

    public ExternalStorageAccessPermission(Activity activity) {
        mActivity = Preconditions.checkNotNull(activity);
    }

    public ExternalStorageAccessPermission(Fragment fragment) {
        mFragment = Preconditions.checkNotNull(fragment);
    }

    @Override
    public void askForPermission() {
        if (mFragment != null) {
            // Requesting through the fragment delivers the result to the fragment's own permission
            // callback rather than to the activity's.
            mFragment.requestPermissions(permission(), PERMISSION_WRITE_EXTERNAL_STORAGE);
        } else {
            mActivity.requestPermissions(permission(),
                    PERMISSION_WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public boolean shouldShowRequestPermissionRationale() {
        return false;
    }

    @Override
    public void displayEnableRequest() {

    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isPermissionGranted() {
        if (mFragment != null) {
            // The fragment's context is read at call time, so this check expects the fragment to
            // be attached.
            return ContextCompat.checkSelfPermission(mFragment.getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    private String[] permission() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }
}
