/*
 * Builds the JSON request bodies that are sent to the server for device sync and login checks.
 * Every body starts with the same command, protocol version, phone, OS and app fields, read from
 * the Android context (the battery broadcast and ANDROID_ID) and from AppSettings.
 * createParameters chooses between a device-only body and one that adds the stored user's
 * credentials, room icon, alert thresholds and flags. createUserValidationParameter sends the same
 * phone and app fields with empty device fields and the given user's credentials. The command name
 * comes from getCommand, which subclasses override to reuse the whole layout under another
 * command.
 */
package com.dortario.airqualityapp.generalhome.server;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.login.User;
import com.dortario.airqualityapp.generalhome.util.AppSettings;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InitSynchronization {

    private static final String TAG = "InitSynchronization";

    private static final String KEY_COMMAND         = "command";
    private static final String KEY_COM_VERSION     = "com_version";

    private static final String KEY_PHONE_ID        = "phone_id";
    private static final String KEY_OS_NAME         = "phone_os_n";
    private static final String KEY_OS_VERSION      = "phone_os_v";
    private static final String KEY_PHONE_BATTERY   = "phone_bat";
    private static final String KEY_PHONE_CHARGE_STATUS   = "phone_chg";

    private static final String KEY_APP_VERSION   = "app_version";
    private static final String KEY_APP_AUTO_DOWNLOAD_STATUS   = "app_adown";
    private static final String KEY_APP_LANGUAGE   = "app_lang";
    private static final String KEY_APP_TEMP_UNIT   = "app_tunit";

    private static final String KEY_DEVICE_TYPE     = "device_type";
    private static final String KEY_DEVICE_ADDRESS  = "device_addr";
    private static final String KEY_DEVICE_FIRMWARE_VERSION = "device_fwv";
    private static final String KEY_DEVICE_NAME = "device_name";
    private static final String KEY_DEVICE_BATTERY  = "device_bat";
    private static final String KEY_DEVICE_PERIOD  = "device_per";
    private static final String KEY_DEVICE_ICON = "device_icon";

    private static final String KEY_DEVICE_MIN_SETTINGS  = "device_min_settings";
    private static final String KEY_DEVICE_MAX_SETTINGS  = "device_max_settings";

    private static final String KEY_USER_NOTIF_EMAIL = "user_notif_email";
    private static final String KEY_THI = "thi";

    private static final String KEY_USER_LOGIN= "user_login";
    private static final String KEY_USER_PASSWORD= "user_password";

    /**
     * Used by getCommand unless a subclass overrides it.
     */
    private static final String COMMAND             = "devicepush";

    private Context     mContext;
    private AppSettings mAppSettings;

    public static InitSynchronization createInstance(Context context, AppSettings appSettings) {
        return new InitSynchronization(context, appSettings);
    }

    InitSynchronization(Context context, AppSettings appSettings) {
        mContext = Preconditions.checkNotNull(context);
        mAppSettings = Preconditions.checkNotNull(appSettings);
    }

    JSONObject createParameters(CommandResult result) throws JSONException {
        // Login state decides the layout at call time, so the same instance builds either body as
        // the user logs in or out.
        if(!mAppSettings.isUserLoggedIn()) {
            return defaultParameters(result);
        } else {
            return authParameter(result);
        }
    }

    JSONObject createUserValidationParameter(User user) throws JSONException {
        return cloudLoginParameter(user);
    }

    /**
     * Device fields are filled with zero or empty values because no device result is involved in a
     * login check.
     */
    private JSONObject cloudLoginParameter(User user) throws JSONException {
        JSONObject object = new JSONObject();
        object.put(KEY_COMMAND, getCommand());
        object.put(KEY_COM_VERSION, ServerConnection.PROTOCOL_VERSION);
        object.put(KEY_PHONE_ID, phoneId());
        object.put(KEY_OS_NAME, "android");
        object.put(KEY_OS_VERSION, Build.VERSION.RELEASE);
        object.put(KEY_PHONE_BATTERY, batteryPercentage());
        object.put(KEY_PHONE_CHARGE_STATUS, isCharging());
        object.put(KEY_APP_VERSION, "4.11.0");
        object.put(KEY_APP_AUTO_DOWNLOAD_STATUS, isAutoDownloadEnabled());
        object.put(KEY_APP_LANGUAGE, Locale.getDefault().getLanguage());
        object.put(KEY_APP_TEMP_UNIT, temperatureUnit());
        object.put(KEY_DEVICE_TYPE, 0);
        object.put(KEY_DEVICE_ADDRESS, "");
        object.put(KEY_DEVICE_FIRMWARE_VERSION, "");
        object.put(KEY_DEVICE_NAME, "");
        object.put(KEY_DEVICE_BATTERY, 0);
        object.put(KEY_DEVICE_PERIOD, 0);

        object.put(KEY_USER_LOGIN, user.getUsername());
        object.put(KEY_USER_PASSWORD, user.getPassword());

        return object;
    }

    private JSONObject authParameter(CommandResult result) throws JSONException {
        // Starts from the full device body, so this layout keeps every device key and only adds to
        // it.
        JSONObject object = defaultParameters(result);
        object.put(KEY_USER_LOGIN, mAppSettings.getUser().getUsername());
        object.put(KEY_USER_PASSWORD, mAppSettings.getUser().getPassword());
        // The room id is sent under the icon key.
        object.put(KEY_DEVICE_ICON, result.getRoomId());

        // Threshold objects are added only when at least one threshold is set, and each missing
        // threshold is written as 0. Example: a result with only a temperature threshold of 10 to
        // 30 gives temperature 10 in min and 30 in max, with 0 for every other key.
        if(result.getTemperatureThreshold() != null || result.getHumidityThreshold() != null ||
                result.getMoistureThreshold() != null || result.getNutrientThreshold() != null) {
            JSONObject min = new JSONObject();
            min.put("temperature",
                    result.getTemperatureThreshold() != null ? result.getTemperatureThreshold().getMin() : 0);

            min.put("humidity",
                    result.getHumidityThreshold() != null ? result.getHumidityThreshold().getMin() : 0);
            min.put("soil_moisture",
                    result.getMoistureThreshold() != null ? result.getMoistureThreshold().getMin() : 0);
            min.put("soil_nutrient",
                    result.getNutrientThreshold() != null ? result.getNutrientThreshold().getMin() : 0);

            JSONObject max = new JSONObject();
            max.put("temperature",
                    result.getTemperatureThreshold() != null ? result.getTemperatureThreshold().getMax() : 0);
            max.put("humidity",
                    result.getHumidityThreshold() != null ? result.getHumidityThreshold().getMax() : 0);
            max.put("soil_moisture",
                    result.getMoistureThreshold() != null ? result.getMoistureThreshold().getMax() : 0);
            object.put(KEY_DEVICE_MIN_SETTINGS, min);
            object.put(KEY_DEVICE_MAX_SETTINGS, max);
        }

        // Booleans are sent as 1 or 0, like the other flag fields.
        object.put(KEY_USER_NOTIF_EMAIL, result.getUserNotifEmail() ? 1 : 0);
        object.put(KEY_THI, result.getShowThi() ? 1 : 0);
        return object;
    }

    private JSONObject defaultParameters(CommandResult result) throws JSONException {
        JSONObject object = new JSONObject();
        object.put(KEY_COMMAND, getCommand());
        object.put(KEY_COM_VERSION, ServerConnection.PROTOCOL_VERSION);
        object.put(KEY_PHONE_ID, phoneId());
        object.put(KEY_OS_NAME, "android");
        object.put(KEY_OS_VERSION, Build.VERSION.RELEASE);
        object.put(KEY_PHONE_BATTERY, batteryPercentage());
        object.put(KEY_PHONE_CHARGE_STATUS, isCharging());
        object.put(KEY_APP_VERSION, "4.11.0");
        object.put(KEY_APP_AUTO_DOWNLOAD_STATUS, isAutoDownloadEnabled());
        object.put(KEY_APP_LANGUAGE, Locale.getDefault().getLanguage());
        object.put(KEY_APP_TEMP_UNIT, temperatureUnit());
        // getDeviceType is dereferenced here without a check, and its numeric id is sent.
        object.put(KEY_DEVICE_TYPE, result.getDeviceType().getDeviceTypeId());
        object.put(KEY_DEVICE_ADDRESS, result.getAddress());
        // A missing firmware version is sent as an empty string. A null name or address instead
        // leaves its key out, since JSONObject.put with a null value removes the key.
        object.put(KEY_DEVICE_FIRMWARE_VERSION, result.getFirmwareVersion() == null ? "" : result.getFirmwareVersion());
        object.put(KEY_DEVICE_NAME, result.getName());
        object.put(KEY_DEVICE_BATTERY, result.getBatteryLevel());
        // Integer division truncates: a period of 65 is sent as 10.
        object.put(KEY_DEVICE_PERIOD, result.getPeriod() / 6);
        return object;
    }

    private String phoneId() {
        // Reads the device's ANDROID_ID from secure settings, so every body from this phone
        // carries the same value.
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private int isCharging() {
        int status = getBatteryIntent().getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging, and a missing status extra gives -1 and so 0.
        return (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) ? 1 : 0;
    }

    private int batteryPercentage() {
        Intent intent = getBatteryIntent();
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The float cast keeps the division from truncating: level 45 and scale 50 give 0.9, which
        // rounds to 90.
        return  Math.round((level/(float)scale) * 100);
    }

    // Reads the sticky battery broadcast without registering a receiver.
    private Intent getBatteryIntent() {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        return mContext.registerReceiver(null, iFilter);
    }

    private int isAutoDownloadEnabled() {
        return mAppSettings.isAutoDownloadEnabled() ? 1 : 0;
    }

    private String temperatureUnit() {
        // Any unit other than Celsius is reported as "F".
        return mAppSettings.getTemperatureUnit().equals(Temperature.Unit.CELSIUS) ? "C" : "F";
    }

    /**
     * Package-private so that subclasses in this package can change the command while keeping
     * every other field.
     */
    String getCommand() {
        return COMMAND;
    }

}
