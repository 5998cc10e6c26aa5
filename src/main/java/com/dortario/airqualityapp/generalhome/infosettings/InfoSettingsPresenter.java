/*
 * Runs the sensor settings screen. It loads one sensor from the repository, keeps editable copies
 * of its name, period, room, icon, thresholds, THI flag and horticulture choices, and pushes them
 * into the view. Each user edit arrives through a setter that changes only these copies. save()
 * then compares them with the loaded sensor: threshold, room, icon and flag changes go to the
 * repository, name and period changes go to the device as a write-property BLE command, and
 * horticulture changes pass through a confirmation dialog before growing-profile thresholds are
 * written. Asynchronous in-app purchase lookups, together with a count of THI-enabled sensors,
 * decide whether the THI controls stay usable.
 */
package com.dortario.airqualityapp.generalhome.infosettings;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AppLifeCycle;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDeviceFactory;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktPeriod;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.ble.service.ServiceInvoker;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.horticulture.GrowingProfilesData;
import com.dortario.airqualityapp.generalhome.data.horticulture.PlantsData;
import com.dortario.airqualityapp.generalhome.data.inapppurchase.InAppPurchaseData;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.InAppPurchaseDataSource;
import com.dortario.airqualityapp.generalhome.data.source.InAppPurchaseRepository;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.exceptions.BleConnectionException;
import com.dortario.airqualityapp.generalhome.horticulture.HorticultureManager;
import com.dortario.airqualityapp.generalhome.horticulture.HorticultureValidator;
import com.dortario.airqualityapp.generalhome.horticulture.SensorGrowingProfile;
import com.dortario.airqualityapp.generalhome.info.dialog.RoomType;
import com.dortario.airqualityapp.generalhome.infosettings.model.SensorEdit;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.util.iconutils.IconUtil;
import com.dortario.airqualityapp.generalhome.util.permission.CameraPermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Listens to user actions from the UI, retrieves the data and updates the
 * UI as required.
 */
class InfoSettingsPresenter implements InfoSettingsContract.Presenter  {

    /**
     * Passive screen that receives every display call. It is final because the constructor
     * registers this presenter with it once.
     */
    private final InfoSettingsContract.View mView;

    /**
     * Baseline for every has...Changed check. It starts as the sensor handed in and is replaced by
     * the repository copy in loadInfo, so comparisons run against stored values rather than the
     * caller's copy.
     */
    private SensorData mOriginalSensor;
    private SensorRepository mSensorRepository;
    private AppSettings mAppSettings;
    private InAppPurchaseRepository mInAppPurchaseRepository;

    /**
     * Set only in loadInfo's callback. The room labels, default icon and room lookups all read it,
     * so they need that callback to have run first.
     */
    private DeviceType mSensorType;
    /**
     * Working threshold copies that the setter methods change in place.
     * updateSensorMinMaxThresholds may also overwrite the temperature and humidity ones from a
     * growing profile.
     */
    private Threshold mNewTempThreshold;
    private Threshold mNewHumThreshold;
    private Threshold mNewThiThreshold;
    /**
     * Holds both the "show THI on sensor" switch and the THI notification switch state, because
     * populateView feeds the same value to both.
     */
    private boolean mShowThi;
    private Threshold mNewMoistThreshold;
    private Threshold mNewNutriThreshold;
    private Temperature.Unit mNewUnit;
    private int mNewRoomId;
    private String mNewName;
    private String mIconPath;
    /**
     * Period value as the device uses it, not a list index. setSelectedPeriod and
     * getSelectedPeriodIndex convert between the two through mPeriods.
     */
    private int mNewPeriod;
    private List<Integer> mPeriods = TktPeriod.getList();
    /**
     * Becomes true once the sensor has loaded. From then on, start() repopulates the view from the
     * working fields, so unsaved edits survive a stop/start cycle instead of being reloaded.
     */
    private boolean mLoaded = false;
    private ServiceInvoker mInvoker;
    private CameraPermission mCameraPermission;
    private IconUtil mIconUtil;
    private static final String TAG = "InfoSettings";
    private HorticultureManager mHorticultureManager;
    private HorticultureValidator mHorticultureValidator;
    private List<PlantsData> mPlantsDataList = new ArrayList<>();
    private List<GrowingProfilesData> mGrowingProfileList = new ArrayList<>();
    private boolean mNewEnableHorticulture;
    private int mNewPlantId;
    /**
     * Seeding date in Unix seconds. Zero means no date has been chosen, and both showSeedingDate
     * and prepareSeedingDate treat it that way.
     */
    private long mNewInitialSeedingDate;
    /**
     * Built from the selected plant and its growing profiles. isCurrentStageGrowingProfile reads
     * its current stage order, so it must be non-null before any stage-based lookup runs.
     */
    private SensorGrowingProfile sensorGrowingProfile;
    /**
     * Each of these holds a profile-adjusted threshold only long enough to hand it to the view,
     * then is cleared. The working thresholds themselves stay untouched.
     */
    private Threshold temporaryTempThreshold;
    private Threshold temporaryHumThreshold;
    private Threshold temporaryMoistThreshold;
    private Threshold temporaryNutriThreshold;
    /**
     * Device type id copied from the loaded sensor, so getDeviceType can answer without touching
     * mSensorType.
     */
    private int sensorIdType;

