/*
 * Backs a sensor settings screen for comfort thresholds, temperature unit, THI display and
 * horticulture mode, holding pending edits in fields until save. start loads the stored sensor
 * through a repository callback, copies its values into the mNew* fields and pushes them to the
 * view; the horticulture load then reads those copies, so it depends on that callback having
 * already run. The view's setters change only these fields, and save or discard compare them with
 * the original sensor to decide whether to persist, sync to the server, confirm or navigate.
 * In-app purchase lookups decide whether THI controls stay usable and how many THI sensors a plan
 * allows.
 */
package com.dortario.airqualityapp.generalhome.infosettings.infosettingaircomfort;

import android.net.Uri;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AppLifeCycle;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktPeriod;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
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
import com.dortario.airqualityapp.generalhome.horticulture.HorticultureManager;
import com.dortario.airqualityapp.generalhome.horticulture.HorticultureValidator;
import com.dortario.airqualityapp.generalhome.horticulture.SensorGrowingProfile;
import com.dortario.airqualityapp.generalhome.info.dialog.RoomType;
import com.dortario.airqualityapp.generalhome.infosettings.infosettingsabstract.InforSettingsAbstractPresenter;
import com.dortario.airqualityapp.generalhome.infosettings.model.SensorEdit;
import com.dortario.airqualityapp.generalhome.server.ServerConnection;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.util.iconutils.IconUtil;
import com.dortario.airqualityapp.generalhome.util.permission.CameraPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class InfoSettingsAirComfortPresenter extends InforSettingsAbstractPresenter<InfoSettingsAirComfortContract.View> implements InfoSettingsAirComfortContract.Presenter {
    /**
     * Log tag used by printDifferences to pair each original value with its pending value.
     */
    private final String TAG = "InfoSettingsAirComfort";

    /**
     * Pending temperature unit, read from app settings on load and written back to app settings on
     * save.
     */
    private Temperature.Unit mNewUnit;
    /**
     * Pending thresholds; loadInfo creates them from the sensor's stored thresholds, so the
     * notification and min/max setters fail with a null reference if called before the sensor
     * callback has run.
     */
    private Threshold mNewTempThreshold;
    private Threshold mNewHumThreshold;
    private Threshold mNewThiThreshold;
    private List<PlantsData> mPlantsDataList = new ArrayList<>();
    private List<GrowingProfilesData> mGrowingProfileList = new ArrayList<>();
    /**
     * Set only when the sensor callback succeeds, so if the sensor is not available the next start
     * tries loading again.
     */
    private boolean mLoaded = false;
    /**
     * Pending plant id; 0 means no plant, and setSelectedPlant stores -1 when the chosen name
     * matches no plant.
     */
    private int mNewPlantId;
    /**
     * Pending seeding date in Unix seconds, not milliseconds; 0 means no date has been chosen.
     */
    private long mNewInitialSeedingDate;
    private boolean mNewEnableHorticulture;
    private boolean mShowThi;

    private IconUtil mIconUtil;
    /**
     * Growing profile for the pending plant; it stays null when the sensor had plant id 0 at load,
     * and is rebuilt in saveHortiChanges.
     */
    private SensorGrowingProfile sensorGrowingProfile;
    private InfoSettingsAirComfortContract.View mView;
    /**
     * Hold a threshold derived from the growing profile only while it is handed to the view, then
     * are cleared again.
     */
    private Threshold temporaryHumThreshold;
    private Threshold temporaryTempThreshold;
    /**
     * Starts true and is set to false by prepareThiSettings when the plan does not allow THI; once
     * false, hasThiSettingsChanged always reports no change.
     */
    private boolean isThiSettingsEnabled = true;
    private final ServerConnection mServerConnection;


    /**
     * Hands every dependency to the base presenter, then reassigns the shared fields with null
     * checks, so any null argument fails here, and registers this presenter with the view.
     */
    public InfoSettingsAirComfortPresenter(InfoSettingsAirComfortContract.View view, SensorData originalSensor, ServiceInvoker serviceInvoker, CameraPermission cameraPermission, SensorRepository sensorRepository, IconUtil iconUtil, AppSettings appSettings, InAppPurchaseRepository inAppPurchaseRepository, HorticultureManager horticultureManager, HorticultureValidator horticultureValidator, final AppLifeCycle mAppLifeCycle, final ServerConnection serverConnection) {
        super(view, originalSensor, serviceInvoker, cameraPermission, sensorRepository, iconUtil, appSettings, inAppPurchaseRepository, horticultureManager, horticultureValidator, mAppLifeCycle);

        mServerConnection = Preconditions.checkNotNull(serverConnection);
        mOriginalSensor = Preconditions.checkNotNull(originalSensor);
        mInvoker = Preconditions.checkNotNull(serviceInvoker);
        mCameraPermission = Preconditions.checkNotNull(cameraPermission);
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
    public void setNewTemperatureUnit(final int temperatureUnitSelected) {
        // Spinner index 0 maps to Celsius and any other index to Fahrenheit;
        // getSelectedTemperatureUnitIndex does the reverse mapping.
        mNewUnit = temperatureUnitSelected == 0 ? Temperature.Unit.CELSIUS : Temperature.Unit.FAHRENHEIT;
    }

    @Override
    public int getSelectedPlant() {
        // Returns the position of the pending plant in mPlantsDataList, or -1 when it is absent,
        // for example when the plant id is 0.
        for (int index = 0; index < mPlantsDataList.size(); index++) {
            if (mPlantsDataList.get(index).getId() == mNewPlantId) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public int getSelectedTemperatureUnitIndex() {
        return mNewUnit == Temperature.Unit.CELSIUS ? 0 : 1;
    }

    @Override
    public void setTemperatureNotification(final boolean isOn) {
        mNewTempThreshold.setEnabled(isOn);
    }

    @Override
    public void setHumidityNotification(final boolean isOn) {
        mNewHumThreshold.setEnabled(isOn);
    }

    @Override
    public void setThiNotification(boolean isOn) {
        mNewThiThreshold.setEnabled(isOn);
    }

    @Override
    public void setNewTemperatureMinThreshold(final int newMin) {
        mNewTempThreshold.setMin(newMin);
    }

    @Override
    public void setNewTemperatureMaxThreshold(final int newMax) {
        mNewTempThreshold.setMax(newMax);
    }

    @Override
    public void setNewHumidityMinThreshold(final int newMin) {
        mNewHumThreshold.setMin(newMin);
    }

    @Override
    public void setNewHumidityMaxThreshold(int newMax) {
        mNewHumThreshold.setMax(newMax);
    }

    @Override
    public void setShowSensorThi(boolean isOn) {
        mShowThi = isOn;
    }

    @Override
    public List<PlantsData> getAllPlants() {
        return mPlantsDataList;
    }


    @Override
    public void setUpThiViewSettings() {
        // Counts sensors that already have THI enabled; when that count cannot be loaded it uses
        // 0, so only the purchase checks can then disable THI.
        mSensorRepository.getThiEnabledSensors(new SensorDataSource.LoadSensorsCallback() {

            @Override
            public void onSensorsLoaded(List<SensorData> sensors) {
                int consumption = sensors.size();
                prepareThiSettings(consumption);
            }

            @Override
            public void onDataNotAvailable() {
                prepareThiSettings(0);
            }
        });
    }

    private boolean isThiNotPurchaseAndThiFreeTrialNotEnabled(Map<String, InAppPurchaseData> inAppPurchaseDataMap) {
        // True only when none of the six THI products, the free trial included, reports a
        // purchase.
        return !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.01").isThiPurchased() &&
                !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi_free_trial.01").isThiPurchased() &&
                !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.01").isThiPurchased() &&
                !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.03").isThiPurchased() &&
                !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.05").isThiPurchased() &&
                !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.00").isThiPurchased();
    }

    @Override
    public void prepareProfileSelection() {
        mView.showProfileSelectionDialog();
    }

    @Override
    public void prepareSeedingDate() {
        // Opens the calendar at the stored seeding date if there is one, otherwise at the current
        // time.
        DateTime now = new DateTime();
        if (mNewInitialSeedingDate != 0) {
            // The stored date is in seconds, so it is multiplied by 1000 for Joda; 1,700,000,000
            // becomes 1,700,000,000,000 ms.
            DateTime dateTime = new DateTime(mNewInitialSeedingDate * 1000);
            mView.showSeedingDateCalendar(dateTime);
        } else {
            mView.showSeedingDateCalendar(now);
        }
    }

    @Override
    public void refreshThresholds() {

        // Keeping the sensor's own plant shows the thresholds of its current growth stage; a
        // different plant starts at stage 1. Only the view changes; the pending thresholds are
        // left as they are.
        if (isOriginalPlant()) {
            setPreviousSelectedThresholds();
        } else {
            setSelectedThresholds();
        }

    }

    private void setSelectedThresholds() {
        // Uses the first profile of the pending plant whose stage order is 1; if none matches, the
        // view keeps its current thresholds.
        for (GrowingProfilesData growingProfilesData : mGrowingProfileList) {
            if (isFirstStageGrowingProfile(growingProfilesData)) {
                mView.setTemperatureThreshold(new Threshold(growingProfilesData.getMinimumTemperature(), growingProfilesData.getMaximumTemperature()));
                mView.setHumidityThreshold(new Threshold(growingProfilesData.getMinimumHumidity(), growingProfilesData.getMaximumHumidity()));
                break;
            }
        }

    }

    private boolean isFirstStageGrowingProfile(GrowingProfilesData growingProfilesData) {
        return growingProfilesData.getPlantId() == mNewPlantId &&
                growingProfilesData.getStageOrder() == 1;
    }

    private void setPreviousSelectedThresholds() {
        for (GrowingProfilesData growingProfilesData : mGrowingProfileList) {
            if (isCurrentStageGrowingProfile(growingProfilesData)) {
                mView.setTemperatureThreshold(new Threshold(growingProfilesData.getMinimumTemperature(), growingProfilesData.getMaximumTemperature()));
                mView.setHumidityThreshold(new Threshold(growingProfilesData.getMinimumHumidity(), growingProfilesData.getMaximumHumidity()));
                break;
            }
        }
    }

    private boolean isCurrentStageGrowingProfile(GrowingProfilesData growingProfilesData) {
        // Needs sensorGrowingProfile, which is null when the sensor had no plant at load.
        return growingProfilesData.getPlantId() == mNewPlantId &&
                growingProfilesData.getStageOrder() == sensorGrowingProfile.getCurrentStageOrder();
    }

    private boolean isOriginalPlant() {
        return mNewPlantId == mOriginalSensor.getPlantId();
    }

    @Override
    public void setSeedingDateFormat(int year, int month, int day) {
        // Keeps the current hour and minute on the chosen day; Joda months run from 1 to 12, so
        // the month must arrive in that range or construction throws.
        DateTime d = new DateTime(year, month, day, new DateTime().getHourOfDay(), new DateTime().getMinuteOfHour());
        // Integer division drops the milliseconds, keeping the field in seconds like the stored
        // start date.
        mNewInitialSeedingDate = d.getMillis() / 1000;
        mView.showSeedingDate(d.toString(DateTimeFormat.shortDate()));
    }

    @Override
    public void setHorticultureMode(final boolean isOn) {
        // Only the pending flag changes here; the sensor is written on save.
        mNewEnableHorticulture = isOn;
        if (isOn) {
            mView.enableHorticulture();
        } else {
            mView.disableHorticulture();
        }
    }

    @Override
    public void setSelectedPlant(int which, String name) {
        int selectedPlantId = -1;
        // The plant is found by matching its name, not by the index argument; the first equal name
        // wins, and with no match the pending id becomes -1.
        for (PlantsData plantsData : mPlantsDataList) {
            if (plantsData.getName().equals(name)) {
                selectedPlantId = plantsData.getId();
                break;
            }
        }
        mNewPlantId = selectedPlantId;
        mView.setPlant(name);
    }


    @Override
    public boolean isHorticultureModeOn() {
        return mNewEnableHorticulture;
    }

    @Override
    public void saveHortiChanges() {
        // Rebuilds the profile for the pending plant and seeding date before saving; it throws
        // when the pending plant id is not in the plant list, such as -1.
        sensorGrowingProfile = reloadSensorGrowingProfile();
        saveHorticultureChanges();
    }

    private void saveHorticultureChanges() {
        // Looks for the profile of the pending plant at the rebuilt profile's current stage and
        // writes the full sensor from it; when no profile matches, nothing is written.
        if (isOriginalPlant()) {
            for (GrowingProfilesData growingProfilesData : mGrowingProfileList) {
                if (isCurrentStageGrowingProfile(growingProfilesData)) {
                    updateSensorMinMaxThresholds(growingProfilesData);
                    break;
                }
            }
        } else {
            for (GrowingProfilesData growingProfilesData : mGrowingProfileList) {
                if (isCurrentStageGrowingProfile(growingProfilesData)) {
                    updateSensorMinMaxThresholds(growingProfilesData);
                    break;
                }
            }
        }
    }

    @Override
    public String getThiTrialPeriod() {
        // Returns the remaining trial period text held by app settings.
        return mAppSettings.getRemainingPeriod();
    }


    @Override
    public void save() {
        printDifferences();
        // Becomes true only when the horticulture dialog reports it is open, which stops the
        // navigation at the end.
        boolean isHortiChangesPopUpOpen = false;

        if (hasSensorDataChanged() || hasThiSettingsChanged() || hasHorticultureSettingsChanged()) {
            // With horticulture on and its settings changed, nothing is persisted in this branch;
            // the dialog's result only decides whether the page change is skipped.
            if (mNewEnableHorticulture && hasHorticultureSettingsChanged()) {
                isHortiChangesPopUpOpen = mView.showNewHortiChangesDialog();
            } else {
                saveChanges();
            }
        }

        // Device properties are written independently of the stored sensor data, even when nothing
        // else changed.
        if (hasDevicePropertyChanged()) {
            invokeWritePropertyService();
        }

        if (!isHortiChangesPopUpOpen) {
            showNextPage();
        }
    }

    private void printDifferences() {
        Logger.d(TAG, mOriginalSensor.getName() + " / " + mNewName);
        Logger.d(TAG, mOriginalSensor.getPeriod() + " / " + mNewPeriod);
        Logger.d(TAG, mOriginalSensor.getRoomId() + " / " + mNewRoomId);
        Logger.d(TAG, mOriginalSensor.getTemperatureThreshold() + " / " + mNewTempThreshold);
        Logger.d(TAG, mOriginalSensor.getHumidityThreshold() + " / " + mNewHumThreshold);
        Logger.d(TAG, mAppSettings.getTemperatureUnit() + " / " + mNewUnit);
    }

    @Override
    public void discard() {
        // Closes straight away only when none of the four change checks finds a difference;
        // otherwise the user confirms the discard.
        if (!hasSensorDataChanged() && !hasDevicePropertyChanged() && !hasThiSettingsChanged() && !hasHorticultureSettingsChanged()) {
            mView.close();
        } else {
            mView.showDiscardDialog();
        }
    }

    private void saveChanges() {
        // Starts from the original sensor and overlays the pending thresholds, room, icon, flags
        // and email setting; the temperature unit goes to app settings rather than the sensor.
        final SensorEdit sensorEdit = new SensorEdit(mOriginalSensor);
        sensorEdit.setTemperatureThreshold(mNewTempThreshold);
        sensorEdit.setHumidityThreshold(mNewHumThreshold);
        sensorEdit.setThiThreshold(mNewThiThreshold);
        mAppSettings.setTemperatureUnit(mNewUnit);
        sensorEdit.setRoomId(mNewRoomId);
        sensorEdit.setIcon(mIconPath);
        sensorEdit.setShowThi(mShowThi);
        sensorEdit.setShowHorticulture(mNewEnableHorticulture);
        sensorEdit.setLastUpdated(TktTimestamp.getCurrentUnixTimestamp());
        sensorEdit.setUserNotifEmail(mEmailNotificationEnabled);


        // The server sync runs on its own thread while the local repository update runs on the
        // calling thread, so the two happen with no set order between them.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mServerConnection.initSync(sensorEdit);
            }
        });
        thread.start();

        mSensorRepository.updateSensor(sensorEdit);
    }


    @Override
    public void showNextPage() {
        // A THI change sends the user to the home page, anything else back to the info page; after
        // THI is disabled by prepareThiSettings this always picks the info page.
        if (hasThiSettingsChanged()) {
            mView.showHomePage();
        } else {
            mView.showInfoPage();
        }
    }

    @Override
    public void start() {
        // The first start loads from storage; later starts only redraw from the pending fields, so
        // edits made before the screen was stopped survive.
        if (!mLoaded) {
            loadInfo();
            loadHorticultureInfo();
            showHorticultureSettings();
        } else {
            populateView();
        }
    }

    private void loadInfo() {
        mSensorRepository.getSensor(mOriginalSensor.getAddress(), new SensorDataSource.GetSensorCallback() {
            @Override
            public void onSensorLoaded(SensorData sensor) {
                // Marked loaded only here; if the sensor is not available, the fields stay unset
                // and nothing is drawn.
                mLoaded = true;

                mOriginalSensor = sensor;
                mSensorType = mOriginalSensor.getDeviceType();
                mNewPeriod = mOriginalSensor.getPeriod();
                mNewRoomId = mOriginalSensor.getRoomId();
                mNewName = mOriginalSensor.getName();
                mIconPath = mOriginalSensor.getIcon();
                mShowThi = mOriginalSensor.isShowThi();
                // The email flag is taken from the sensor only for a logged-in user; otherwise it
                // keeps the value it already had.
                if (mAppSettings.isUserLoggedIn()) {
                    mEmailNotificationEnabled = mOriginalSensor.getUserNotifEmail();
                }

                // Each pending threshold is built from the stored one, so setters act on the new
                // objects while the change checks compare against the sensor's own thresholds.
                mNewTempThreshold = new Threshold(mOriginalSensor.getTemperatureThreshold());
                mNewHumThreshold = new Threshold(mOriginalSensor.getHumidityThreshold());
                mNewThiThreshold = new Threshold(mOriginalSensor.getThiThreshold());

                // The unit lives in app settings, not on the sensor, so it is read from there.
                mNewUnit = mAppSettings.getTemperatureUnit();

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
        mView.setTemperatureUnit(mNewUnit);
        mView.setTemperatureThreshold(mNewTempThreshold);
        mView.setHumidityThreshold(mNewHumThreshold);
        mView.setThiThreshold(mNewThiThreshold);
        mView.setShowSensorThiSwitch(mShowThi);
        // The THI notification switch follows the show-THI flag, not the THI threshold's own
        // state.
        mView.setThiNotificationSwitch(mShowThi);
        // These three calls each query purchases or sensors and update the view from their
        // callbacks, with no order assumed between them.
        isThiTrialAndThiPurchased();
        setUpThiViewSettings();
        hasThiExpired();
        // The stored icon path is parsed as a URI for the image view.
        mView.setImageUri(Uri.parse(mIconPath));
        if (mAppSettings.isUserLoggedIn()) {
            mView.setEmailNotifSwitch(mEmailNotificationEnabled);
        }
    }

    private void loadHorticultureInfo() {
        // Pending horticulture fields start from the stored sensor; this reads mOriginalSensor,
        // which the sensor callback replaces with the loaded copy.
        mNewEnableHorticulture = mOriginalSensor.isShowHorticulture();
        mNewPlantId = mOriginalSensor.getPlantId();
        mNewInitialSeedingDate = mOriginalSensor.getStartDate();

        mPlantsDataList = mHorticultureManager.getPlants();
        mGrowingProfileList = mHorticultureManager.getGrowingProfiles();


        // Plant id 0 means no plant, so no growing profile is built and the threshold fallbacks
        // below are skipped.
        if (mNewPlantId != 0) {
            sensorGrowingProfile = reloadSensorGrowingProfile();
        }

        // A min or max of -1 is replaced, for display only, by a valid threshold from the growing
        // profile; the pending threshold itself keeps the -1.
        if (sensorGrowingProfile != null && (mNewTempThreshold.getMin() == -1 || mNewTempThreshold.getMax() == -1)) {
            temporaryTempThreshold = sensorGrowingProfile.getValidTemperature(mNewTempThreshold);
            mView.setTemperatureThreshold(temporaryTempThreshold);
            temporaryTempThreshold = null;
        }

        if (sensorGrowingProfile != null && (mNewHumThreshold.getMin() == -1 || mNewHumThreshold.getMax() == -1)) {
            temporaryHumThreshold = sensorGrowingProfile.getValidHumidity(mNewHumThreshold);
            mView.setHumidityThreshold(temporaryHumThreshold);
            temporaryHumThreshold = null;
        }

        populateHorticultureView();
    }

    private void populateHorticultureView() {
        // Uses the stored horticulture flag, not the pending one, to lock or unlock the manual
        // threshold controls.
        if (mOriginalSensor.isShowHorticulture()) {
            mView.disableThresholds();
        } else {
            mView.enableThresholds();
        }
    }


    private void showHorticultureSettings() {
        // Switches the horticulture section on or off before showing it and setting the switch,
        // plant name and seeding date.
        if (mNewEnableHorticulture) {
            mView.enableHorticulture();
        } else {
            mView.disableHorticulture();
        }
        mView.showHorticultureSettings();
        mView.setHorticultureModeSwitch(mNewEnableHorticulture);
        showProfileSelection(mNewPlantId);
        showSeedingDate(mNewInitialSeedingDate);
    }

    private void showProfileSelection(int plantId) {
        // Stays empty when no plant has the given id, such as id 0, so the view shows a blank
        // profile name.
        String profileName = "";
        for (PlantsData plantsData : mPlantsDataList) {
            if (plantsData.getId() == plantId) {
                profileName = plantsData.getName();
                break;
            }
        }
        mView.showProfileSelection(profileName);
    }

    private void showSeedingDate(long timestamp) {
        // A timestamp of 0 means no seeding date and shows the view's default; otherwise the
        // seconds are turned into milliseconds and shown in the short date format.
        if (timestamp != 0) {
            DateTime dateTime = new DateTime(timestamp * 1000);
            mView.showSeedingDate(dateTime.toString(DateTimeFormat.shortDate()));
        } else {
            mView.showDefaultSeedingDate();
        }
    }

    @Override
    public void stop() {
        // Does Nothing
    }


    public void isThiTrialAndThiPurchased() {
        mInAppPurchaseRepository.getInAppPurchases(new InAppPurchaseDataSource.OnLoadInAppPurchaseCallback() {
            @Override
            public void onInAppPurchaseLoaded(Map<String, InAppPurchaseData> inAppPurchaseDataMap) {

                // The ternary turns the chain into true when at least one of the five paid THI
                // products is purchased; the free trial is checked separately below.
                boolean isThiPurchased = !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.01").isThiPurchased() &&
                        !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.01").isThiPurchased() &&
                        !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.03").isThiPurchased() &&
                        !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.05").isThiPurchased() &&
                        !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.00").isThiPurchased() ? false : true;
                boolean isThiTrialEnable = inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi_free_trial.01").isThiPurchased();

                // A purchase hides the trial label; only without a purchase does an active trial
                // set up the label, and with neither the view is left unchanged.
                if (isThiPurchased) {
                    mView.hideThiTrialLabel();
                } else if (isThiTrialEnable) {
                    mView.setUpFreeTrialLabel();
                }
            }
        });
    }

    public void hasThiExpired() {
        mInAppPurchaseRepository.getInAppPurchases(new InAppPurchaseDataSource.OnLoadInAppPurchaseCallback() {
            @Override
            public void onInAppPurchaseLoaded(Map<String, InAppPurchaseData> inAppPurchaseDataMap) {

                // Same rule as above: true when any of the five paid THI products is purchased.
                boolean isThiPurchased = !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.01").isThiPurchased() &&
                        !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.01").isThiPurchased() &&
                        !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.03").isThiPurchased() &&
                        !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.05").isThiPurchased() &&
                        !inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.00").isThiPurchased() ? false : true;
                boolean isThiTrialEnable = inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi_free_trial.01").isThiPurchased();

                // Without a paid product, THI controls are disabled once the remaining time in app
                // settings reaches 0 or below, whether or not a trial was ever started.
                if (!isThiPurchased && mAppSettings.getLongRemaining() <= 0) {
                    mView.disableThiViewSettings();
                }

            }
        });
    }

    private SensorGrowingProfile reloadSensorGrowingProfile() {
        // Collects every growing profile of the pending plant and wraps them with the plant and
        // the pending seeding date.
        List<GrowingProfilesData> sensorGrowingProfiles = getSensorGrowingProfile(mNewPlantId);
        return loadSensorGrowingProfile(sensorGrowingProfiles);
    }

    private List<GrowingProfilesData> getSensorGrowingProfile(int mNewPlantId) {
        // Keeps all stages of the given plant in list order; an unknown plant id gives an empty
        // list.
        List<GrowingProfilesData> sensorGrowingProfiles = new ArrayList<>();
        for (GrowingProfilesData growingProfilesData : mGrowingProfileList) {
            if (growingProfilesData.getPlantId() == mNewPlantId) {
                sensorGrowingProfiles.add(growingProfilesData);
            }
        }
        return sensorGrowingProfiles;
    }

    private SensorGrowingProfile loadSensorGrowingProfile(List<GrowingProfilesData> sensorGrowingProfiles) {
        // The copy carries the pending seeding date, so the profile's stage reflects the date
        // being edited rather than the stored one.
        SensorEdit sensorEdit = new SensorEdit(mOriginalSensor);
        sensorEdit.setStartDate(mNewInitialSeedingDate);
        for (int index = 0; index < mPlantsDataList.size(); index++) {
            PlantsData plantsData = mPlantsDataList.get(index);
            if (plantsData.getId() == mNewPlantId) {
                return new SensorGrowingProfile(plantsData, sensorEdit, sensorGrowingProfiles);
            }
        }
        // Reached when the pending plant id matches no plant, for example -1 from an unknown name.
        throw new RuntimeException("NoPlantException");
    }

    private void updateSensorMinMaxThresholds(GrowingProfilesData growingProfilesData) {
        SensorEdit sensorEdit = new SensorEdit(mOriginalSensor);
        // A profile bound of -1 means unset; the pair is copied when either bound is set, so a
        // profile with -1/30 gives min -1 and max 30, and a -1/-1 pair keeps the current
        // threshold.
        if (growingProfilesData.getMinimumTemperature() != -1 || growingProfilesData.getMaximumTemperature() != -1) {
            mNewTempThreshold.setMin(growingProfilesData.getMinimumTemperature());
            mNewTempThreshold.setMax(growingProfilesData.getMaximumTemperature());
        }
        if (growingProfilesData.getMinimumHumidity() != -1 || growingProfilesData.getMaximumHumidity() != -1) {
            mNewHumThreshold.setMin(growingProfilesData.getMinimumHumidity());
            mNewHumThreshold.setMax(growingProfilesData.getMaximumHumidity());
        }
        sensorEdit.setTemperatureThreshold(mNewTempThreshold);
        sensorEdit.setHumidityThreshold(mNewHumThreshold);
        sensorEdit.setShowThi(mShowThi);
        sensorEdit.setThiThreshold(mNewThiThreshold);
        mAppSettings.setTemperatureUnit(mNewUnit);
        sensorEdit.setIcon(mIconPath);
        sensorEdit.setUserNotifEmail(mEmailNotificationEnabled);
        sensorEdit.setShowHorticulture(mNewEnableHorticulture);
        // Stores the pending plant and seeding date and resets the growth stage to 1.
        sensorEdit.setPlantId(mNewPlantId);
        sensorEdit.setStartDate(mNewInitialSeedingDate);
        sensorEdit.setCurrentStageOrder(1);
        sensorEdit.setRoomId(mNewRoomId);
        sensorEdit.setLastUpdated(TktTimestamp.getCurrentUnixTimestamp());

        mSensorRepository.updateSensor(sensorEdit);
        // Runs the horticulture validation over the sensors once this write is done.
        mHorticultureValidator.validateSensors();
    }

    private boolean hasSensorDataChanged() {
        // True when any threshold, the icon, the app temperature unit, the room or the email flag
        // differs; name, period and horticulture are checked elsewhere.
        return !mOriginalSensor.getTemperatureThreshold().equals(mNewTempThreshold) ||
                !mOriginalSensor.getHumidityThreshold().equals(mNewHumThreshold) ||
                !mOriginalSensor.getIcon().equals(mIconPath) ||
                !mAppSettings.getTemperatureUnit().equals(mNewUnit) ||
                mOriginalSensor.getRoomId() != mNewRoomId ||
                mOriginalSensor.getUserNotifEmail() != mEmailNotificationEnabled;
    }


    private boolean hasThiSettingsChanged() {
        // Thresholds are compared by their string form; while THI is disabled, this always returns
        // false.
        return (isThiSettingsEnabled && (!mOriginalSensor.getThiThreshold().toString().equals(mNewThiThreshold.toString()) ||
                mOriginalSensor.isShowThi() != mShowThi));
    }

    private boolean hasHorticultureSettingsChanged() {
        // Any difference in the horticulture flag, plant id or seeding date counts as a change.
        return mOriginalSensor.isShowHorticulture() != mNewEnableHorticulture ||
                mOriginalSensor.getPlantId() != mNewPlantId ||
                mOriginalSensor.getStartDate() != mNewInitialSeedingDate;
    }

    public void refreshSpinners() {
        mView.refreshSpinner(mNewTempThreshold, mNewHumThreshold);
    }

    private void prepareThiSettings(final int currentConsumption) {
        mInAppPurchaseRepository.getInAppPurchases(new InAppPurchaseDataSource.OnLoadInAppPurchaseCallback() {
            @Override
            public void onInAppPurchaseLoaded(Map<String, InAppPurchaseData> inAppPurchaseDataMap) {

                // Disables THI and hides the trial label when no THI product or trial is active,
                // or when the plan's sensor count is used up; otherwise the view is left as it is.
                if (isThiNotPurchaseAndThiFreeTrialNotEnabled(inAppPurchaseDataMap) ||
                        isOverTheLimitOfAllowSensors(currentConsumption, inAppPurchaseDataMap)) {
                    isThiSettingsEnabled = false;
                    mView.disableThiViewSettings();
                    mView.hideThiTrialLabel();
                }

            }

        });
    }

    // Checks whether the number of THI-enabled sensors has reached the limit of the purchased plan
    private boolean isOverTheLimitOfAllowSensors(int currentConsumption, Map<String, InAppPurchaseData> inAppPurchaseDataMap) {
        // A sensor that already shows THI does not take a new place, so it is never over the
        // limit.
        if (mShowThi) return false;
        // These two products have no sensor limit; the others are checked from the largest
        // allowance down, so the largest purchased plan decides.
        if (inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.01").isThiPurchased() ||
                inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.00").isThiPurchased())
            return false;
        else if (inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.05").isThiPurchased()) {
            // With this plan, 8 THI sensors already counted means the limit is reached; 7 still
            // leaves room.
            return currentConsumption >= 8;
        } else if (inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.03").isThiPurchased()) {
            // With this plan, 3 counted sensors reach the limit, so a fourth sensor cannot turn
            // THI on.
            return currentConsumption >= 3;
        } else if (inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.01").isThiPurchased()) {
            return currentConsumption >= 1;
        } else if (inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi_free_trial.01").isThiPurchased()) {
            return currentConsumption >= 1;
        }
        return false;
    }
}
