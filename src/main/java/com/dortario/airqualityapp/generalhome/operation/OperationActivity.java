/*
 * Hosts the operation screen. The activity is locked to portrait, except on API level 26 where
 * orientation is left unspecified. It reuses the fragment already in the content frame or adds a
 * new one, then wires that fragment to a fresh presenter built from the injected session, active
 * connection and service invoker.
 */
package com.dortario.airqualityapp.generalhome.operation;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.util.ActivityUtils;

public class OperationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ops_activity);

        if(Build.VERSION.SDK_INT == 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        OperationFragment operationFragment =
                (OperationFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // After a recreation the fragment manager still holds the earlier fragment, so only a
        // first launch creates and adds one; a new presenter is built either way.
        if (operationFragment == null) {
            // Create the fragment
            operationFragment = OperationFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), operationFragment, R.id.contentFrame);
        }

        // Create the presenter
        new OperationPresenter(operationFragment, Injection.provideConnectionSession(),
                Injection.provideActiveConnection(), Injection.provideServiceInvoker(getApplicationContext()));
        Logger.d("CloudSync","OperationActivity - onCreate");
    }
}