    /**
     * Each collaborator is checked for null so a missing dependency fails here instead of at first
     * use. The view is stored last and then told about this presenter.
     */
    InfoSettingsPresenter(InfoSettingsContract.View view,
                          SensorData sensor, ServiceInvoker invoker,
                          CameraPermission permission,
                          SensorRepository sensorRepository, IconUtil iconUtil,
                          AppSettings appSettings,
                          InAppPurchaseRepository inAppPurchaseRepository,
                          HorticultureManager horticultureManager,
                          HorticultureValidator horticultureValidator, AppLifeCycle appLifeCycle) {
        mOriginalSensor = Preconditions.checkNotNull(sensor);
        mInvoker = Preconditions.checkNotNull(invoker);
        mCameraPermission = Preconditions.checkNotNull(permission);
        mAppSettings = Preconditions.checkNotNull(appSettings);
        mSensorRepository = Preconditions.checkNotNull(sensorRepository);
        mInAppPurchaseRepository = Preconditions.checkNotNull(inAppPurchaseRepository);
        mHorticultureManager = Preconditions.checkNotNull(horticultureManager);
        mHorticultureValidator = Preconditions.checkNotNull(horticultureValidator);
        mIconUtil = Preconditions.checkNotNull(iconUtil);
        mView = Preconditions.checkNotNull(view);
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // The first start loads the sensor and the horticulture data. Later starts only redraw,
        // which keeps the user's pending edits.
        if (!mLoaded) {
            // loadHorticultureInfo reads mNewTempThreshold and mNewHumThreshold, which loadInfo's
            // callback sets. This ordering therefore relies on the repository answering before
            // getSensor returns.
            loadInfo();
            loadHorticultureInfo();
            showHorticultureSettings();
        } else {
            populateView();
        }
    }
    @Override
    public void stop() {
        //Do nothing
    }

    /**
     * Fetches the sensor by address and seeds every working field from it. populateView then runs
     * inside the callback, so the view is filled only after the data exists. If no data is
     * available, nothing is set and mLoaded stays false.
     */
    private void loadInfo() {
        mSensorRepository.getSensor(mOriginalSensor.getAddress(), new SensorDataSource.GetSensorCallback() {
            @Override
            public void onSensorLoaded(SensorData sensor) {
                mLoaded = true;
                mOriginalSensor = sensor;
                mSensorType = mOriginalSensor.getDeviceType();
                mNewPeriod = mOriginalSensor.getPeriod();
                mNewRoomId = mOriginalSensor.getRoomId();
                mNewName = mOriginalSensor.getName();
                mIconPath = mOriginalSensor.getIcon();
                mShowThi = mOriginalSensor.isShowThi();
                setDeviceType(mSensorType.getDeviceTypeId());

                // A new Threshold object is built for each kind. Edits then change these objects,
                // not the ones hasSensorDataChanged and hasThiSettingsChanged compare against.
                mNewTempThreshold = new Threshold(mOriginalSensor.getTemperatureThreshold());
                mNewHumThreshold = new Threshold(mOriginalSensor.getHumidityThreshold());
                mNewThiThreshold = new Threshold(mOriginalSensor.getThiThreshold());
                mNewMoistThreshold = new Threshold(mOriginalSensor.getMoistureThreshold());
                mNewNutriThreshold = new Threshold(mOriginalSensor.getNutrientThreshold());

                // The temperature unit is taken from the app settings, not from the sensor
                mNewUnit = mAppSettings.getTemperatureUnit();

                populateView();
            }

            @Override
            public void onDataNotAvailable() {
                // No action needed
            }
        });

    }

    /**
     * Writes every working field to the view. It then starts three THI checks, each of which
     * queries purchases and may later disable or relabel the THI controls when its callback fires.
     */
    private void populateView() {
        mView.setName(mNewName);
        mView.setPeriod(TktPeriod.getStringId(mNewPeriod));
        // The label comes from the room id plus the device type's default room type, so the same
        // id can label differently on different device types.
        mView.setRoom(RoomType.getLabel(mNewRoomId, mSensorType.getDefaultRoomType()));
        mView.setTemperatureUnit(mNewUnit);
        mView.setTemperatureThreshold(mNewTempThreshold);
        mView.setHumidityThreshold(mNewHumThreshold);

        mView.setThiThreshold(mNewThiThreshold);
        mView.setShowSensorThiSwitch(mShowThi);
        mView.setThiNotificationSwitch(mShowThi);
        isThiTrialAndThiPurchased();
        setUpThiViewSettings();
        hasThiExpired();

        mView.setMoistureThreshold(mNewMoistThreshold);
        mView.setNutrientThreshold(mNewNutriThreshold);
        // The stored icon path is treated as a URI string.
        mView.setImageUri(Uri.parse(mIconPath));
    }

