/*
 * A singleton that turns a LastLocationHelper fix into weather and pollution downloads, keeping
 * their data in AppSettings. startCheckingLocationPermission starts the location sequence when the
 * network is up. When the helper reports an address, the manager stores a new OutsideWeather with
 * the coordinates and country code, clears the cached readings and starts both async tasks. Each
 * task is given this manager, whose onOutsideWeatherLoadSuccess and onPollutionLoadSuccess store
 * non-null results. performOutsideWeatherCheckForUpdate refreshes from the stored location only
 * once the saved dt is at least an hour old. Connection, API and network failures go out to the
 * registered OnWeatherManagerListener objects.
 */
package com.dortario.airqualityapp.generalhome.weather;

import android.location.Address;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.exceptions.ServerRuntimeException;
import com.dortario.airqualityapp.generalhome.server.NetworkManager;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.weather.data.airqualityindex.Pollution;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.Coord;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.OutsideWeather;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.Sys;
import com.dortario.airqualityapp.generalhome.weather.network.airqualityindex.PollutionAsync;
import com.dortario.airqualityapp.generalhome.weather.network.airqualityindex.PollutionConnection;
import com.dortario.airqualityapp.generalhome.weather.network.openweather.OutsideWeatherAsync;
import com.dortario.airqualityapp.generalhome.weather.network.openweather.OutsideWeatherConnection;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class WeatherManager {

    /**
     * Set on the first getInstance call and never reset here.
     */
    public static WeatherManager mInstance;


    private final String TAG = "WeatherManager";

    private OutsideWeatherConnection mOutsideWeatherConnection;
    private PollutionConnection mPollutionConnection;
    private AppSettings mAppSettings;
    private NetworkManager mNetworkManager;

    private List<OnWeatherManagerListener> listeners = new ArrayList<>();
    private LastLocationHelper mLastLocationHelper;

    /**
     * All five dependencies must be non-null. Registering onLocationUpdateStatus replaces whatever
     * listener the helper held before.
     */
    private WeatherManager(LastLocationHelper lastLocationHelper, OutsideWeatherConnection outsideWeatherConnection,
                           PollutionConnection pollutionConnection, AppSettings appSettings, NetworkManager networkManager) {
        mLastLocationHelper = Preconditions.checkNotNull(lastLocationHelper);
        mOutsideWeatherConnection = Preconditions.checkNotNull(outsideWeatherConnection);
        mPollutionConnection = Preconditions.checkNotNull(pollutionConnection);
        mAppSettings = Preconditions.checkNotNull(appSettings);
        mNetworkManager = Preconditions.checkNotNull(networkManager);
        mLastLocationHelper.setOnLocationStatusUpdateListener(onLocationUpdateStatus);
        AirComfortApplication.logDiffSinceStart(TAG);
    }

    /**
     * Arguments are used only on the first call. Later calls return the existing instance and
     * ignore them, even when a different helper is passed.
     */
    public static WeatherManager getInstance(LastLocationHelper lastLocationHelper, OutsideWeatherConnection outsideWeatherConnection,
                                             PollutionConnection pollutionConnection, AppSettings appSettings, NetworkManager networkManager) {
        if (mInstance == null) {
            mInstance = new WeatherManager(lastLocationHelper, outsideWeatherConnection, pollutionConnection, appSettings, networkManager);
        }
        return mInstance;
    }

    /**
     * Updates are removed before the client is disconnected. Both helper calls check their own
     * state first, so this can run when nothing is active.
     */
    public void closeGoogleConnectionAndLocationUpdate() {
        mLastLocationHelper.stopImmediatelyLocationUpdateRequest();
        mLastLocationHelper.closeGoogleConnection();
    }

    public void clearOutsideAndPollutionData() {
        mAppSettings.clearTempHumAndAqiData();
    }

    /**
     * Throws ServerRuntimeException when offline, rather than notifying listeners as
     * startCheckingLocationPermission does. A stored dt 3599 seconds old starts nothing, while one
     * 3600 seconds old starts both downloads.
     */
    public void performOutsideWeatherCheckForUpdate() {
        if(!mNetworkManager.isNetworkAvailable()){
            throw new ServerRuntimeException("Not connected to internet");
        }

        OutsideWeather outsideWeather = mAppSettings.getOutsideWeather();

        if (isIntervalOneHourAgo(outsideWeather.getDt())) {
            startOutsideWeatherAsync(outsideWeather);
            startPollutionAsync(outsideWeather);
        }
    }

    /**
     * Skips both the network check and the age check, and reuses whatever location AppSettings
     * holds.
     */
    public void forceOutsideWeatherUpdate(){
        OutsideWeather outsideWeather = mAppSettings.getOutsideWeather();
        startOutsideWeatherAsync(outsideWeather);
        startPollutionAsync(outsideWeather);

    }

    /**
     * A null result leaves the stored weather unchanged.
     */
    public void onOutsideWeatherLoadSuccess(OutsideWeather outsideWeather) {
        if (outsideWeather == null) {
            return;
        }
        mAppSettings.setOutsideWeather(outsideWeather);
    }

    /**
     * A null result leaves the stored pollution value unchanged.
     */
    public void onPollutionLoadSuccess(Pollution pollution) {
        if (pollution == null) {
            return;
        }
        mAppSettings.setOzone(pollution);
    }

    public interface OnWeatherManagerListener {
        void onNetworkNotAvailable();

        void onGoogleApiNotAvailable();

        void onGoogleConnectionFailed();
    }

    /**
     * Checks only network availability, not permission, before starting the helper's connection
     * and location sequence.
     */
    public void startCheckingLocationPermission() {
        if (!mNetworkManager.isNetworkAvailable()) {
            onNetworkNotAvailable();
            Logger.d(TAG, "NO NETWORK AVAILABLE");
        } else {
            startGetLastLocationSequence();
        }
    }

    private void onNetworkNotAvailable() {
        for (OnWeatherManagerListener l : listeners) {
            l.onNetworkNotAvailable();
        }
    }

    // dt is in seconds since the epoch
    private boolean isIntervalOneHourAgo(long dt) {
        // Milliseconds are divided by 1000 to match dt. For example, now 1000000 and dt 996400
        // differ by exactly 3600, which counts as due.
        long now = (DateTime.now().getMillis() / 1000);
        if ((now - dt) >= 3600) {
            return true;
        }
        return false;
    }


    private void startGetLastLocationSequence() {
        mLastLocationHelper.googleApiConnectionAndRequestLocationUpdate();
    }




    /**
     * A new task object is built for each request and handed this manager along with the shared
     * connection.
     */
    private void startOutsideWeatherAsync(OutsideWeather outsideWeather) {
        OutsideWeatherAsync outsideWeatherAsync = new OutsideWeatherAsync(this, mOutsideWeatherConnection);
        outsideWeatherAsync.execute(outsideWeather);
    }

    private void startPollutionAsync(OutsideWeather outsideWeather) {
        PollutionAsync pollutionAsync = new PollutionAsync(this, mPollutionConnection);
        pollutionAsync.execute(outsideWeather);
    }


    /**
     * contains uses equals, so the same listener added twice is kept once.
     */
    public void register(OnWeatherManagerListener l) {
        if (!listeners.contains(l))
            listeners.add(l);
    }

    public void unregister(OnWeatherManagerListener l) {
        listeners.remove(l);
    }


    /**
     * Connection, suspension, location and address failures are only logged. Connection failure
     * and missing Play services are fanned out to every registered listener.
     */
    private LastLocationHelper.OnLocationUpdateStatus onLocationUpdateStatus = new LastLocationHelper.OnLocationUpdateStatus() {
        @Override
        public void onGoogleConnect() {
            Logger.d(TAG, "onGoogleConnect");
        }

        @Override
        public void onGoogleConnectionSuspended(int i) {
            Logger.d(TAG, "onGoogleConnectionSuspended");
        }

        @Override
        public void onGoogleConnectionFailed(ConnectionResult connectionResult) {
            Logger.d(TAG, "onGoogleConnectionFailed");
            for (OnWeatherManagerListener l : listeners) {
                l.onGoogleConnectionFailed();
            }
        }

        @Override
        public void onGoogleApiNotAvailable() {
            Logger.d(TAG, "onGoogleApiNotAvailable");
            for (OnWeatherManagerListener l : listeners) {
                l.onGoogleApiNotAvailable();
            }
        }

        @Override
        public void onLastLocationLoadFailed() {
            Logger.d(TAG, "onLastLocationLoadFailed");
        }

        @Override
        public void onLastLocationAddressLoadSuccess(Location location, Address address) {
            // The address is never null here, because translateLocation reports success only for a
            // non-null address. Coord takes longitude before latitude. Saving, clearing the cached
            // temperature, humidity and AQI, and then forcing both downloads makes the new
            // location drive the next fetch.
            Sys sys = new Sys(address.getCountryCode());
            Coord coord = new Coord(location.getLongitude(), location.getLatitude());
            OutsideWeather outsideWeather = new OutsideWeather(coord, sys, "");

            mAppSettings.saveAutoOrManualFetchedLocalLocation(outsideWeather);
            clearOutsideAndPollutionData();
            forceOutsideWeatherUpdate();

        }

        @Override
        public void onLastLocationAddressLoadFailed() {
            Logger.d(TAG, "onLastLocationAddressLoadFailed please check network connection");
        }
    };

}
