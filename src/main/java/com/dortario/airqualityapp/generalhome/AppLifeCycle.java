/*
 * Counts started activities to tell when the app comes to the foreground or goes to the
 * background, ignoring stops caused by configuration changes. On coming to the foreground it
 * schedules sensor validation after 1 s and an outdated-firmware count after 2 s. The count's
 * callback notifies registered listeners when deviceCount is above 0. On going to the background
 * it resets two static flags, so the firmware dialog and the weather check happen again on the
 * next visit. One instance is kept in a static field.
 */
package com.dortario.airqualityapp.generalhome;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.firmware.FirmwareBinaryMap;
import com.dortario.airqualityapp.generalhome.firmware.FirmwareVersionUpdater;
import com.dortario.airqualityapp.generalhome.horticulture.HorticultureValidator;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLifeCycle implements Application.ActivityLifecycleCallbacks {

    private static AppLifeCycle mInstance;

    private final String TAG = "AppLifeCycle";

    private int activityReferences = 0;
    private boolean isActivityChangingConfigurations = false;
    /**
     * Static, so the value is shared across the process; it is reset to true each time the app
     * goes to the background.
     */
    private static boolean toCheckNewWeatherData = true;
    private static boolean toShowSensorFirmwareRequiredDialogOnce = true;
    public interface OnFirmwareOutdatedCallback {
        void onOutdatedSensor();
    }

    /**
     * Lazily creates the single instance. The arguments are used only on the first call and
     * ignored afterwards; there is no synchronization.
     */
    public static AppLifeCycle getInstance(HorticultureValidator horticultureValidator,
                                           FirmwareVersionUpdater firmwareVersionUpdater) {
        if (mInstance == null) {
            mInstance = new AppLifeCycle(horticultureValidator, firmwareVersionUpdater);
        }
        return mInstance;
    }

    /**
     * Copy-on-write lets a listener unregister during notifyOnOutdatedSensorFirmware without a
     * ConcurrentModificationException.
     */
    private List<OnFirmwareOutdatedCallback> mCallbacks = new CopyOnWriteArrayList<>();

    private FirmwareVersionUpdater mFirmwareVersionUpdater;
    private HorticultureValidator mHorticultureValidator;

    private AppLifeCycle(HorticultureValidator horticultureValidator,
                         FirmwareVersionUpdater firmwareVersionUpdater) {
        mHorticultureValidator = Preconditions.checkNotNull(horticultureValidator);
        mFirmwareVersionUpdater = Preconditions.checkNotNull(firmwareVersionUpdater);
        AirComfortApplication.logDiffSinceStart(TAG);
    }

    private void notifyOnOutdatedSensorFirmware() {
        for (OnFirmwareOutdatedCallback listener : mCallbacks) {
            listener.onOutdatedSensor();
        }
    }

    public boolean isToShowFirmwareUpdateRequiredDialog() {
        return toShowSensorFirmwareRequiredDialogOnce;
    }

    public boolean isToCheckNewWeatherData() {
        return toCheckNewWeatherData;
    }

    public void setShowFirmwareUpdateRequiredDialogDisplay(boolean show) {
        toShowSensorFirmwareRequiredDialogOnce = show;
    }

    public void setToCheckNewWeatherData(boolean toCheckNewWeatherData) {
        AppLifeCycle.toCheckNewWeatherData = toCheckNewWeatherData;
    }

    /**
     * A listener already in the list is not added twice, so it is called at most once per
     * notification.
     */
    public void register(OnFirmwareOutdatedCallback listener) {
        Preconditions.checkNotNull(listener);
        if (!mCallbacks.contains(listener)) {
            mCallbacks.add(listener);
        }
    }

    public void unregister(OnFirmwareOutdatedCallback listener) {
        Preconditions.checkNotNull(listener);
        mCallbacks.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Registers the same callback object each time any activity is created.
        mFirmwareVersionUpdater.register(firmwareCountCallback);
    }

    private FirmwareVersionUpdater.FirmwareCountCallback firmwareCountCallback
        = new FirmwareVersionUpdater.FirmwareCountCallback() {
        @Override
        public void onDoneCounting(int deviceCount, Map<DeviceType, FirmwareBinaryMap> potentialChanges) {
            // Only a positive count of outdated devices triggers the listeners; a count of 0 is
            // silent.
            if (deviceCount > 0) {
                notifyOnOutdatedSensorFirmware();
            }
        }
    };

    @Override
    public void onActivityStarted(Activity activity) {
        ++activityReferences;
        // A real return to the foreground means the count just reached 1 and the last stop was not
        // a config change. On rotation, the stop sets the flag and the count drops to 0 with no
        // reset; the following start then reaches 1 with the flag set, so no checks run.
        if (activityReferences == 1 && !isActivityChangingConfigurations) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHorticultureValidator.validateSensors();
                }
            }, 1000);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFirmwareVersionUpdater.checkOutdatedFwCount();
                }
            }, 2000);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {
        // Recorded before the decrement so the next onActivityStarted can tell a rotation from a
        // true return.
        isActivityChangingConfigurations = activity.isChangingConfigurations();
        --activityReferences;
        if (activityReferences == 0 && !isActivityChangingConfigurations) {
            setShowFirmwareUpdateRequiredDialogDisplay(true);
            setToCheckNewWeatherData(true);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