    /**
     * Copies the horticulture fields from the sensor and loads every plant and growing profile. It
     * builds the growing profile only when a plant is set, because a plant id of 0 means none.
     */
    private void loadHorticultureInfo(){
        mNewEnableHorticulture = mOriginalSensor.isShowHorticulture();
        mNewPlantId = mOriginalSensor.getPlantId();
        mNewInitialSeedingDate = mOriginalSensor.getStartDate();

        mPlantsDataList = mHorticultureManager.getPlants();
        mGrowingProfileList = mHorticultureManager.getGrowingProfiles();

        if(mNewPlantId != 0){
            sensorGrowingProfile = reloadSensorGrowingProfile();
        }

        // When a growing profile exists and either temperature bound equals -1, the view shows the
        // profile's valid temperature instead. mNewTempThreshold itself is not changed, so this
        // affects only what is displayed.
        if(sensorGrowingProfile != null && (mNewTempThreshold.getMin() == -1 ||  mNewTempThreshold.getMax() == -1)){
            temporaryTempThreshold = sensorGrowingProfile.getValidTemperature(mNewTempThreshold);
            mView.setTemperatureThreshold(temporaryTempThreshold);
            temporaryTempThreshold = null;
        }
        if(sensorGrowingProfile != null && (mNewHumThreshold.getMin() == -1 ||  mNewHumThreshold.getMax() == -1)){
            temporaryHumThreshold = sensorGrowingProfile.getValidHumidity(mNewHumThreshold);
            mView.setHumidityThreshold(temporaryHumThreshold);
            temporaryHumThreshold = null;
        }
        populateHorticultureView();
    }

    /**
     * Rebuilds the profile from the current mNewPlantId, so it reflects a plant picked in the
     * dialog rather than the stored one.
     */
    private SensorGrowingProfile reloadSensorGrowingProfile(){
        List<GrowingProfilesData> growingProfileList = getSensorGrowingProfile(mNewPlantId);
        return loadSensorGrowingProfile(growingProfileList);
    }

    /**
     * Collects every growing profile whose plant id matches. The list is empty when the plant has
     * none.
     */
    private List<GrowingProfilesData> getSensorGrowingProfile(int plantId){
        List<GrowingProfilesData> sensorGrowingProfileList = new ArrayList<>();
        for (GrowingProfilesData growingProfile : mGrowingProfileList) {
            if(growingProfile.getPlantId() == plantId){
                sensorGrowingProfileList.add(growingProfile);
            }
        }
        return sensorGrowingProfileList;
    }

    /**
     * Threshold editing is locked while the stored sensor has horticulture on, because profile
     * stages then supply the thresholds. It follows the stored flag, not the switch's current
     * state.
     */
    private void populateHorticultureView(){
        if(mOriginalSensor.isShowHorticulture()){
            mView.disableThresholds();
        } else {
            mView.enableThresholds();
        }
    }

    /**
     * Wraps a copy of the sensor whose start date is the edited seeding date, so stage calculation
     * uses the new date. It returns the profile for the first plant whose id equals mNewPlantId
     * and throws a RuntimeException when no plant matches.
     */
    private SensorGrowingProfile loadSensorGrowingProfile(List<GrowingProfilesData> sensorGrowingProfileList){
        SensorEdit sensor = new SensorEdit(mOriginalSensor);
        sensor.setStartDate(mNewInitialSeedingDate);
        for(int i = 0; i < mPlantsDataList.size(); i++){
            PlantsData plantsData = mPlantsDataList.get(i);
            if(plantsData.getId() == mNewPlantId){
                return new SensorGrowingProfile(plantsData, sensor, sensorGrowingProfileList);
            }
        }
        throw new RuntimeException("NoPlantException");
    }

    /**
     * Sets the horticulture controls from the working flag, then shows the selected plant name and
     * seeding date.
     */
    private void showHorticultureSettings() {
        if(mNewEnableHorticulture){
            mView.enableHorticulture();
        } else {
            mView.disableHorticulture();
        }
        mView.showHorticultureSettings();
        mView.setHorticultureModeSwitch(mNewEnableHorticulture);
        showProfileSelection(mNewPlantId);
        showSeedingDate(mNewInitialSeedingDate);
    }

    /**
     * Shows an empty plant name when no plant has the given id, for example id 0 when nothing is
     * selected.
     */
    private void showProfileSelection(int plantId) {
        String plantName = "";
        for (PlantsData plantsData : mPlantsDataList) {
            if (plantsData.getId() == plantId) {
                plantName = plantsData.getName();
                break;
            }
        }
        mView.showProfileSelection(plantName);
    }

    /**
     * A timestamp of 0 shows the default text. Any other value is treated as seconds, multiplied
     * by 1000 for Joda's milliseconds and formatted as a short date in the default locale.
     */
    private void showSeedingDate(long unixTimestamp){
        String seedingDate;
        if(unixTimestamp == 0){
            mView.showDefaultSeedingDate();
        } else {
            DateTime dateTime = new DateTime(unixTimestamp * 1000);
            seedingDate = dateTime.toString(DateTimeFormat.shortDate());
            mView.showSeedingDate(seedingDate);
        }
    }

    /**
     * Hides the horticulture section and sets both the show switch and the controls' enabled
     * state.
     */
    private void hideHorticultureSetings(){
        mView.hideHorticultureSettings();
        mView.setShowHorticultureSwitch(mNewEnableHorticulture);
        mView.disableHorticulture();
    }

    @Override
    public void setSelectedPeriod(int index) {
        // The index is a position in TktPeriod.getList(), and the stored value is the period at
        // that position.
        mNewPeriod = mPeriods.get(index);
    }

