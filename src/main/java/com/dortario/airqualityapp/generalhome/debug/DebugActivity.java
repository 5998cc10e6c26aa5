/*
 * Hosts the debug screen. It inflates a layout with a toolbar and places a DebugFragment in the
 * content frame unless one is already there. It then hands out one DebugPresenter, which connects
 * that fragment to settings, repositories, trial, billing and purchase services taken from
 * Injection. The fragment asks for the presenter through providePresenterFor when it attaches, so
 * both sides use the same instance.
 */
package com.dortario.airqualityapp.generalhome.debug;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.util.ActivityUtils;

public class DebugActivity extends AppCompatActivity {

    private final static String TAG = "DebugActivity";
    /**
     * Intent extra key under which DebugFragment.setResult stores whether the server switch
     * changed, read by whoever started this activity for a result.
     */
    public final static String DEBUG_STATUS = "debugstatus";
    public final static int DEBUG_MODE = 69;

    /** Request code of the coarse location permission request */
    private final static int COARSE_LOCATION_PERMISSION_REQUEST = 2;

    private DebugPresenter debugPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.debug_activity);

        Toolbar toolbar =  findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.debug_mode);
        setSupportActionBar(toolbar);

        // The fragment retains its instance, so after a configuration change the fragment manager
        // may still hold it in the frame; a new one is created and added only when the lookup
        // returns null.
        DebugFragment fragment = (DebugFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (fragment == null) {
            fragment = DebugFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.contentFrame);
        }

        debugPresenter = providePresenterFor(fragment);
    }

    public DebugPresenter providePresenterFor(Fragment fragment) {
        // Built lazily. Whichever caller comes first, this onCreate or the fragment's onAttach,
        // creates the presenter, and any later call returns that same object and ignores its
        // fragment argument.
        if(debugPresenter == null) {
            debugPresenter = new DebugPresenter((DebugFragment) fragment, Injection.provideAppSettings(getApplicationContext()),
                    Injection.provideSensorRepository(getApplicationContext()), Injection.provideClimateDataRepository(getApplicationContext()),
                    Injection.provideNewsRepository(getApplicationContext()), Injection.provideTrialManager(getApplicationContext()),
                    Injection.provideStorageAccessPermission(this), Injection.provideBillingManager(getApplicationContext()),
                    Injection.providePurchaseNotifier(getApplicationContext()));
        }
        return debugPresenter;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.d(TAG, "onRequestPermissionsResult " + requestCode);
        // Only the coarse location request code is handled, and a denial is only logged; an empty
        // result array skips the check entirely.
        switch (requestCode) {
            case COARSE_LOCATION_PERMISSION_REQUEST: {
                // If the request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Logger.d(TAG, "COARSE LOCATION Denied");
                }
                break;
            }

        }
    }



}
