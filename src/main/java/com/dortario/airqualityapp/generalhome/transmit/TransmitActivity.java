/*
 * Runs the firmware-upgrade transmit screen. It reads the upgrade command list from the launching
 * intent and takes the firmware version from the first command's parameter bundle. It then
 * attaches a TransmitFragment and builds a TransmitPresenter around it, using the Bluetooth,
 * connection and sensor dependencies from Injection. Back presses are ignored; the fragment's done
 * card finishes the activity instead.
 */
package com.dortario.airqualityapp.generalhome.transmit;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktFirmware;
import com.dortario.airqualityapp.generalhome.util.ActivityUtils;

import java.util.ArrayList;

public class TransmitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transmit_activity);
        // The orientation is left unspecified only on API level 26 exactly, and is locked to
        // portrait on every other level.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        ArrayList upgradeCommands = intent.getParcelableArrayListExtra("UPGRADE_COMMANDS");
        // The extra must be present and non-empty, and its first element must be a CommandInput;
        // otherwise get(0) or the cast throws before anything is shown.
        Bundle parameter = ((CommandInput) upgradeCommands.get(0)).getParameter();
        // The bundle needs the firmware class's loader before getParcelable can rebuild a
        // TktFirmware; without it, unparcelling a custom Parcelable from an app bundle can fail.
        parameter.setClassLoader(TktFirmware.class.getClassLoader());
        TktFirmware firmware = parameter.getParcelable("firmware");
        // With no firmware entry in the bundle, the presenter receives an empty version string.
        String version = firmware != null ? firmware.getVersion() : "";

        TransmitFragment transmitFragment = (TransmitFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        // After the activity is recreated, the fragment manager restores the fragment it already
        // had, so a new one is added only when none is found in contentFrame.
        if (transmitFragment == null) {
            transmitFragment = TransmitFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), transmitFragment, R.id.contentFrame);
        }

        // The presenter is not stored here. The fragment reaches it only through the mPresenter
        // set by setPresenter, and its onResume depends on that.
        new TransmitPresenter(upgradeCommands, version,
                Injection.provideBluetoothBroadcastReceiver(getApplicationContext()),
                Injection.provideServiceInvoker(getApplicationContext()),
                Injection.provideConnectionSession(),
                Injection.provideActiveConnection(),
                Injection.provideSensorRepository(getApplicationContext()),
                transmitFragment);
    }


    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }
}