    @Override
    public int getSelectedPeriodIndex() {
        // Returns -1 when the current period is not one of the listed periods.
        return mPeriods.indexOf(mNewPeriod);
    }

    @Override
    public int getSelectedRoomIndex() {
        // The room id itself is returned as the spinner index, so room ids must match positions in
        // getAllRoomTypes().
        return mNewRoomId;
    }

    @Override
    public int getSelectedPlant() {
        // Returns the selected plant's position in mPlantsDataList, or -1 when no plant has
        // mNewPlantId.
        for(int i = 0; i < mPlantsDataList.size(); i++){
            if(mPlantsDataList.get(i).getId() == mNewPlantId){
                return i;
            }
        }
        return -1;
    }

    @Override
    public void setNewName(String name) {
        // Null is rejected. An empty name is stored here but never sent to the device by
        // inputParameter.
        mNewName = Preconditions.checkNotNull(name);
        mView.setName(mNewName);
    }

    @Override
    public String getName() {
        return mNewName;
    }

    @Override
    public int getSelectedTemperatureUnitIndex() {
        // Celsius maps to index 0 and every other unit to 1, the reverse of setNewTemperatureUnit.
        return (mNewUnit == Temperature.Unit.CELSIUS) ? 0 : 1;
    }

    @Override
    public void save() {
        // Logs the original and new value pairs before anything is written.
        printDifferences();
        boolean newHortiChangesDialogShowed = false;

        if(hasSensorDataChanged() || hasThiSettingsChanged() || hasHorticultureSettingsChanged()) {
            // With horticulture on and its settings changed, the view's confirmation dialog
            // replaces the direct write. saveChanges is skipped here, and the dialog's result
            // decides whether navigation waits.
            if(mNewEnableHorticulture && hasHorticultureSettingsChanged()){
                newHortiChangesDialogShowed = mView.showNewHortiChangesDialog();
            } else {
                saveChanges();
            }
        }

        // Name and period live on the device, so they go over BLE independently of the repository
        // write above.
        if (hasDevicePropertyChanged()) {
            invokeWritePropertyService();
        }

        // When the dialog was shown, navigation is left to the dialog flow through the public
        // showNextPage.
        if(!newHortiChangesDialogShowed) {
            showNextPage();
        }
    }

    @Override
    public void showNextPage() {
        // Decides the next screen from THI changes alone.
        if(hasThiSettingsChanged()) {
            mView.showHomePage(); //If THI notification or limit is changed, it directly goes to the Home page
        } else {
            mView.showInfoPage(); //Otherwise it goes to the Info page
        }
    }

    @Override
    public void saveHortiChanges(){
        // The profile is rebuilt first because the plant or seeding date may have changed since
        // loadHorticultureInfo. Stage matching in saveHorticultureChanges reads its current stage
        // order.
        sensorGrowingProfile = reloadSensorGrowingProfile();
        saveHorticultureChanges();
    }

    /**
     * Queues one write-property command. If Bluetooth is unavailable, the exception's message
     * resource is shown instead.
     */
    private void invokeWritePropertyService() {
        try {
            mInvoker.startWritePropertyService(new ArrayList<>(prepareCommandInput()));
        } catch (BleConnectionException e) {
            mView.showBluetoothDisabledMessage(e.getErrorResourceId());
        }
    }

    /**
     * Builds a single command that targets this sensor's device with the changed-properties
     * bundle.
     */
    private List<CommandInput> prepareCommandInput() {
        return Collections.singletonList(new CommandInput(BleCommand.Command.WRITE_PROPERTY,
                                                          inputDevice(), inputParameter()));
    }

    private SensorDevice inputDevice() {
        // Uses the stored name and type, so the device is addressed as it is currently known even
        // when a rename is pending.
        return SensorDeviceFactory.create(mOriginalSensor.getAddress(), mOriginalSensor.getName(),
                                          mOriginalSensor.getDeviceType());
    }

    /**
     * Only changed properties go into the bundle. For example, a period change alone produces just
     * the "period" key. A name is added only when it is non-empty and differs from the stored one.
     */
    private Bundle inputParameter() {
        Bundle bundle = new Bundle();
        if (mNewName != null && !mNewName.isEmpty() && !mOriginalSensor.getName().equals(mNewName)) {
            bundle.putString("name", mNewName);
        }

        if (mOriginalSensor.getPeriod() != mNewPeriod) {
            bundle.putInt("period", mNewPeriod);
        }
        return bundle;
    }

    /**
     * Copies the sensor and overwrites the editable fields. The temperature unit goes to app
     * settings instead, since it is global rather than per sensor. Plant, seeding date and stage
     * are not written here; updateSensorMinMaxThresholds handles them.
     */
    private void saveChanges() {
        SensorEdit sensorEdit = new SensorEdit(mOriginalSensor);
        sensorEdit.setTemperatureThreshold(mNewTempThreshold);
        sensorEdit.setHumidityThreshold(mNewHumThreshold);
        sensorEdit.setThiThreshold(mNewThiThreshold);
        mAppSettings.setTemperatureUnit(mNewUnit);
        sensorEdit.setMoistureThreshold(mNewMoistThreshold);
        sensorEdit.setNutrientThreshold(mNewNutriThreshold);
        sensorEdit.setRoomId(mNewRoomId);
        sensorEdit.setIcon(mIconPath);
        sensorEdit.setShowThi(mShowThi);
        sensorEdit.setShowHorticulture(mNewEnableHorticulture);
        sensorEdit.setLastUpdated(TktTimestamp.getCurrentUnixTimestamp());
        mSensorRepository.updateSensor(sensorEdit);
    }

