/*
 * Hosts the info screen for one sensor passed as a parcelable intent extra. An inner helper looks
 * the sensor up in the repository, picks a fragment and a chart data validator by device type, and
 * builds the presenter that ties them to the app's services. The fragment is added to the content
 * frame only when none is there yet, so a recreated activity keeps its existing fragment.
 * Permission results received by the activity are passed on to that fragment.
 */
package com.dortario.airqualityapp.generalhome.info;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.exceptions.UnknownDeviceTypeRuntimeException;
import com.dortario.airqualityapp.generalhome.info.chart.data.AirComfortChartDataValidator;
import com.dortario.airqualityapp.generalhome.info.chart.data.AirQualityChartDataValidator;
import com.dortario.airqualityapp.generalhome.info.chart.data.ChartDataValidator;
import com.dortario.airqualityapp.generalhome.info.chart.data.SoilQualityChartDataValidator;
import com.dortario.airqualityapp.generalhome.main.AirComfortCompat;
import com.dortario.airqualityapp.generalhome.util.ActivityUtils;

public class InfoActivity extends AirComfortCompat {

    /**
     * Stays null when the intent carries no sensor.
     */
    private ViewPresenter viewPresenter;

    // Intent Key to pass sensor data
    public static final String SENSOR = "sensor_address";

    // Chart Range
    public static final int CHART_RANGE_DAY = 0;
    public static final int CHART_RANGE_WEEK = 1;
    public static final int CHART_RANGE_MONTH = 2;

    // For debugging reference
    public static final String TAG = "InfoActivity";

    // Request Code for Sensor Settings Activity Result
    public static final int SENSOR_SETTINGS = 4;
    public static final int SENSOR_INFO_IS_FINISH = 127;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info_activity);

        Bundle bundle = getIntent().getExtras();
        SensorData sensorData = bundle.getParcelable(SENSOR);
        // Without a sensor the activity stops after inflating its layout, with no toolbar setup,
        // fragment or presenter.
        if (sensorData == null) return;

        // The constructor starts the repository lookup; the view read back below is assigned only
        // inside that lookup's callback, so it is null until the callback has run.
        viewPresenter = new ViewPresenter(sensorData);

        // setup actionbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A fragment already in the frame, such as one restored by the fragment manager after
        // recreation, is reused instead of adding a second one.
        InfoFragment infoFragment =
                (InfoFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        if (infoFragment == null) {
            // Create fragment
            InfoContract.View view = viewPresenter.getView();
            // The cast requires the chosen view to be an InfoFragment subclass.
            infoFragment = (InfoFragment) view;
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), infoFragment, R.id.contentFrame);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The view fragment receives the same results so it can act on them; the cast requires the
        // view to be a Fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ((Fragment) viewPresenter.getView()).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Holds the view, presenter and validator chosen for one sensor; all except the device type
     * and repository are set inside the repository callback.
     */
    private class ViewPresenter {
        private InfoContract.View view;
        private InfoContract.Presenter presenter;
        private ChartDataValidator chartDataValidator;
        /**
         * Field initializers run before the constructor body, so the repository is ready for the
         * lookup made there.
         */
        private SensorRepository sensorRepository = Injection.provideSensorRepository(getApplicationContext());
        private DeviceType deviceType;

        ViewPresenter(SensorData sensorData) {
            // Device type comes from the passed sensor, not the loaded one, and drives both the
            // fragment and the validator choice.
            this.deviceType = sensorData.getDeviceType();
            sensorRepository.getSensor(sensorData.getAddress(), new SensorDataSource.GetSensorCallback() {
                @Override
                public void onSensorLoaded(SensorData loadedSensorData) {
                    Fragment existing = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
                    // A fragment already in the frame becomes the view, so no second one is
                    // created; otherwise one is chosen from the loaded sensor's settings.
                    view = existing != null ? (InfoContract.View) existing : provideViewPresenter(deviceType, loadedSensorData);
                    chartDataValidator = provideChartDataValidator(deviceType);
                    // The presenter gets the sensor passed in, while the fragment choice above
                    // used the loaded copy.
                    initializeInfoPresenter(sensorData, view);
                }

                @Override
                public void onDataNotAvailable() {
                    // With no stored record, the passed sensor is used as the loaded one so setup
                    // still completes.
                    onSensorLoaded(sensorData);
                }
            });
        }

        private InfoContract.View provideViewPresenter(DeviceType deviceType, SensorData sensorData) {
            // The THI variants are chosen when the sensor's isShowThi flag is set; a device type
            // without a case raises UnknownDeviceTypeRuntimeException carrying its type id.
            switch (deviceType) {
                case AIR_COMFORT_TI: {
                    boolean isShowThi = sensorData.isShowThi();
                    return isShowThi ? InfoAirComfortThiFragment.newInstance() : InfoAirComfortFragment.newInstance();
                }
                case AIR_QUALITY: {
                    boolean isShowThi = sensorData.isShowThi();
                    return isShowThi ? InfoAirQualityThiFragment.newInstance() : InfoAirQualityFragment.newInstance();
                }
                case SOIL_QUALITY:
                    return InfoSoilQualityFragment.newInstance();
                default:
                    throw new UnknownDeviceTypeRuntimeException(deviceType.getDeviceTypeId());
            }
        }

        private ChartDataValidator provideChartDataValidator(DeviceType deviceType) {
            // Covers the same device types as provideViewPresenter, so any type that gets a
            // fragment also gets a validator.
            switch (deviceType) {
                case AIR_COMFORT_TI:
                    return new AirComfortChartDataValidator();
                case AIR_QUALITY:
                    return new AirQualityChartDataValidator();
                case SOIL_QUALITY:
                    return new SoilQualityChartDataValidator();
                default:
                    throw new UnknownDeviceTypeRuntimeException(deviceType.getDeviceTypeId());
            }
        }

        private void initializeInfoPresenter(SensorData sensorData, InfoContract.View view) {
            // Wires the view, sensor and validator to services built from the application context;
            // only the camera permission helper is built from the activity itself.
            presenter = new InfoPresenter(view, sensorData, chartDataValidator, Injection.provideServiceInvoker(getApplicationContext()),
                    Injection.provideIconUtilForInfo(getApplicationContext()), Injection.provideConnectionSession(),
                    sensorRepository, Injection.provideClimateDataRepository(getApplicationContext()), Injection.provideCameraPermission(InfoActivity.this)
            , Injection.provideAppSettings(getApplicationContext()), Injection.provideTrialManager(getApplicationContext())
            );
        }

        public InfoContract.View getView() {
            return view;
        }

        public InfoContract.Presenter getPresenter() {
            return presenter;
        }
    }
}
