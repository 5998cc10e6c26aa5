/*
 * Declares the view and presenter pair for the air-comfort settings screen and builds on the
 * shared info-settings contract. It adds temperature, humidity and THI thresholds, their
 * notification switches, the temperature unit and horticulture options such as plant profile and
 * seeding date. User choices reach the presenter as indexes, ints and booleans. The presenter
 * pushes state back through the View setters, and the View is tied to the concrete
 * InfoSettingsAirComfortPresenter.
 */
package com.dortario.airqualityapp.generalhome.infosettings.infosettingaircomfort;

import com.dortario.airqualityapp.generalhome.BasePresenter;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.horticulture.PlantsData;
import com.dortario.airqualityapp.generalhome.infosettings.infosettingsabstract.InfoSettingsContractAbstract;

import java.util.List;

import org.joda.time.DateTime;

public interface InfoSettingsAirComfortContract extends InfoSettingsContractAbstract{

    /**
     * Binding the generic parameter to InfoSettingsAirComfortPresenter gives implementing
     * fragments a typed mPresenter with the air-comfort operations.
     */
    interface View extends InfoSettingsContractAbstract.View<InfoSettingsAirComfortPresenter> {
        void showDefaultSeedingDate();

        void disableThiViewSettings();

        void hideThiTrialLabel();

        void disableThresholds();

        void enableThresholds();

        void setShowSensorThiSwitch(boolean isOn);

        void setThiNotificationSwitch(boolean isOn);

        void disableHorticulture();

        void enableHorticulture();

        void setPlant(String plant);

        void setUpFreeTrialLabel();

        void hideHorticultureSettings();

        void showHorticultureSettings();

        void setHorticultureModeSwitch(boolean isOn);

        void setTemperatureUnit(Temperature.Unit mSelectedTemperatureUnit);

        void setShowHorticultureSwitch(boolean show);

        void setHumidityThreshold(Threshold threshold);

        void setTemperatureThreshold(Threshold threshold);

        void setThiThreshold(Threshold threshold);

        /**
         * Receives both thresholds together so the choices can be rebuilt from one state.
         */
        void refreshSpinner(Threshold temperatureThreshold, Threshold humidityThreshold);

        void showSeedingDateCalendar(DateTime dateTime);

        void showSeedingDate(String selectedDate);

        void showProfileSelection(String selectedPlantProfile);

        void showProfileSelectionDialog();

        boolean showNewHortiChangesDialog();
    }

    interface Presenter extends BasePresenter {
        /**
         * Takes a list position, the same kind of value that getSelectedTemperatureUnitIndex
         * returns for preselecting the choice.
         */
        void setNewTemperatureUnit(int selected);

        int getSelectedTemperatureUnitIndex();

        /**
         * The four threshold setters take raw int values from the spinners, one call per bound and
         * per quantity.
         */
        void setNewTemperatureMinThreshold(int value);

        void setNewTemperatureMaxThreshold(int value);

        void setNewHumidityMinThreshold(int value);

        void setNewHumidityMaxThreshold(int value);

        /**
         * Receives both a position and the plant name, so callers supply both from the same
         * selection.
         */
        void setSelectedPlant(int i, String plantName);

        /**
         * Year, month and day are passed as separate ints rather than as a DateTime.
         */
        void setSeedingDateFormat(int year, int month, int day);

        boolean isHorticultureModeOn();

        void setShowSensorThi(boolean isOn);

        void setThiNotification(boolean isOn);

        void setTemperatureNotification(boolean isOn);

        void setHumidityNotification(boolean isOn);

        void setHorticultureMode(boolean isOn);

        int getSelectedPlant();

        List<PlantsData> getAllPlants();

        String getThiTrialPeriod();

        void prepareProfileSelection();

        void prepareSeedingDate();

        void setUpThiViewSettings();

        void showNextPage();

        void discard();

        void refreshThresholds();

        /**
         * Declared separately from save, so horticulture changes have their own save entry point.
         */
        void saveHortiChanges();

        void save();
    }
}
