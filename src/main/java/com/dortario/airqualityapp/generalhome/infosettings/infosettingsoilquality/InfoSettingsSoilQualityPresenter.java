/*
 * Edits the settings of a soil-quality sensor: on first start it fetches the stored sensor from
 * the repository, copies its editable values into the presenter's working fields (several
 * inherited from the abstract presenter) and pushes them to the view. View callbacks then change
 * only those working fields, chiefly the moisture and nutrient thresholds. On save, the working
 * values are compared with the loaded sensor. Changed sensor data is written through a SensorEdit
 * to the server and the repository, changed device properties go to the property service, and the
 * info page is shown. Discard closes at once or asks first, using the same comparison.
 */
package com.dortario.airqualityapp.generalhome.infosettings.infosettingsoilquality;

import android.net.Uri;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AppLifeCycle;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktPeriod;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.ble.service.ServiceInvoker;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.InAppPurchaseRepository;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.horticulture.HorticultureManager;
import com.dortario.airqualityapp.generalhome.horticulture.HorticultureValidator;
import com.dortario.airqualityapp.generalhome.info.dialog.RoomType;
import com.dortario.airqualityapp.generalhome.infosettings.infosettingsabstract.InforSettingsAbstractPresenter;
import com.dortario.airqualityapp.generalhome.infosettings.model.SensorEdit;
import com.dortario.airqualityapp.generalhome.server.ServerConnection;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.util.iconutils.IconUtil;
import com.dortario.airqualityapp.generalhome.util.permission.CameraPermission;

