/*
 * Keeps the app's settings and cached data in one private SharedPreferences file: display choices,
 * per-device firmware versions, the stored login with its password encrypted by Encryptor, the
 * last outside weather and air-quality reading, and purchase-trial timestamps. A single shared
 * instance is handed out by getInstance. Every setter writes through an Editor and apply, except
 * setLanguage, which uses commit. setOutsideWeather, setOzone and clearAllLocationProperties
 * re-read what they stored and push it to registered OnAppSettingsUpdate listeners, while
 * onBuyClick fans out to LoadPurchaseDialogFromHome callbacks. Getters fall back to fixed defaults
 * when a key was never written.
 */
package com.dortario.airqualityapp.generalhome.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.encryption.Encryptor;
import com.dortario.airqualityapp.generalhome.firmware.FirmwareDeviceVersion;
import com.dortario.airqualityapp.generalhome.login.User;
import com.dortario.airqualityapp.generalhome.util.locale.Language;
import com.dortario.airqualityapp.generalhome.weather.data.airqualityindex.Data;
import com.dortario.airqualityapp.generalhome.weather.data.airqualityindex.Pollution;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.Coord;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.Main;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.OutsideWeather;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.Sys;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppSettings {

    /**
     * These key strings are the names stored on disk. Renaming one makes values saved under the
     * old name unreadable, because the getter then finds nothing and returns its default.
     */
    private static final String OUTSIDE_WEATHER_TIMESTAMP = "outside_weather_timestamp";
    private static final String OUTSIDE_WEATHER_TEMPERATURE = "outside_weather_temperature";
    private static final String OUTSIDE_WEATHER_HUMIDITY = "outside_weather_humidity";
    private static final String OUTSIDE_WEATHER_CITY = "outside_weather_city";
    private static final String OUTSIDE_WEATHER_LONGITUDE = "outside_weather_longitude";
    private static final String OUTSIDE_WEATHER_LATITUDE = "outside_weather_latitude";
    private static final String OUTSIDE_WEATHER_COUNTRY_CODE = "outside_weather_country_code";
    private static final String TRIAL_PERIOD = "trial_period";
    private static final String BUY_THI_REMIND_ME_LATER = "buy_thi_remind_me_later";
    private static final String BUY_THI_LAST_DURATION = "buy_thi_last_duration";
    private static final String OUTSIDE_WEATHER_OZONE = "outside_weather_ozone";
    /**
     * Created lazily by getInstance; the context from the first call is the one kept from then on.
     */
    private static AppSettings mInstance;
    private Context context;
    private SharedPreferences sharedPreferences;
    private static final String APP_SETTINGS = "app_settings";
    private static final String AUTO_DOWNLOAD = "auto_download";
    private static final String DEBUG_MODE = "debug_mode";
    private static final String SHOW_FIRMWARE_VERSION = "firmware_version";
    private static final String INVALID_RECORDS = "invalid_records";
    private static final String CURRENT_FIRMWARE_VERSION = "current_fw_version";
    private static final String LIST_VIEW = "list_view";
    private static final String TEMPERATURE_UNIT = "temp_unit";
    private static final String CLOUD_SYNC = "cloud_reconciliation";
    private static final String LAST_KNOWN_USER = "lastKnownUser";
    private static final String USER_NAME = "username";
    private static final String USER_PASSWORD = "password";
    private static final String NEVER_ASKED_AGAIN_LOCATION = "never_asked_again_location";
    private static final String LANGUAGE = "language";
    private static final String FREE_TRIAL_THI = "free_trial_thi";
    private static final String SERVER_OPTION = "server_option";
    private static final String TIME_HOUR_FORMAT = "time_hour_format";
    /**
     * Listeners for weather and pollution changes, kept free of duplicates by register and called
     * in registration order. A listener must not register or unregister from inside a callback,
     * because the list is being iterated at that moment.
     */
    private List<OnAppSettingsUpdate> listeners = new ArrayList<>();
    /**
     * Purchase-dialog callbacks run by onBuyClick, deduplicated the same way as the listeners.
     */
    private List<LoadPurchaseDialogFromHome> dialogFromMenuCallback = new ArrayList<>();
    private Encryptor encryptor;

    private AppSettings(Context context) {
        this.context = context;
        // MODE_PRIVATE limits access to the preference file to this app.
        this.sharedPreferences = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        // The same Encryptor encrypts the password in save and decrypts it in getUserPassword, so
        // a stored password is read back only through it.
        this.encryptor = new Encryptor(context);
        AirComfortApplication.logDiffSinceStart("AppSettings");
    }

    /**
     * Builds the instance on the first call and returns that same object afterwards; context
     * arguments passed on later calls are ignored.
     */
    public static AppSettings getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppSettings(context);
        }
        return mInstance;
    }

    /**
     * Delegates key setup to the encryptor using the given context, not the context stored in this
     * instance.
     */
    public void checkEncryptionLevel(Context context) {
        encryptor.initEncryptorKey(context);
    }

    /**
     * contains compares with equals, so registering the same listener twice leaves one entry and
     * one notification per change.
     */
    public void register(OnAppSettingsUpdate listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(OnAppSettingsUpdate listener) {
        listeners.remove(listener);
    }

    public void setDebugModeEnabled(boolean debugModeEnabled) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(DEBUG_MODE, debugModeEnabled);
        editor.apply();
    }

    public boolean isDebugModeEnabled() {
        return sharedPreferences.getBoolean(DEBUG_MODE, false);
    }

    public void setAutoDownloadEnabled(boolean autoDownloadEnabled) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(AUTO_DOWNLOAD, autoDownloadEnabled);
        editor.apply();
    }

    public boolean isAutoDownloadEnabled() {
        return sharedPreferences.getBoolean(AUTO_DOWNLOAD, false);
    }


    public void setShowFirmwareVersion(boolean firmwareVersionEnabled) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHOW_FIRMWARE_VERSION, firmwareVersionEnabled);
        editor.apply();
    }

    public boolean toShowFirmwareVersion() {
        return sharedPreferences.getBoolean(SHOW_FIRMWARE_VERSION, false);
    }

    public void setShowInvalidRecords(boolean invalidRecordsEnabled) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(INVALID_RECORDS, invalidRecordsEnabled);
        editor.apply();
    }

    public boolean toShowInvalidRecords() {
        return sharedPreferences.getBoolean(INVALID_RECORDS, false);
    }



    public void setTemperatureUnit(Temperature.Unit unit) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TEMPERATURE_UNIT, unit.toString());
        editor.apply();
    }

    /**
     * setTemperatureUnit stores toString(), so the round trip works only while toString returns
     * the constant name; any other stored text makes valueOf throw IllegalArgumentException.
     * CELSIUS is returned when nothing was saved.
     */
    public Temperature.Unit getTemperatureUnit() {
        return Temperature.Unit.valueOf(sharedPreferences.getString(TEMPERATURE_UNIT, Temperature.Unit.CELSIUS.toString()));
    }

    public void setHourFormat(HourFormat.Type type) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TIME_HOUR_FORMAT, type.toString());
        editor.apply();
    }

    /**
     * Same round trip as the temperature unit; the twelve-hour format is returned when nothing was
     * saved.
     */
    public HourFormat.Type getHourFormat() {
        return HourFormat.Type.valueOf(sharedPreferences.getString(TIME_HOUR_FORMAT,
                HourFormat.Type.TWELVE_HOUR_FORMAT.toString()));
    }

    public void setListView(int viewType) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(LIST_VIEW, viewType);
        editor.apply();
    }

    /**
     * Returns 0 until setListView stores a view type.
     */
    public int getListView() {
        return sharedPreferences.getInt(LIST_VIEW, 0);
    }

    /**
     * Keeps one "TYPE:version" entry per device type in a string set. The new entry is added
     * first, then each stored entry of a different type is copied over, so the old entry for this
     * type is dropped. Example: with {"AIR_COMFORT_TI:1.2"} stored, a call with AIR_COMFORT_TI and
     * "1.3" writes {"AIR_COMFORT_TI:1.3"}.
     */
    public void setCurrentFirmwareVersion(DeviceType type, String version) {

        Set<String> fvColllection;
        // A fresh set is built and written because the set returned by getStringSet must not be
        // modified.
        Set<String> mutableFvColllection = new HashSet<>();

        mutableFvColllection.add(type + ":" + version);
        try {
            fvColllection = sharedPreferences.getStringSet(CURRENT_FIRMWARE_VERSION, null);
        } catch (ClassCastException e) {
            // Older versions stored a single version string for the air comfort device
            String airComfortVersion = sharedPreferences.getString(CURRENT_FIRMWARE_VERSION, "0");
            // Wrapping the old string as an AIR_COMFORT_TI entry lets the loop below keep it when
            // a different type is set, and the write below then replaces the single string with a
            // set.
            fvColllection = new HashSet<>();
            fvColllection.add(DeviceType.AIR_COMFORT_TI + ":" + airComfortVersion);
        }

        if (fvColllection != null) {
            for (String s : fvColllection) {
                // Each stored entry is parsed back into its device type to decide whether it is
                // kept.
                FirmwareDeviceVersion fv = new FirmwareDeviceVersion(s);
                if (type != fv.getDeviceType()) {
                    mutableFvColllection.add(s);
                }
            }
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(CURRENT_FIRMWARE_VERSION, mutableFvColllection);
        editor.apply();
    }

    /**
     * Returns the version from the first entry whose device type matches. It returns "0" when the
     * key is missing or no entry matches, and an old single-string value is read as the
     * AIR_COMFORT_TI version.
     */
    public String getCurrentFirmwareVersion(DeviceType deviceType) {

        Set<String> fvColllection;
        String version = "0";

        try {
            fvColllection = sharedPreferences.getStringSet(CURRENT_FIRMWARE_VERSION, null);
        } catch (ClassCastException e) {
            // Older versions stored a single version string for the air comfort device
            String airComfortVersion = sharedPreferences.getString(CURRENT_FIRMWARE_VERSION, "0");
            fvColllection = new HashSet<>();
            fvColllection.add(DeviceType.AIR_COMFORT_TI + ":" + airComfortVersion);
        }

        if (fvColllection != null) {
            for (String s : fvColllection) {
                FirmwareDeviceVersion fv = new FirmwareDeviceVersion(s);
                if (deviceType == fv.getDeviceType()) {
                    version = fv.getVersion();
                    break;
                }
            }
        }

        return version;
    }

    public void setCloudSyncMode(boolean getCloudSync) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(CLOUD_SYNC, getCloudSync);
        editor.apply();
    }

    public boolean isCloudSyncEnabled() {
        return sharedPreferences.getBoolean(CLOUD_SYNC, false);
    }

    public boolean isUserLoggedIn() {
        // getUsername defaults to "", so this is false until save stores a non-empty username, and
        // false again after deleteUser.
        return !getUser().getUsername().equalsIgnoreCase("");
    }

    public String getLastKnownUser() {
        // Returns null when no user was ever recorded.
        return sharedPreferences.getString(LAST_KNOWN_USER, null);
    }

    public void setLastKnownUser(String last_known_user) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LAST_KNOWN_USER, last_known_user);
        editor.apply();
    }

    /**
     * Only the password is encrypted before storage; the username is stored as given. Each value
     * is written by its own apply call.
     */
    public void save(User user) {
        setUsername(user.getUsername());
        setUserPassword(encryptor.encrypt(user.getPassword()));
    }

    /**
     * Removes both login keys in one edit. Afterwards getUser returns an empty username and
     * isUserLoggedIn is false.
     */
    public void deleteUser() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(USER_NAME);
        editor.remove(USER_PASSWORD);
        editor.apply();
    }

    private void setUsername(String username) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_NAME, username);
        editor.apply();
    }

    private void setUserPassword(String password) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_PASSWORD, password);
        editor.apply();
    }

    public User getUser() {
        return new User(getUsername(), getUserPassword());
    }

    private String getUsername() {
        return sharedPreferences.getString(USER_NAME, "");
    }

    private String getUserPassword() {
        // Reverses the encryption applied in save.
        return encryptor.decrypt(sharedPreferences.getString(USER_PASSWORD, ""));
    }

    public void setNeverAskedAgainLocation(boolean neverAskedAgainLocation) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(NEVER_ASKED_AGAIN_LOCATION, neverAskedAgainLocation);
        editor.apply();
    }

    public boolean isNeverAskedAgainLocation() {
        return sharedPreferences.getBoolean(NEVER_ASKED_AGAIN_LOCATION, false);
    }

    public void setLanguage(Language.Type language) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LANGUAGE, language.toString());
        // commit writes synchronously before returning, unlike the apply used by every other
        // setter.
        editor.commit();
    }

    public Language.Type getLanguage() {
        // Same valueOf round trip as getTemperatureUnit, with ENGLISH as the default.
        return Language.Type.valueOf(sharedPreferences.getString(LANGUAGE, Language.Type.ENGLISH.toString()));
    }

    /**
     * Stores only the place fields it shares with setOutsideWeather. Temperature, humidity and
     * timestamp are left as they were, and no listener is notified.
     */
    public void saveAutoOrManualFetchedLocalLocation(OutsideWeather outsideWeather) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(OUTSIDE_WEATHER_CITY, outsideWeather.getName());
        // Coordinates are kept as text and parsed back with Double.parseDouble in
        // getOutsideWeather.
        editor.putString(OUTSIDE_WEATHER_LONGITUDE, String.valueOf(outsideWeather.getCoord().getLon()));
        editor.putString(OUTSIDE_WEATHER_LATITUDE, String.valueOf(outsideWeather.getCoord().getLat()));
        editor.putString(OUTSIDE_WEATHER_COUNTRY_CODE, outsideWeather.getSys().getCountry());
        editor.apply();
    }

    public void setOutsideWeather(OutsideWeather outsideWeather) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(OUTSIDE_WEATHER_TIMESTAMP, outsideWeather.getDt());
        editor.putFloat(OUTSIDE_WEATHER_TEMPERATURE, outsideWeather.getMain().getTemp());
        editor.putFloat(OUTSIDE_WEATHER_HUMIDITY, outsideWeather.getMain().getHumidity());
        editor.putString(OUTSIDE_WEATHER_CITY, outsideWeather.getName());
        editor.putString(OUTSIDE_WEATHER_LONGITUDE, String.valueOf(outsideWeather.getCoord().getLon()));
        editor.putString(OUTSIDE_WEATHER_LATITUDE, String.valueOf(outsideWeather.getCoord().getLat()));
        editor.putString(OUTSIDE_WEATHER_COUNTRY_CODE, outsideWeather.getSys().getCountry());
        editor.apply();
        // This runs after apply, which updates the in-memory values at once, so the re-read in
        // notifyOutsideWeatherListeners already sees the new reading.
        notifyOutsideWeatherListeners();
    }

    private void notifyOutsideWeatherListeners() {
        // Listeners get an object rebuilt from preferences, not the one passed to the setter, so
        // they see exactly what getOutsideWeather would return.
        OutsideWeather outsideWeather = getOutsideWeather();
        for (OnAppSettingsUpdate listener : listeners) {
            listener.onOutsideWeatherUpdateSuccess(outsideWeather);
        }
    }

    /**
     * Rebuilds the reading from the stored keys. Defaults are 0 for temperature, humidity and
     * timestamp, "0.0" for the coordinates and an empty city and country. Coordinate text that
     * Double.parseDouble cannot read throws NumberFormatException.
     */
    public OutsideWeather getOutsideWeather() {
        Sys sys = new Sys(sharedPreferences.getString(OUTSIDE_WEATHER_COUNTRY_CODE, ""));
        Coord coord = new Coord(Double.parseDouble(sharedPreferences.getString(OUTSIDE_WEATHER_LONGITUDE, "0.0")), Double.parseDouble(sharedPreferences.getString(OUTSIDE_WEATHER_LATITUDE, "0.0")));
        Main main = new Main(sharedPreferences.getFloat(OUTSIDE_WEATHER_TEMPERATURE, 0), sharedPreferences.getFloat(OUTSIDE_WEATHER_HUMIDITY, 0));
        OutsideWeather outsideWeather = new OutsideWeather(
                coord,
                main,
                sys,
                sharedPreferences.getLong(OUTSIDE_WEATHER_TIMESTAMP, 0),
                sharedPreferences.getString(OUTSIDE_WEATHER_CITY, ""));

        return outsideWeather;
    }

    public boolean isOutsideWeatherNotAvailable() {
        OutsideWeather outsideWeather = getOutsideWeather();
        // Treats a temperature or humidity of exactly 0, which the defaults and the clear methods
        // produce, as no data. It also treats -273.15, which kelvinToCelsius gives for 0 kelvin,
        // as no data. A genuine reading of 0 degrees therefore also counts as unavailable.
        return (outsideWeather.getMain().getTemp() == 0 ||
                outsideWeather.getMain().getHumidity() == 0 ||
                outsideWeather.getMain().getTemp() == -273.15f);
    }

    /**
     * Removes the weather and location keys so the getters return their defaults. The ozone value
     * stays, and no listener is notified.
     */
    public void deleteOutsideWeather() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(OUTSIDE_WEATHER_TIMESTAMP);
        editor.remove(OUTSIDE_WEATHER_TEMPERATURE);
        editor.remove(OUTSIDE_WEATHER_HUMIDITY);
        editor.remove(OUTSIDE_WEATHER_CITY);
        editor.remove(OUTSIDE_WEATHER_LONGITUDE);
        editor.remove(OUTSIDE_WEATHER_LATITUDE);
        editor.remove(OUTSIDE_WEATHER_COUNTRY_CODE);
        editor.apply();
    }

    /**
     * Stores the AQI taken from the pollution data under the ozone key, then notifies pollution
     * listeners with the value re-read by getOzone.
     */
    public void setOzone(Pollution pollution) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(OUTSIDE_WEATHER_OZONE, pollution.getData().getAqi());
        editor.apply();
        notifyPollutionListeners();
    }


    /**
     * Zeroes temperature, humidity and AQI without notifying listeners, and keeps city,
     * coordinates and timestamp. Afterwards isOutsideWeatherNotAvailable returns true.
     */
    public void clearTempHumAndAqiData() {

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putFloat(OUTSIDE_WEATHER_TEMPERATURE, 0);
        editor.putFloat(OUTSIDE_WEATHER_HUMIDITY, 0);
        editor.putInt(OUTSIDE_WEATHER_OZONE, 0);
        editor.apply();

    }
    /**
     * Writes placeholder values instead of removing keys, then notifies both kinds of listener
     * with the cleared data.
     */
    public void clearAllLocationProperties() {

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putLong(OUTSIDE_WEATHER_TIMESTAMP, 0);
        editor.putFloat(OUTSIDE_WEATHER_TEMPERATURE, 0);
        editor.putFloat(OUTSIDE_WEATHER_HUMIDITY, 0);
        editor.putString(OUTSIDE_WEATHER_CITY, "");
        // Double.parseDouble accepts a trailing d, so "0d" reads back as 0.0 in getOutsideWeather.
        editor.putString(OUTSIDE_WEATHER_LONGITUDE, "0d");
        editor.putString(OUTSIDE_WEATHER_LATITUDE, "0d");
        editor.putString(OUTSIDE_WEATHER_COUNTRY_CODE, "");
        editor.putInt(OUTSIDE_WEATHER_OZONE, 0);
        editor.apply();

        notifyOutsideWeatherListeners();
        notifyPollutionListeners();

    }

    private void notifyPollutionListeners() {
        Pollution pollution = getOzone();
        for (OnAppSettingsUpdate listener : listeners) {
            listener.onPollutionUpdateSuccess(pollution);
        }
    }

    public Pollution getOzone() {
        // The AQI defaults to 0 when nothing was stored.
        return new Pollution(new Data(sharedPreferences.getInt(OUTSIDE_WEATHER_OZONE, 0)));
    }

    public void deleteOzone() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(OUTSIDE_WEATHER_OZONE);
        editor.apply();
    }

    private void setFreeThiTrial(boolean enableTrial) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(FREE_TRIAL_THI, enableTrial);
        editor.apply();
    }

    private boolean isFreeThiTrialEnabled() {
        return sharedPreferences.getBoolean(FREE_TRIAL_THI, false);
    }

    public void setServerOption(boolean development) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SERVER_OPTION, development);
        editor.apply();
    }

    public boolean isDevelopmentServerDomainUsed() {
        return sharedPreferences.getBoolean(SERVER_OPTION, false);
    }

    public void setTrialPeriod(long period) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(TRIAL_PERIOD, period);
        editor.apply();
    }

    public long getTrialPeriod() {
        return sharedPreferences.getLong(TRIAL_PERIOD, 0);
    }

    /**
     * Treats the stored trial period as an instant in epoch seconds and passes the seconds left to
     * TimeUtils for formatting. Example: a stored value 3600 above the current epoch second gives
     * 3600. Once that instant has passed, the difference is negative.
     */
    public String getRemainingPeriod() {
        long systemTime = System.currentTimeMillis() / 1000L;
        long time = getTrialPeriod() - systemTime;

        return new TimeUtils(context).getRemainingTrial(time);
    }

    /**
     * Same difference as getRemainingPeriod, without formatting; it is zero or negative once the
     * stored instant is reached.
     */
    public long getLongRemaining() {

        long systemTime = System.currentTimeMillis() / 1000L;
        return getTrialPeriod() - systemTime;
    }


    public void setBuyThiDuration(long duration) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(BUY_THI_REMIND_ME_LATER, duration);
        editor.apply();
    }

    public long getBuyThiDuration() {
        // Returns 2629743 until setBuyThiDuration stores a value.
        return sharedPreferences.getLong(BUY_THI_REMIND_ME_LATER, 2629743);
    }

    public void setLastPosponeTimestamp(long systemTime) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(BUY_THI_LAST_DURATION, systemTime);
        editor.apply();
    }

    public long getLastPosponeTimestamp() {
        // Shares the 2629743 default with getBuyThiDuration when nothing was stored.
        return sharedPreferences.getLong(BUY_THI_LAST_DURATION, 2629743);
    }

    public void addDialogCallback(LoadPurchaseDialogFromHome loadPurchaseDialogFromMenu) {
        if (!dialogFromMenuCallback.contains(loadPurchaseDialogFromMenu)) {
            dialogFromMenuCallback.add(loadPurchaseDialogFromMenu);
        }
    }

    public void removeDialogCallback(LoadPurchaseDialogFromHome loadPurchaseDialogFromMenu) {
        dialogFromMenuCallback.remove(loadPurchaseDialogFromMenu);
    }

    /**
     * Calls each registered purchase-dialog callback in the order it was added, and does nothing
     * when none are registered.
     */
    public void onBuyClick(){
        for (LoadPurchaseDialogFromHome loadPurchaseDialogFromMenu : dialogFromMenuCallback) {
            loadPurchaseDialogFromMenu.onBuyNowClicked();
        }
    }

    public interface LoadPurchaseDialogFromHome{
        void onBuyNowClicked();
    }


    public interface OnAppSettingsUpdate {
        void onOutsideWeatherUpdateSuccess(OutsideWeather outsideWeather);

        void onPollutionUpdateSuccess(Pollution ozone);
    }


}
