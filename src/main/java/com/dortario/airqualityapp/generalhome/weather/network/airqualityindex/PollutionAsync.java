/*
 * Runs a pollution lookup off the main thread: doInBackground passes the first OutsideWeather to
 * PollutionConnection, and onPostExecute hands the parsed Pollution to WeatherManager on the UI
 * thread.
 */
package com.dortario.airqualityapp.generalhome.weather.network.airqualityindex;

import android.os.AsyncTask;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.weather.WeatherManager;
import com.dortario.airqualityapp.generalhome.weather.data.airqualityindex.Pollution;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.OutsideWeather;

public class PollutionAsync extends AsyncTask<OutsideWeather, Void, Pollution> {
    private final String TAG = "PollutionAsync";

    private WeatherManager mWeatherManager;
    private PollutionConnection mPollutionConnection;

    public PollutionAsync(WeatherManager weatherManager, PollutionConnection pollutionConnection) {
        mWeatherManager = Preconditions.checkNotNull(weatherManager);
        mPollutionConnection = Preconditions.checkNotNull(pollutionConnection);
    }

    @Override
    protected Pollution doInBackground(OutsideWeather... params) {
        // Only params[0] is read, so execute must be given at least one OutsideWeather or this
        // throws ArrayIndexOutOfBoundsException.
        return mPollutionConnection.getPollution(params[0]);
    }

    @Override
    protected void onPostExecute(Pollution pollution) {
        super.onPostExecute(pollution);

        // The value may be null when the request or parsing failed, and it still goes to
        // onPollutionLoadSuccess.
        mWeatherManager.onPollutionLoadSuccess(pollution);
    }
}