public class InfoSettingsSoilQualityPresenter extends InforSettingsAbstractPresenter<InfoSettingsSoilQualityContract.View>
        implements InfoSettingsSoilQualityContract.Presenter {

    private final String TAG = "InfoSettingsSoilquality";
    /**
     * Set once the repository answers; after that, start only redraws, so edits made before the
     * view was recreated are kept instead of being reloaded.
     */
    private boolean mLoaded = false;
    private Threshold mNewMoistThreshold;
    private Threshold mNewNutriThreshold;
    private int maxNutrient;
    private final ServerConnection mServerConnection;
    private final InfoSettingsSoilQualityContract.View mView;


    public InfoSettingsSoilQualityPresenter(
            InfoSettingsSoilQualityContract.View view,
            SensorData originalSensor,
            ServiceInvoker invoker,
            CameraPermission cameraPermission,
            SensorRepository sensorRepository,
            IconUtil iconUtil,
            AppSettings appSettings,
            InAppPurchaseRepository inAppPurchaseRepository,
            HorticultureManager hortiManager,
            HorticultureValidator hortiValidator,
            AppLifeCycle appLifeCycle,
            ServerConnection serverConnection) {
        super(view, originalSensor, invoker, cameraPermission, sensorRepository, iconUtil,
                appSettings, inAppPurchaseRepository, hortiManager, hortiValidator, appLifeCycle);

        mServerConnection = Preconditions.checkNotNull(serverConnection);
        mInvoker = Preconditions.checkNotNull(invoker);
        mCameraPermission = Preconditions.checkNotNull(cameraPermission);
        mAppSettings = Preconditions.checkNotNull(appSettings);
        mSensorRepository = Preconditions.checkNotNull(sensorRepository);
        mInAppPurchaseRepository = Preconditions.checkNotNull(inAppPurchaseRepository);
        mHorticultureManager = Preconditions.checkNotNull(hortiManager);
        mHorticultureValidator = Preconditions.checkNotNull(hortiValidator);
        mIconUtil = Preconditions.checkNotNull(iconUtil);
        mView = Preconditions.checkNotNull(view);
        // Registers this presenter with the view so that user actions reach the setters below.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        if (!mLoaded)
            loadInfo();
        else
            populateView();
    }

    private void loadInfo() {
        // Loading is asynchronous, so populateView runs only from the callback, once every working
        // field it reads has been filled.
        mSensorRepository.getSensor(mOriginalSensor.getAddress(), new SensorDataSource.GetSensorCallback() {

            @Override
            public void onSensorLoaded(SensorData sensor) {
                mLoaded = true;
                // The freshly loaded sensor replaces the one passed in, so later change checks
                // compare against stored values.
                mOriginalSensor = sensor;
                mSensorType = mOriginalSensor.getDeviceType();
                mNewPeriod = mOriginalSensor.getPeriod();
                mNewRoomId = mOriginalSensor.getRoomId();
                mNewName = mOriginalSensor.getName();
                mIconPath = mOriginalSensor.getIcon();
                // Edits go to these new Threshold objects, and hasSensorDataChanged compares them
                // with the sensor's own thresholds by equals.
                mNewMoistThreshold = new Threshold(mOriginalSensor.getMoistureThreshold());
                mNewNutriThreshold = new Threshold(mOriginalSensor.getNutrientThreshold());
                // The nutrient maximum is held at 100 here and in every nutrient setter, so only
                // the minimum and the enabled flag vary.
                mNewNutriThreshold.setMax(100);
                // When no user is logged in, the email flag is not read and keeps whatever value
                // the field already had.
                if(mAppSettings.isUserLoggedIn()){
                    mEmailNotificationEnabled = mOriginalSensor.getUserNotifEmail();
                }
                populateView();
            }

            @Override
            public void onDataNotAvailable() {
            }
        });
    }

    private void populateView() {
        mView.setName(mNewName);
        mView.setPeriod(TktPeriod.getStringId(mNewPeriod));
        mView.setRoom(RoomType.getLabel(mNewRoomId, mSensorType.getDefaultRoomType()));
        mView.setMoistureThreshold(mNewMoistThreshold);
        mView.setNutrientThreshold(mNewNutriThreshold);
        mView.setImageUri(Uri.parse(mIconPath));
        if (mAppSettings.isUserLoggedIn()) {
            mView.setEmailNotifSwitch(mEmailNotificationEnabled);
        }
    }

    private void saveChanges() {
        // Starts from the stored sensor and overwrites only the fields this screen edits; name and
        // period are not set here.
        final SensorEdit edited = new SensorEdit(mOriginalSensor);
        edited.setMoistureThreshold(mNewMoistThreshold);
        edited.setNutrientThreshold(mNewNutriThreshold);
        edited.setRoomId(mNewRoomId);
        edited.setIcon(mIconPath);
        edited.setLastUpdated(TktTimestamp.getCurrentUnixTimestamp());
        edited.setUserNotifEmail(mEmailNotificationEnabled);

        // initSync runs on its own thread so the caller does not wait for it; updateSensor below
        // is called at once on the current thread without waiting for the sync.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mServerConnection.initSync(edited);
            }
        }).start();

        mSensorRepository.updateSensor(edited);
    }


    private boolean hasSensorDataChanged() {
        // Because the nutrient maximum is always 100, the stored nutrient threshold is compared
        // with its maximum set to 100. Name and period are not compared here.
        Threshold originalNutri = new Threshold(mOriginalSensor.getNutrientThreshold());
        originalNutri.setMax(100);
        // Any single difference is enough: for example, identical thresholds but room 3 stored and
        // room 5 chosen gives true.
        return !mOriginalSensor.getMoistureThreshold().equals(mNewMoistThreshold) ||
                !originalNutri.equals(mNewNutriThreshold) ||
                !mOriginalSensor.getIcon().equals(mIconPath) ||
                mOriginalSensor.getRoomId() != mNewRoomId ||
                mOriginalSensor.getUserNotifEmail() != mEmailNotificationEnabled;
    }

    @Override
    public void setMoistureNotification(boolean isChecked) {
        mNewMoistThreshold.setEnabled(isChecked);
    }

    @Override
    public void setNutrientNotification(boolean isChecked) {
        mNewNutriThreshold.setEnabled(isChecked);
    }

    @Override
    public void setNewMoistureMinThreshold(int value) {
        mNewMoistThreshold.setMin(value);
    }

    @Override
    public void setNewMoistureMaxThreshold(int value) {
        mNewMoistThreshold.setMax(value);
    }

    @Override
    public void setNewNutrientMinThreshold(int value) {
        // Pins the maximum before setting the minimum, so a minimum of 20 yields a nutrient range
        // of 20 to 100.
        setNewNutrientMaxThreshold(100);
        mNewNutriThreshold.setMin(value);
    }

    @Override
    public void setNewNutrientMaxThreshold(int value) {
        // Whatever value is passed, the maximum becomes 100, matching the value set on load and in
        // the comparison.
        mNewNutriThreshold.setMax(100);
    }

    @Override
    public void discard() {
        // Both sensor data and device properties must be unchanged for the screen to close without
        // asking.
        if (!hasSensorDataChanged() && !hasDevicePropertyChanged()) {
            // Nothing changed; close the screen right away
            mView.close();
        } else {
            // At least one value differs, so the view asks before edits are dropped.
            mView.showDiscardDialog();
        }
    }

    private void setMaxNutrientThreshold(int max) {
        maxNutrient = max;
    }

    private int getMaxNutrientThreshold() {
        return maxNutrient;
    }


    @Override
    public void save() {
        printDifferences();
        // Sensor data and device properties are checked and written independently; either, both or
        // neither may be saved.
        if (hasSensorDataChanged()) {
            saveChanges();
        }
        if (hasDevicePropertyChanged()) {
            invokeWritePropertyService();
        }
        // Runs in every case, so the info page appears even when nothing was changed.
        showNextPage();
    }

    @Override
    public void refreshSpinners() {
        // Hands the current working thresholds, not the stored ones, so the spinners show unsaved
        // edits.
        mView.refreshSpinner(mNewMoistThreshold, mNewNutriThreshold);
    }

    private void printDifferences() {
        // Each line logs stored value then working value; name and period are logged although
        // hasSensorDataChanged does not compare them.
        Logger.d(TAG, mOriginalSensor.getName() + " / " + mNewName);
        Logger.d(TAG, mOriginalSensor.getPeriod() + " / " + mNewPeriod);
        Logger.d(TAG, mOriginalSensor.getRoomId() + " / " + mNewRoomId);
        Logger.d(TAG, mOriginalSensor.getMoistureThreshold() + " / " + mNewMoistThreshold);
        Logger.d(TAG, mOriginalSensor.getNutrientThreshold()+ " / " + mNewNutriThreshold);
    }

    public void showNextPage() {
        mView.showInfoPage();
    }


    @Override
    public void stop() {

    }
}
