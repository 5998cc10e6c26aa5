/*
 * Checks the saved login against the server as soon as it is constructed and reacts to the
 * outcome. Validation runs in LoginValidationAsync: a failure goes to the invalid-session
 * listener, and an error is only logged. A success, when a different user is now logged in, starts
 * a background pass over the stored sensors. For each downloaded sensor, that pass asks the
 * climate repository for its oldest record. It resets the sensor's download timestamp when that
 * record is fewer than 100 days older than the sensor's creation date.
 */
package com.dortario.airqualityapp.generalhome.server;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.ClimateDataRepository;
import com.dortario.airqualityapp.generalhome.data.source.ClimateDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.login.User;
import com.dortario.airqualityapp.generalhome.server.asynctask.LoginValidationAsync;
import com.dortario.airqualityapp.generalhome.util.AppSettings;

import java.util.List;

public class LoginHelper {

    private OnInvalidSessionListener mOnInvalidSessionListener;
    private ServerConnection mServerConnection;
    private final SensorRepository mSensorRepository;
    private final ClimateDataRepository mClimateDataRepository;
    private final AppSettings mAppSettings;
    private User mUser;

    public LoginHelper(ServerConnection serverConnection, User user, OnInvalidSessionListener listener,
                       SensorRepository sensorRepository,
                       ClimateDataRepository climateDataRepository, AppSettings appSettings) {
        // The listener, repositories and settings are stored without null checks and are
        // dereferenced only inside the validation callbacks.
        mOnInvalidSessionListener = listener;
        mServerConnection = Preconditions.checkNotNull(serverConnection);
        mUser = Preconditions.checkNotNull(user);
        mSensorRepository = sensorRepository;
        mClimateDataRepository = climateDataRepository;
        mAppSettings = appSettings;
        // Runs last so that every field the callbacks read is already assigned.
        checkUserCredentialExpiration();
    }

    private void checkUserCredentialExpiration() {
        LoginValidationAsync loginValidationAsync = new LoginValidationAsync(
                mServerConnection, mUser, null, new LoginValidationAsync.OnUserValidationCallback() {
            @Override
            public void onSuccess() {
                if (mAppSettings.isUserLoggedIn()) {
                    // The sensor check runs only when the logged-in username differs from the last
                    // recorded one; a null last user, as on a first login, also qualifies.
                    // Recording the username afterwards keeps the check from repeating for the
                    // same user.
                    if (mAppSettings.getLastKnownUser() == null ||
                            !mAppSettings.getLastKnownUser().equals(mAppSettings.getUser().getUsername())) {
                        validateSensorsLastDownloadedTimestamp();
                        mAppSettings.setLastKnownUser(mUser.getUsername());
                    }
                }
            }

            @Override
            public void onFailed() {
                mOnInvalidSessionListener.onInvalidSession();
            }

            @Override
            public void onError() {
                Logger.e("loginValidationAsync", "unknown error");
            }
        });
        loginValidationAsync.execute();
    }

    private void validateSensorsLastDownloadedTimestamp() {
        // Sensor loading and the per-sensor lookups run on a new plain thread, off the calling
        // thread.
        Thread sensorCheckThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mSensorRepository.getSensors(new SensorDataSource.LoadSensorsCallback() {
                    @Override
                    public void onSensorsLoaded(List<SensorData> sensors) {
                        for (SensorData sensor : sensors) {
                            // Sensors with a last-downloaded value of 0 or less are skipped.
                            if(sensor.getLastDownloaded() > 0) {
                                validateSensorLastDownloadedTimestamp(sensor);
                            }
                        }
                    }

                    @Override
                    public void onDataNotAvailable() {

                    }
                });
            }
        });
        sensorCheckThread.start();
    }

    private void validateSensorLastDownloadedTimestamp(final SensorData sensorData) {
        mClimateDataRepository.getOldestTimestamp(sensorData.getAddress(), new ClimateDataSource.LoadTimestampCallback() {
            @Override
            public void onTimestampLoaded(long timestamp) {
                // Difference in days between the sensor's creation date and its oldest record.
                if(((sensorData.getDateCreated() - timestamp) / 60 / 60 / 24) < 100) {
                    // Reached when the day count is below 100, with integer division. Example: a
                    // gap of 8,640,000 is exactly 100 days and keeps the timestamp, while
                    // 8,639,999 truncates to 99 and resets it. A negative gap, with the oldest
                    // record after creation, also resets. Both reset outcomes are ignored.
                    mSensorRepository.resetSensorTimestamp(sensorData.getAddress(), new SensorDataSource.ResetSensorCallback() {
                        @Override
                        public void onNoSensorReset() {

                        }

                        @Override
                        public void onSensorResetFinish() {

                        }
                    });
                }
            }

            @Override
            public void onDataNotAvailable() {

            }
        });
    }

    public interface OnInvalidSessionListener {
        void onInvalidSession();
    }

}