    /**
     * Applies the thresholds of the first profile that matches the selected plant and the current
     * stage order. Nothing is written when no profile matches.
     */
    private void saveHorticultureChanges(){
        if(isOriginalPlant()) {
            for (GrowingProfilesData growingProfilesData : mGrowingProfileList) {
                if(isCurrentStageGrowingProfile(growingProfilesData)){
                    updateSensorMinMaxThresholds(growingProfilesData);
                    break;
                }
            }
        } else {
            for (GrowingProfilesData growingProfilesData : mGrowingProfileList) {
                if(isCurrentStageGrowingProfile(growingProfilesData)){
                    updateSensorMinMaxThresholds(growingProfilesData);
                    break;
                }
            }
        }
    }

    /**
     * Copies a profile's temperature or humidity range into the working thresholds, keeping the
     * user's values when both profile bounds are -1. For example, a profile of 18 to 26 replaces
     * the temperature range, while -1 and -1 leaves it alone.
     */
    private void updateSensorMinMaxThresholds(GrowingProfilesData growingProfilesData){
        SensorEdit sensorEdit = new SensorEdit(mOriginalSensor);

        if(growingProfilesData.getMinimumTemperature() != -1 ||
                growingProfilesData.getMaximumTemperature() != -1){
            mNewTempThreshold.setMin(growingProfilesData.getMinimumTemperature());
            mNewTempThreshold.setMax(growingProfilesData.getMaximumTemperature());
        }

        if(growingProfilesData.getMinimumHumidity() != -1 ||
                growingProfilesData.getMaximumHumidity() != -1){
            mNewHumThreshold.setMin(growingProfilesData.getMinimumHumidity());
            mNewHumThreshold.setMax(growingProfilesData.getMaximumHumidity());
        }

        sensorEdit.setTemperatureThreshold(mNewTempThreshold);
        sensorEdit.setHumidityThreshold(mNewHumThreshold);
        sensorEdit.setShowThi(mShowThi);
        sensorEdit.setThiThreshold(mNewThiThreshold);
        mAppSettings.setTemperatureUnit(mNewUnit);
        sensorEdit.setMoistureThreshold(mNewMoistThreshold);
        sensorEdit.setNutrientThreshold(mNewNutriThreshold);
        sensorEdit.setIcon(mIconPath);
        sensorEdit.setShowHorticulture(mNewEnableHorticulture);
        sensorEdit.setPlantId(mNewPlantId);
        sensorEdit.setStartDate(mNewInitialSeedingDate);
        // The stage order is reset to 1, so the sensor is stored at stage 1.
        sensorEdit.setCurrentStageOrder(1);
        sensorEdit.setRoomId(mNewRoomId);
        sensorEdit.setLastUpdated(TktTimestamp.getCurrentUnixTimestamp());

        mSensorRepository.updateSensor(sensorEdit);
        // After the sensor is stored, the horticulture validator is asked to validate the sensors.
        mHorticultureValidator.validateSensors();
    }

    /**
     * Debug-only logging of stored versus edited values.
     */
    private void printDifferences() {
        Logger.d(TAG, mOriginalSensor.getName() + " / " + mNewName);
        Logger.d(TAG, mOriginalSensor.getPeriod() + " / " + mNewPeriod);
        Logger.d(TAG, mOriginalSensor.getRoomId() + " / " + mNewRoomId);
        Logger.d(TAG, mOriginalSensor.getTemperatureThreshold() + " / " + mNewTempThreshold);
        Logger.d(TAG, mOriginalSensor.getHumidityThreshold() + " / " + mNewHumThreshold);
        Logger.d(TAG, mAppSettings.getTemperatureUnit() + " / " + mNewUnit);
        Logger.d(TAG, mOriginalSensor.getMoistureThreshold() + " / " + mNewMoistThreshold);
        Logger.d(TAG, mOriginalSensor.getNutrientThreshold() + " / " + mNewNutriThreshold);
    }

    /**
     * Covers the settings that saveChanges persists. The unit is compared against app settings
     * because that is where it is kept.
     */
    private boolean hasSensorDataChanged() {
        return !mOriginalSensor.getTemperatureThreshold().equals(mNewTempThreshold)
               || !mOriginalSensor.getHumidityThreshold().equals(mNewHumThreshold)
               || !mOriginalSensor.getMoistureThreshold().equals(mNewMoistThreshold)
               || !mOriginalSensor.getNutrientThreshold().equals(mNewNutriThreshold)
               || !mOriginalSensor.getIcon().equals(mIconPath)
                || !mAppSettings.getTemperatureUnit().equals(mNewUnit)
               || mOriginalSensor.getRoomId() != mNewRoomId;
    }

    /**
     * Compares the THI threshold and THI visibility. Changes here also steer showNextPage.
     */
    private boolean hasThiSettingsChanged(){
        return !mOriginalSensor.getThiThreshold().equals(mNewThiThreshold)
                || mOriginalSensor.isShowThi() != mShowThi;
    }

