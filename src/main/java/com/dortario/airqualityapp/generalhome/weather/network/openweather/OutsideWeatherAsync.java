/*
 * Runs a current-weather lookup off the main thread: doInBackground passes the first
 * OutsideWeather, which carries the coordinates, to OutsideWeatherConnection, and onPostExecute
 * hands the parsed result to WeatherManager on the UI thread.
 */
package com.dortario.airqualityapp.generalhome.weather.network.openweather;

import android.os.AsyncTask;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.weather.WeatherManager;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.OutsideWeather;

public class OutsideWeatherAsync extends AsyncTask<OutsideWeather, Void, OutsideWeather> {
    private final String TAG = "OutsideWeatherAsync";

    private WeatherManager mWeatherManager;
    private OutsideWeatherConnection mOutsideWeatherConnection;

    public OutsideWeatherAsync(WeatherManager weatherManager, OutsideWeatherConnection outsideWeatherConnection) {
        mWeatherManager = Preconditions.checkNotNull(weatherManager);
        mOutsideWeatherConnection = Preconditions.checkNotNull(outsideWeatherConnection);
    }

    @Override
    protected OutsideWeather doInBackground(OutsideWeather... params) {
        // Only params[0] is read, so execute must be given at least one OutsideWeather or this
        // throws ArrayIndexOutOfBoundsException.
        return mOutsideWeatherConnection.getOutsideWeather(params[0]);
    }

    @Override
    protected void onPostExecute(OutsideWeather outsideWeather) {
        super.onPostExecute(outsideWeather);

        // The value may be null when the request or parsing failed, and it still goes to
        // onOutsideWeatherLoadSuccess.
        mWeatherManager.onOutsideWeatherLoadSuccess(outsideWeather);
    }
}
