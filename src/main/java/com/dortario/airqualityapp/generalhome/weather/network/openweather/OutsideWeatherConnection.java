/*
 * Fetches current weather for a location over HTTPS and parses the JSON body into a new
 * OutsideWeather with Gson. getOutsideWeather takes the coordinates from the OutsideWeather it is
 * given, builds a query string, connects with timeouts, reads and logs the whole body and returns
 * the parsed object, or null on a URL, I/O or JSON parse error. One shared instance is handed out
 * through getInstance.
 */
package com.dortario.airqualityapp.generalhome.weather.network.openweather;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.server.NetworkManager;
import com.dortario.airqualityapp.generalhome.server.Servers;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.OutsideWeather;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class OutsideWeatherConnection {
    private final String TAG = "OutsideWeatherConnection";

    private static OutsideWeatherConnection mInstance;
    private final String BASE_URL = "https://api.openweathermap.org/data/2.5/weather?";
    private final String APP_ID = "YOUR_OPENWEATHERMAP_APP_ID";
    /**
     * Both timeouts are in milliseconds, so each limit is 15 seconds.
     */
    private final int CONN_TIMEOUT = 15000;
    private final int READ_TIMEOUT = 15000;

    /**
     * Runs once, when getInstance first creates the shared instance.
     */
    private OutsideWeatherConnection() {
        AirComfortApplication.logDiffSinceStart(TAG);
    }

    /**
     * The NetworkManager argument is not kept; the first call creates the instance and later calls
     * return it. The null check is not synchronized.
     */
    public static OutsideWeatherConnection getInstance(NetworkManager networkManager) {
        if (mInstance == null) {
            mInstance = new OutsideWeatherConnection();
        }

        return mInstance;
    }

    //https://api.openweathermap.org/data/2.5/weather?lat=LAT&lon=LON&appid=APP_ID
    public OutsideWeather getOutsideWeather(OutsideWeather outsideWeather) {
        // Reads the coordinates through getCoord; a null here throws NullPointerException, which
        // none of the catch blocks below handles, so it reaches the caller.
        StringBuilder urlParameters = buildOutsideWeatherParameters(outsideWeather);

        HttpURLConnection con = null;

        try {
            URL url = new URL(urlParameters.toString());

            con = initConnection(url);

            // getResponseCode blocks until the status line arrives and throws IOException if the
            // server cannot be reached.
            int responseCode = con.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                disconnectFrom(con);
            }

            Logger.d(TAG, "Response Code : " + responseCode);
            // The app id is masked so it never reaches the log
            Logger.d(TAG, "Sending GET request to URL: " + urlParameters.toString().replace(APP_ID, "***"));

            // Reading the body can throw IOException, and malformed JSON makes Gson throw
            // JsonSyntaxException, a subclass of JsonParseException; both are caught below.
            return getOutsideWeatherResponse(con);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs after the return value is built and on every exception path,
            // so the connection is released either way.
            disconnectFrom(con);
        }

        // Reached only after one of the three catch blocks ran; callers get null instead of an
        // exception.
        return null;
    }

    private void disconnectFrom(HttpURLConnection httpURLConnection) {
        Logger.d(TAG, "Disconnecting from " + "OPEN WEATHER");

        // con is still null when new URL or openConnection threw, and the check keeps the finally
        // block from failing then.
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
    }

    /**
     * Example: lat 51.5 and lon -0.12 give the value of Servers.hostsBase for the base, then
     * "lat=51.5&lon=-0.12&appid=" and the id.
     */
    private StringBuilder buildOutsideWeatherParameters(OutsideWeather outsideWeather) {
        return new StringBuilder()
                .append(Servers.hostsBase(BASE_URL))
                .append("lat=")
                .append(String.valueOf(outsideWeather.getCoord().getLat()))
                .append("&lon=")
                .append(String.valueOf(outsideWeather.getCoord().getLon()))
                .append("&appid=")
                .append(APP_ID);
    }

    private HttpURLConnection initConnection(URL url) throws IOException {
        HttpURLConnection con;

        // openConnection does not yet contact the server; the timeouts must be set before connect
        // is called to take effect.
        con = (HttpURLConnection) url.openConnection();

        con.setConnectTimeout(CONN_TIMEOUT);
        con.setReadTimeout(READ_TIMEOUT);

        con.connect();

        return con;
    }

    private OutsideWeather getOutsideWeatherResponse(HttpURLConnection con) throws IOException {
        Gson gson = new GsonBuilder().create();
        BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuffer response = new StringBuffer();

        // readLine drops line breaks, so the lines are joined without them, which JSON parsing
        // does not need.
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }

        in.close();

        Logger.d(TAG, response.toString());

        // Gson returns null for an empty body rather than throwing.
        return gson.fromJson(response.toString(), OutsideWeather.class);
    }
}