    /**
     * A different enable flag, plant id or seeding date counts as a change.
     */
    private boolean hasHorticultureSettingsChanged(){
        return mOriginalSensor.isShowHorticulture() != mNewEnableHorticulture
                || mOriginalSensor.getPlantId() != mNewPlantId
                || mOriginalSensor.getStartDate() != mNewInitialSeedingDate;
    }

    /**
     * Uses equals, so a blank new name still counts as a change, although inputParameter will not
     * send it.
     */
    private boolean hasDevicePropertyChanged(){
        return !mOriginalSensor.getName().equals(mNewName)
               || mOriginalSensor.getPeriod() != mNewPeriod;
    }

    @Override
    public void setTemperatureNotification(boolean isNotifying) {
        // The notification setters only toggle the working thresholds. Nothing is persisted until
        // save.
        mNewTempThreshold.setEnabled(isNotifying);
    }

    @Override
    public void setHumidityNotification(boolean isNotifying) {
        mNewHumThreshold.setEnabled(isNotifying);
    }

    @Override
    public void setMoistureNotification(boolean isNotifying) {
        mNewMoistThreshold.setEnabled(isNotifying);
    }

    @Override
    public void setNutrientNotification(boolean isNotifying) {
        mNewNutriThreshold.setEnabled(isNotifying);
    }

    @Override
    public void setThiNotification(boolean isNotifying) {
        mNewThiThreshold.setEnabled(isNotifying);
    }

    @Override
    public void setNewTemperatureUnit(int unitIndex) {
        // Index 0 means Celsius and any other index means Fahrenheit.
        mNewUnit = (unitIndex == 0) ? Temperature.Unit.CELSIUS : Temperature.Unit.FAHRENHEIT;
    }

    @Override
    public void setNewTemperatureMinThreshold(int newMinVal) {
        // The threshold setters change the working thresholds in place. save() later detects the
        // difference by equality with the stored ones.
        mNewTempThreshold.setMin(newMinVal);
    }

    @Override
    public void setNewTemperatureMaxThreshold(int newMaxVal) {
        mNewTempThreshold.setMax(newMaxVal);
    }

    @Override
    public void setNewHumidityMinThreshold(int newMinVal) {
        mNewHumThreshold.setMin(newMinVal);
    }

    @Override
    public void setNewHumidityMaxThreshold(int newMaxVal) {
        mNewHumThreshold.setMax(newMaxVal);
    }

    @Override
    public void setNewMoistureMinThreshold(int newMinVal) {
        mNewMoistThreshold.setMin(newMinVal);
    }

    @Override
    public void setNewMoistureMaxThreshold(int newMaxVal) {
        mNewMoistThreshold.setMax(newMaxVal);
    }

    @Override
    public void setNewNutrientMinThreshold(int newMinVal) {
        mNewNutriThreshold.setMin(newMinVal);
    }

    @Override
    public void setNewNutrientMaxThreshold(int newMaxVal) {
        mNewNutriThreshold.setMax(newMaxVal);
    }

    @Override
    public void setShowSensorThi(boolean isShowThi) {
        mShowThi = isShowThi;
    }

    @Override
    public void discard() {
        // Asks for confirmation whenever any tracked group differs from the stored sensor.
        // Otherwise the screen closes directly.
        if(hasSensorDataChanged() || hasDevicePropertyChanged()
           || hasThiSettingsChanged() || hasHorticultureSettingsChanged()) {
            mView.showDiscardDialog();
        } else {
            mView.close();
        }
    }

    @Override
    public int getDefaultIconResId() {
        return mSensorType.getDefaultIconResId();
    }

    @Override
    public int[] getAllRoomTypes() {
        // The room label list depends on the device type's default room type.
        return RoomType.getRoomLabels(mSensorType.getDefaultRoomType());
    }

    @Override
    public List<PlantsData> getAllPlants() {
        // Returns the presenter's own list, so the caller sees the same objects used for plant
        // lookups.
        return mPlantsDataList;
    }
    @Override
    public void tryToOpenCamera() {
        // Asks for camera permission when it is missing. Otherwise the camera opens straight away.
        if(!mCameraPermission.isPermissionGranted()) {
            mCameraPermission.askForPermission();
        } else {
            mView.openCamera();
        }
    }

    @Override
    public void setImageUri(Uri imageUri) {
        // Stores the chosen image as a URI string. hasSensorDataChanged compares it with the
        // stored icon.
        mIconPath = imageUri.toString();
        mView.setImageUri(imageUri);
    }

    @Override
    public void setSelectedRoom(int roomId) {
        mNewRoomId = roomId;
        // Stores the new room id and shows its label.
        mView.setRoom(RoomType.getLabel(roomId, mSensorType.getDefaultRoomType()));
    }

    @Override
    public void decodeImageUri(AppCompatImageView imageView, Uri imageUri) {
        // The fallback icon depends on the currently selected room, or on the device type's
        // default icon.
        mIconUtil.decodeUri(imageView, imageUri, RoomType.getIcon(mNewRoomId, getDefaultIconResId()));
    }

