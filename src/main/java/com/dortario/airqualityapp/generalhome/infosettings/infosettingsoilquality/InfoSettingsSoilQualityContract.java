/*
 * Defines the soil-quality settings screen's view and presenter on top of the shared info-settings
 * contract. The view receives moisture and nutrient Threshold objects, spinner refreshes and
 * enable or disable switches. The presenter takes separate setters for each minimum and maximum,
 * two notification toggles, a spinner refresh and the save and discard actions.
 */
package com.dortario.airqualityapp.generalhome.infosettings.infosettingsoilquality;

import com.dortario.airqualityapp.generalhome.BasePresenter;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.infosettings.infosettingsabstract.InfoSettingsContractAbstract;

public interface InfoSettingsSoilQualityContract extends InfoSettingsContractAbstract {

    interface View extends InfoSettingsContractAbstract.View<InfoSettingsSoilQualityPresenter> {

        void setMoistureThreshold(Threshold moistureThreshold);

        void setNutrientThreshold(Threshold nutrientThreshold);

        void refreshSpinner(Threshold moistureThreshold, Threshold nutrientThreshold);

        void disableThresholds();

        void enableThresholds();

    }

    interface Presenter extends BasePresenter {

        void setNewMoistureMinThreshold(int newMoistureMin);

        void setNewMoistureMaxThreshold(int newMoistureMax);

        void setNewNutrientMinThreshold(int newNutrientMin);

        void setNewNutrientMaxThreshold(int newNutrientMax);

        void setMoistureNotification(boolean isEnabled);

        void setNutrientNotification(boolean isEnabled);

        /**
         * The fragment calls this after replacing spinner adapters in disableThresholds and
         * enableThresholds.
         */
        void refreshSpinners();

        void save();

        void discard();
    }
}
