/*
 * Presenter for the settings menu: it reads stored preferences from AppSettings, pushes them to
 * the view as toggle states and list positions, and writes the user's choices back. start
 * registers a weather-error listener and a settings-update listener, both of which call the view;
 * stop unregisters them and closes the weather manager's location connection, so the two calls
 * must be paired. Choosing a city rebuilds the stored outside weather around that city and forces
 * a new weather fetch. Turning auto download on or off starts or cancels the sync timer. The
 * stored weather's city name decides whether the view shows city details or the default city
 * picker.
 */
package com.dortario.airqualityapp.generalhome.menusettings;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.timer.AutoSyncIntervalTimer;
import com.dortario.airqualityapp.generalhome.data.city.City;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.util.HourFormat;
import com.dortario.airqualityapp.generalhome.util.locale.Language;
import com.dortario.airqualityapp.generalhome.util.permission.FineLocationPermission;
import com.dortario.airqualityapp.generalhome.weather.WeatherManager;
import com.dortario.airqualityapp.generalhome.weather.data.airqualityindex.Pollution;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.Coord;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.OutsideWeather;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.Sys;

public class MenuSettingsPresenter implements MenuSettingsContract.Presenter {

    private final String TAG = MenuSettingsPresenter.class.getSimpleName();

    private MenuSettingsContract.View mView;


    private final AppSettings mAppSettings;
    private final AutoSyncIntervalTimer mAutoSyncIntervalTimer;
    private final WeatherManager mWeatherManager;
    private final FineLocationPermission mFineLocationPermission;

    /**
     * Turns each weather manager failure into a toast message; it is registered only between start
     * and stop.
     */
    private WeatherManager.OnWeatherManagerListener weatherManagerListener = new WeatherManager.OnWeatherManagerListener() {
        @Override
        public void onGoogleConnectionFailed() {
            mView.toastErrorMessage(R.string.google_not_available);
        }

        @Override
        public void onGoogleApiNotAvailable() {
            mView.toastErrorMessage(R.string.google_api_not_available);
        }

        @Override
        public void onNetworkNotAvailable() {
            mView.toastErrorMessage(R.string.network_not_available);
        }
    };
    private AppSettings.OnAppSettingsUpdate onAppSettingsUpdate = new AppSettings.OnAppSettingsUpdate() {

        @Override
        public void onOutsideWeatherUpdateSuccess(OutsideWeather outsideWeather) {
            if (isGlobeOrEarth(outsideWeather.getName())) {
                mView.setDefaultCitySelectionView(outsideWeather);
            } else {
                mView.setOutsideWeatherDetails(outsideWeather);
            }
        }

        @Override
        public void onPollutionUpdateSuccess(Pollution pollution) {

        }
    };

    /**
     * Treats "Globe" or "Earth" in any letter case, or an empty name, as no real city chosen; the
     * name must not be null, since equalsIgnoreCase is called on it.
     */
    private boolean isGlobeOrEarth(String cityName) {
        return cityName.equalsIgnoreCase("Globe") || cityName.equalsIgnoreCase("Earth") || cityName.equals("");
    }

    //region presenter
    public MenuSettingsPresenter(MenuSettingsContract.View view, AppSettings appSettings, AutoSyncIntervalTimer timer, WeatherManager weatherManager, FineLocationPermission fineLocationPermission) {
        // Every collaborator is checked for null before the view gets this presenter, so a failed
        // check leaves the view without one.
        mAppSettings = Preconditions.checkNotNull(appSettings);
        mAutoSyncIntervalTimer = Preconditions.checkNotNull(timer);
        mWeatherManager = Preconditions.checkNotNull(weatherManager);
        mFineLocationPermission = Preconditions.checkNotNull(fineLocationPermission);
        mView = Preconditions.checkNotNull(view);
        mView.setPresenter(this);

    }

    @Override
    public void start() {

        // These are the two listener instances that stop removes; while registered they call the
        // view directly.
        mWeatherManager.register(weatherManagerListener);
        mAppSettings.register(onAppSettingsUpdate);

        mView.setAutoDownloadState(mAppSettings.isAutoDownloadEnabled());
        mView.setTemperatureUnit(getDefaultTemperatureUnitPosition());
        mView.setHourFormat(getDefaultHourFormatPosition());
        mView.setLanguageFormat(getDefaultLanguageSettingsPosition());

        // Applies the same placeholder check as the settings listener, here to the weather already
        // stored when the screen starts.
        if (isGlobeOrEarth(mAppSettings.getOutsideWeather().getName())) {
            mView.setDefaultCitySelectionView(mAppSettings.getOutsideWeather());
        } else {
            mView.setOutsideWeatherDetails(mAppSettings.getOutsideWeather());
        }
    }