    @Override
    public void setUpThiViewSettings(){
        //Get thi-enable sensor list for checking the maximum number of consumption
        mSensorRepository.getThiEnabledSensors(new SensorDataSource.LoadSensorsCallback() {
            @Override
            public void onSensorsLoaded(List<SensorData> sensors) {
                int currentConsumption = sensors.size();
                prepareThiSettings(currentConsumption);
            }

            @Override
            public void onDataNotAvailable() {
                prepareThiSettings(0);
            }
        });
    }

    /**
     * Can only disable the THI controls and hide the trial label. Nothing here re-enables them, so
     * an earlier disable stays in force.
     */
    private void prepareThiSettings(final int currentConsumption) {
        mInAppPurchaseRepository.getInAppPurchases(new InAppPurchaseDataSource.OnLoadInAppPurchaseCallback() {
            @Override
            public void onInAppPurchaseLoaded(Map<String, InAppPurchaseData> inAppPurchaseDataMap) {
                if(isThiNotPurchaseAndThiFreeTrialNotEnabled(inAppPurchaseDataMap) ||
                    isOverTheLimitOfAllowSensors(currentConsumption, inAppPurchaseDataMap)) {
                    mView.disableThiViewSettings();
                    mView.hideThiTrialLabel();
                }
            }
        });
    }

    /**
     * Owning either of the two keys checked first removes the limit. Otherwise the first owned key
     * in order sets the limit. For example, with thi.sub.03 owned and 4 THI-enabled sensors, 4 > 3
     * puts the screen over the limit. Each key must exist in the map, because get returns null for
     * a missing key and calling isThiPurchased on that null would throw.
     */
    private boolean isOverTheLimitOfAllowSensors(int currentConsumption, Map<String, InAppPurchaseData> inAppPurchaseDataMap){
        boolean isOverTheLimit = false;
        if(!inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.01").isThiPurchased()
           && !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.00").isThiPurchased()) {
            if (inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.05").isThiPurchased()) {
                if(currentConsumption > 8) {
                    isOverTheLimit = true;
                }
            } else if (inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.03").isThiPurchased()) {
                if(currentConsumption > 3) {
                    isOverTheLimit = true;
                }
            } else if (inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.01").isThiPurchased()) {
                if(currentConsumption > 1) {
                    isOverTheLimit = true;
                }
            } else if (inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi_free_trial.01").isThiPurchased()){
                if(currentConsumption > 1)
                    isOverTheLimit = true;
            }
        }
        return isOverTheLimit;
    }

    /**
     * True only when none of the six THI keys, free trial included, is owned.
     */
    private boolean isThiNotPurchaseAndThiFreeTrialNotEnabled(Map<String, InAppPurchaseData> inAppPurchaseDataMap) {
        return !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.01").isThiPurchased()
                && !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi_free_trial.01").isThiPurchased()
                && !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.01").isThiPurchased()
                && !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.03").isThiPurchased()
                && !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.05").isThiPurchased()
                && !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.00").isThiPurchased();
    }

    @Override
    public String getThiTrialPeriod() {
        // The remaining trial period comes from app settings, not from purchase data.
        return mAppSettings.getRemainingPeriod();
    }

    public void hasThiExpired(){
        mInAppPurchaseRepository.getInAppPurchases(new InAppPurchaseDataSource.OnLoadInAppPurchaseCallback() {
            @Override
            public void onInAppPurchaseLoaded(Map<String, InAppPurchaseData> inAppPurchaseDataMap) {
                // Lists the paid THI keys but not the free-trial key. A user who owns only the
                // trial is therefore treated as not purchased here and is governed by the
                // remaining trial time.
                boolean isThiModuleNotPurchased = !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.01").isThiPurchased()
                        && !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.01").isThiPurchased()
                        && !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.03").isThiPurchased()
                        && !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.05").isThiPurchased()
                        && !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.00").isThiPurchased();
                inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi_free_trial.01").isThiPurchased();
                // THI is disabled once no paid key is owned and the remaining trial time from
                // settings is zero or less.
                if(isThiModuleNotPurchased && mAppSettings.getLongRemaining() <= 0) {
                    mView.disableThiViewSettings();
                }
            }
        });
    }

    public void isThiTrialAndThiPurchased(){
        mInAppPurchaseRepository.getInAppPurchases(new InAppPurchaseDataSource.OnLoadInAppPurchaseCallback() {
            @Override
            public void onInAppPurchaseLoaded(Map<String, InAppPurchaseData> inAppPurchaseDataMap) {
                // Sorts the user into paid, trial-only or neither. Paid users never see the trial
                // label, trial-only users get it set up, and users with neither get no label call
                // from here.
                boolean isThiModuleNotPurchased = !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.01").isThiPurchased()
                        && !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.01").isThiPurchased()
                        && !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.03").isThiPurchased()
                        && !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.05").isThiPurchased()
                        && !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.00").isThiPurchased();
                boolean hasPurchaseFreeTrialThiModule = inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi_free_trial.01").isThiPurchased();
                if(isThiModuleNotPurchased) {
                    if(hasPurchaseFreeTrialThiModule) {
                        mView.setUpFreeTrialLabel();
                    }
                }else{
                    mView.hideThiTrialLabel();
                }
            }
        });


    }

