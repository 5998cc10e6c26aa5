package com.dortario.airqualityapp.generalhome.gatewayconnection;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.util.ActivityUtils;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.util.BluetoothBroadcastReceiver;

import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Hosts the installation fragment and its presenter. Bluetooth is switched on at creation if it is
 * off, and switched off again when the screen is left for good.
 */
public class GatewayInstallationActivity extends AppCompatActivity {
    private GatewayInstallationContract.Presenter mPresenter;
    public static final int INSTALL_GATEWAY = 130;
    private Toolbar toolbar;
    private AppCompatTextView tvToolbarTitle;
    private AppSettings appSettings;
    private BluetoothBroadcastReceiver bluetoothReceiver;
    private static final String BLUETOOTH_TURNED_ON = "bluetoothTurnedOn";
    // Set when this screen, or the one it was recreated or relaunched from, turned Bluetooth on.
    private boolean bluetoothTurnedOn;


    @Override
    protected void onCreate(
            Bundle savedInstanceState
    ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gateway_installation_activity);
        // After recreation the fragment manager already holds the fragment, so a new one is added
        // only when none is found.
        GatewayInstallationFragment installationFragment = (GatewayInstallationFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        this.appSettings = Injection.provideAppSettings(getApplicationContext());

        if (installationFragment == null) {
            installationFragment = GatewayInstallationFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), installationFragment, R.id.contentFrame);
        }

        bluetoothTurnedOn = getIntent().getBooleanExtra(BLUETOOTH_TURNED_ON, false)
                || savedInstanceState != null && savedInstanceState.getBoolean(BLUETOOTH_TURNED_ON);
        // mPresenter is null on every new activity instance, so a presenter is built on each
        // creation.
        mPresenter = provideGatewayPresenter(mPresenter, installationFragment);
        // A relaunch for another try is started with this intent.
        getIntent().putExtra(BLUETOOTH_TURNED_ON, bluetoothTurnedOn);

        //Get the toolbar view from the layout
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            //To get to the back button on the top left of the action bar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.showQuitDialog();
            }
        });

        // RxJavaPlugins is static, so this handler discards undelivered errors for the whole
        // process, not only this screen.
        RxJavaPlugins.setErrorHandler(Functions.emptyConsumer());

        //Skip the installation ahead to step 2 when restarted with a step extra
        if (getIntent().hasExtra("restartToStep") && savedInstanceState == null) {
            int step = getIntent().getExtras().getInt("restartToStep");
            // The flag is set only on a fresh creation, not when restoring from saved state.
            installationFragment.shouldSkipToStep2 = true;
        }
        getIntent().removeExtra("restartToStep");
    }

    public void setActionBarTitle(String title){
        tvToolbarTitle = toolbar.findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(title);
    }

    /**
     * Builds a presenter only when none is passed in. Building one also turns Bluetooth on first
     * if it is off.
     */
    private GatewayInstallationContract.Presenter provideGatewayPresenter(
            GatewayInstallationContract.Presenter gatewayInstallationPresenter, GatewayInstallationFragment installationFragment
    ) {
        if (gatewayInstallationPresenter == null) {
            bluetoothReceiver = Injection.provideBluetoothBroadcastReceiver(getApplicationContext());

            //Check if bluetooth connection is available if not enable it
            if (!bluetoothReceiver.isBluetoothEnabled()) {
                bluetoothReceiver.enableBluetooth();
                bluetoothTurnedOn = true;
            }

            gatewayInstallationPresenter = new GatewayInstallationPresenter(installationFragment, Injection.provideGatewayInstallationManager(getApplicationContext()), Injection.provideAppSettings(getApplicationContext()), Injection.provideFineLocationPermission(this), bluetoothReceiver);
        }
        return gatewayInstallationPresenter;
    }

    @Override
    public void onBackPressed() {
        // A back press asks to quit instead of finishing right away.
        mPresenter.showQuitDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BLUETOOTH_TURNED_ON, bluetoothTurnedOn);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.stop();
        // bluetoothReceiver is set only when a presenter was built, which onCreate always does.
        // Bluetooth that was on before the screen opened stays on, and so does it on a rotation or
        // a relaunch for another try (its intent then asks to restart at a step).
        if (bluetoothTurnedOn && !isChangingConfigurations() && !getIntent().hasExtra("restartToStep")
                && bluetoothReceiver.isBluetoothEnabled()) {
            bluetoothReceiver.disableBluetooth();
        }
    }
}
