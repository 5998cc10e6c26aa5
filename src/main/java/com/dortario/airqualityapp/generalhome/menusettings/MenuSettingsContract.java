/*
 * Defines the settings screen's MVP pair. The presenter reads and writes app settings, location
 * and the selected city, and pushes stored values and errors back through the View callbacks.
 */
package com.dortario.airqualityapp.generalhome.menusettings;

import com.dortario.airqualityapp.generalhome.BasePresenter;
import com.dortario.airqualityapp.generalhome.BaseView;
import com.dortario.airqualityapp.generalhome.data.city.City;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.util.HourFormat;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.OutsideWeather;

public interface MenuSettingsContract {

    /**
     * The int arguments of the temperature, hour and language setters are spinner positions, which
     * the fragment passes straight to setSelection.
     */
    interface View extends BaseView<Presenter> {

        void setAutoDownloadState(final boolean switchState);

        void setTemperatureUnit(final int unit);

        void setHourFormat(final int formatPosition);

        void setLanguageFormat(final int languageFormatPosition);

        void setOutsideWeatherDetails(final OutsideWeather outsideWeather);

        void toastErrorMessage(int errorMessageId);

        void setDefaultCitySelectionView(final OutsideWeather outsideWeather);

        void showAlwaysLocationDeniedDialog();
    }

    interface Presenter extends BasePresenter {

        boolean isAutoDownloadEnabled();

        void setAutoDownloadEnabled(final boolean enabled);

        void setTemperatureUnitAppSettings(final Temperature.Unit temperatureUnit);

        void setTimeFormatAppSettings(final HourFormat.Type type);

        void setAutoUpdateUserLocation();

        void updateAppSettings(final City city);

        /**
         * Spinner position of the stored language. The fragment uses it to put the language
         * spinner back when the user cancels a language change.
         */
        int getDefaultLanguageSettingsPosition();


    }
}