    @Override
    public void stop() {
        mWeatherManager.closeGoogleConnectionAndLocationUpdate();
        mWeatherManager.unregister(weatherManagerListener);
        mAppSettings.unregister(onAppSettingsUpdate);
    }

    /**
     * Finds where the stored unit sits in the array returned by getTemperatureUnits, scanning as
     * many slots as Temperature.Unit has constants. If the stored unit is at slot 1, the view gets
     * 1; a unit that is not found falls back to 0. The hour-format and language lookups below
     * follow the same scheme.
     */
    private int getDefaultTemperatureUnitPosition() {
        Temperature.Unit defaultTemperatureUnit = mAppSettings.getTemperatureUnit();
        for (int i = 0; i < Temperature.Unit.values().length; i++) {
            if (defaultTemperatureUnit == Temperature.Unit.CELSIUS.getTemperatureUnits()[i]) {
                return i;
            }
        }
        return 0;
    }

    private int getDefaultHourFormatPosition() {
        HourFormat.Type appHourFormat = mAppSettings.getHourFormat();
        for (int i = 0; i < HourFormat.Type.values().length; i++) {
            if (appHourFormat == HourFormat.Type.TWELVE_HOUR_FORMAT.getHourTypes()[i]) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getDefaultLanguageSettingsPosition() {
        Language.Type appLanguageFormat = mAppSettings.getLanguage();
        for (int i = 0; i < Language.Type.values().length; i++) {
            if (appLanguageFormat == Language.Type.ENGLISH.getLanguages()[i]) {
                return i;
            }
        }
        return 0;
    }
    //endregion


    @Override
    public void setAutoDownloadEnabled(boolean isEnabled) {
        // The setting is saved before the timer is touched, so the timer is started or cancelled
        // to match the value just stored.
        mAppSettings.setAutoDownloadEnabled(isEnabled);
        if (isEnabled) {
            mAutoSyncIntervalTimer.start();
        } else {
            mAutoSyncIntervalTimer.cancel();
        }
    }


    @Override
    public void setTemperatureUnitAppSettings(Temperature.Unit temperatureUnit) {
        mAppSettings.setTemperatureUnit(temperatureUnit);
    }

    @Override
    public void setTimeFormatAppSettings(HourFormat.Type type) {
        mAppSettings.setHourFormat(type);
    }


    @Override
    public void setAutoUpdateUserLocation() {
        // Without permission, a stored never-ask flag shows the denied dialog instead of asking
        // again; with permission, the flag is cleared and location checking starts.
        if (!mFineLocationPermission.isFinePermissionPermitted()) {
            if (mAppSettings.isNeverAskedAgainLocation()) {
                mView.showAlwaysLocationDeniedDialog();
            } else {
                mFineLocationPermission.askFinePermission();
            }
        } else {
            mAppSettings.setNeverAskedAgainLocation(false);
            mWeatherManager.startCheckingLocationPermission();
        }
    }

    @Override
    public void updateAppSettings(City city) {
        // Coord takes longitude before latitude here. The new weather keeps the stored main
        // readings and dt but takes its coordinates, country code and name from the city, so the
        // stored weather must not be null.
        Coord coord = new Coord(city.getCoordinates().getLongitude(), city.getCoordinates().getLatitude());
        Sys sys = new Sys(city.getCountryCode());
        OutsideWeather outsideWeather = new OutsideWeather(coord, mAppSettings.getOutsideWeather().getMain(), sys, mAppSettings.getOutsideWeather().getDt(), city.getCityName());
        mAppSettings.setOutsideWeather(outsideWeather);

        // The view shows the chosen city at once; the stored outside and pollution data are then
        // cleared and a fresh weather fetch is forced.
        mView.setOutsideWeatherDetails(outsideWeather);
        mWeatherManager.clearOutsideAndPollutionData();
        mWeatherManager.forceOutsideWeatherUpdate();
    }

    @Override
    public boolean isAutoDownloadEnabled() {
        return mAppSettings.isAutoDownloadEnabled();
    }


}
