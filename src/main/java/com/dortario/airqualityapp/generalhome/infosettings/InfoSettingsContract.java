/*
 * Declares the contract between the generic settings fragment and its presenter. View holds the
 * calls that draw state, switch pages, open dialogs or the camera, and enable or disable groups of
 * controls. Presenter receives the user's edits and answers queries about current selections.
 * InfoSettingsActivity pairs an InfoSettingsFragment, as View, with an InfoSettingsPresenter for
 * every device type other than SOIL_QUALITY and AIR_COMFORT_TI. It routes the back button to
 * Presenter.discard, so a signature change here must be matched in both of those classes.
 */
package com.dortario.airqualityapp.generalhome.infosettings;

import android.net.Uri;

import androidx.appcompat.widget.AppCompatImageView;

import com.dortario.airqualityapp.generalhome.BasePresenter;
import com.dortario.airqualityapp.generalhome.BaseView;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.horticulture.PlantsData;

import java.util.List;

import org.joda.time.DateTime;

public interface InfoSettingsContract {
    interface View extends BaseView<Presenter> {
        void close();

        void setName(String name);

        void setIcon(int iconRes);

        void showInfoPage();

        void showHomePage();

        void showDiscardDialog();

        void setTemperatureThreshold(Threshold temperatureThreshold);

        void setNutrientThreshold(Threshold nutrientThreshold);

        void setHumidityThreshold(Threshold humidityThreshold);

        void setMoistureThreshold(Threshold moistureThreshold);

        void setThiThreshold(Threshold thiThreshold);

        void setImageUri(Uri imageUri);

        void setRoom(int roomResId);

        void setPeriod(int periodResId);

        void setShowSensorThiSwitch(boolean showSensorThiSwitch);

        void setTemperatureUnit(Temperature.Unit temperatureUnit);

        void setShowHorticultureSwitch(boolean temperatureUnit);

        void setHorticultureModeSwitch(boolean on);

        void openCamera();

        void disableThiViewSettings();

        void disableThresholds();

        void setUpFreeTrialLabel();

        void hideThiTrialLabel();

        void setPlant(String plantName);

        void showSeedingDate(String seedingDate);

        void showHorticultureSettings();

        void hideHorticultureSettings();

        /**
         * All four parameters are Thresholds, so swapping two still compiles. Keep the order
         * temperature, humidity, moisture, nutrient.
         */
        void refreshSpinner(Threshold recommendedTemperatureThreshold,
                            Threshold recommendedHumidityThreshold,
                            Threshold recommendedMoistureThreshold,
                            Threshold recommendedNutrientThreshold);

        void showSeedingDateCalendar(DateTime currentDate);

        void showDefaultSeedingDate();

        void enableThresholds();

        void enableHorticulture();

        void disableHorticulture();

        void setThiNotificationSwitch(boolean isThiNotificationOn);

        void showProfileSelection(String plantName);

        void showProfileSelectionDialog();

        /**
         * This is the only View method that returns a value; every other one is void.
         */
        boolean showNewHortiChangesDialog();

        void showBluetoothDisabledMessage(int bluetoothModeEnableRequestRes);
    }

    /**
     * Selection setters and getters pair by name, such as setSelectedRoom with
     * getSelectedRoomIndex and setSelectedPeriod with getSelectedPeriodIndex, each taking or
     * giving an int position.
     */
    interface Presenter extends BasePresenter {
        void setNewName(String name);

        int getDefaultIconResId();

        int getDeviceType();

        void setNewTemperatureUnit(int position);

        String getName();

        void decodeImageUri(AppCompatImageView imageView, Uri uri);

        void setImageUri(Uri uri);

        int getSelectedRoomIndex();

        int getSelectedPeriodIndex();

        int getSelectedTemperatureUnitIndex();

        void setSelectedRoom(int position);

        void setSelectedPeriod(int position);

        /**
         * This is the back-button entry point from InfoSettingsActivity, which skips the default
         * back handling whenever a sensor is present. Whether the screen closes is therefore left
         * to the implementation.
         */
        void discard();

        void tryToOpenCamera();

        void setSeedingDateFormat(int year, int month, int dayOfMonth);

        void setUpThiViewSettings();

        void prepareSeedingDate();

        void prepareProfileSelection();

        void setSelectedPlant(int position, String plantKey);

        void changeSensorImage(Uri imageUri);

        List<PlantsData> getAllPlants();

        int[] getAllRoomTypes();

        int getSelectedPlant();

        void setShowSensorThi(boolean isChecked);

        void setHorticultureMode(boolean isChecked);

        boolean isHorticultureModeOn();

        void saveHortiChanges();

        void showNextPage();

        void setTemperatureNotification(boolean hasShownTemperatureWarning);

        void setHumidityNotification(boolean hasShownTemperatureWarning);

        void setNutrientNotification(boolean hasShownTemperatureWarning);

        void setMoistureNotification(boolean hasShownTemperatureWarning);

        void setThiNotification(boolean isNotify);

        void refreshThresholds();

        /**
         * The eight threshold setters come in min/max pairs for nutrient, temperature, humidity
         * and moisture. THI has a View setter, setThiThreshold, but no matching pair here.
         */
        void setNewNutrientMinThreshold(int progress);

        void setNewNutrientMaxThreshold(int progress);

        void setNewTemperatureMinThreshold(int progress);

        void setNewTemperatureMaxThreshold(int progress);

        void setNewHumidityMinThreshold(int progress);

        void setNewHumidityMaxThreshold(int progress);

        void setNewMoistureMinThreshold(int progress);

        void setNewMoistureMaxThreshold(int progress);

        void save();

        String getThiTrialPeriod();

        void refreshSpinners();
    }
}