    @Override
    public void prepareProfileSelection() {
        mView.showProfileSelectionDialog();
    }

    @Override
    public void setHorticultureMode(boolean isEnable) {
        // Updates only the working flag and the controls. Threshold locking still follows the
        // stored flag in populateHorticultureView.
        mNewEnableHorticulture = isEnable;
        if(mNewEnableHorticulture){
            mView.enableHorticulture();
        } else {
            mView.disableHorticulture();
        }
    }

    @Override
    public void prepareSeedingDate() {
        // Opens the calendar at the current time when no seeding date is set. Otherwise it opens
        // at the stored date, converted from seconds to milliseconds.
        DateTime mDateTime = new DateTime();
        if(mNewInitialSeedingDate == 0){
            mView.showSeedingDateCalendar(mDateTime);
        } else {
            DateTime dateTime = new DateTime(mNewInitialSeedingDate * 1000);
            mView.showSeedingDateCalendar(dateTime);
        }
    }

    @Override
    public void setSelectedPlant(int position, String value) {
        // Matches by display name, not by position, and takes the first plant with that name. The
        // id stays -1 when no name matches.
        int plantId = -1;
        for (PlantsData plantsData : mPlantsDataList) {
            if(plantsData.getName().equals(value)){
                plantId = plantsData.getId();
                break;
            }
        }
        mNewPlantId = plantId;
        mView.setPlant(value);
    }

    @Override
    public void setSeedingDateFormat(int year, int month, int dayOfMonth) {
        // Combines the picked day with the current hour and minute. It is stored as whole seconds,
        // dividing the milliseconds by 1000 and dropping the remainder, to match the unit used
        // elsewhere.
        DateTime dateTime = new DateTime(year, month, dayOfMonth, new DateTime().getHourOfDay(),
                new DateTime().getMinuteOfHour());
        mNewInitialSeedingDate = dateTime.getMillis() / 1000;
        String seedingDate = dateTime.toString(DateTimeFormat.shortDate());
        mView.showSeedingDate(seedingDate);
    }

    @Override
    public void changeSensorImage(Uri icon){
        // Shows the given image only when no custom icon path is stored, so a user-chosen image is
        // never replaced here.
        if (mIconPath.isEmpty()) {
            mView.setImageUri(icon);
        }
    }

    @Override
    public boolean isHorticultureModeOn(){
        return mNewEnableHorticulture;
    }

    @Override
    public void refreshSpinners(){
        // Sends all four working thresholds at once so the view can redraw its spinners from them.
        mView.refreshSpinner(mNewTempThreshold, mNewHumThreshold,mNewMoistThreshold,
                             mNewNutriThreshold);
    }

    @Override
    public void refreshThresholds(){
        // For the stored plant, the view shows the thresholds of the stage the sensor is currently
        // in. For a newly picked plant, it shows that plant's first stage.
        if(isOriginalPlant()){
            setPreviousSelectedThresholds();
        } else {
            setSelectedThresholds();
        }
    }

    private boolean isOriginalPlant(){
        // Compares against the stored plant id, so picking another plant and then going back
        // counts as original again.
        return mNewPlantId == mOriginalSensor.getPlantId();
    }

    private void setSelectedThresholds(){
        // Shows the first profile matching the new plant at stage order 1. Only the view changes;
        // the working thresholds stay as they are.
        for (GrowingProfilesData growingProfilesData : mGrowingProfileList) {
            if(isFirstStageGrowingProfile(growingProfilesData)){
                mView.setTemperatureThreshold(new Threshold(growingProfilesData.getMinimumTemperature(),
                        growingProfilesData.getMaximumTemperature()));
                mView.setHumidityThreshold(new Threshold(growingProfilesData.getMinimumHumidity(),
                        growingProfilesData.getMaximumHumidity()));
                break;
            }
        }
    }

    private boolean isFirstStageGrowingProfile(GrowingProfilesData growingProfilesData){
        return growingProfilesData.getPlantId() == mNewPlantId
                && growingProfilesData.getStageOrder() == 1;
    }

    private void setPreviousSelectedThresholds(){
        // Uses sensorGrowingProfile's current stage, which requires the profile to have been
        // built.
        for (GrowingProfilesData growingProfilesData : mGrowingProfileList) {
            if(isCurrentStageGrowingProfile(growingProfilesData)){
                mView.setTemperatureThreshold(new Threshold(growingProfilesData.getMinimumTemperature(),
                        growingProfilesData.getMaximumTemperature()));
                mView.setHumidityThreshold(new Threshold(growingProfilesData.getMinimumHumidity(),
                        growingProfilesData.getMaximumHumidity()));
                break;
            }
        }
    }

    private boolean isCurrentStageGrowingProfile(GrowingProfilesData growingProfilesData){
        // The stage order comes from sensorGrowingProfile, so calling this while no profile exists
        // throws a NullPointerException.
        return growingProfilesData.getPlantId() == mNewPlantId
                && growingProfilesData.getStageOrder() == sensorGrowingProfile.getCurrentStageOrder();
    }

    private void setDeviceType(int deviceTypeId){
        // Set from loadInfo's callback. Until then getDeviceType returns 0.
        sensorIdType = deviceTypeId;
    }

    @Override
    public int getDeviceType() {
        return sensorIdType;
    }
}
