/*
 * Fetches air-quality data for a location over HTTPS and parses the JSON body into a Pollution
 * with Gson. getPollution builds the request from the latitude and longitude held in an
 * OutsideWeather, opens a connection with timeouts, reads the whole body and returns the parsed
 * object, or null if any exception is thrown. One shared instance is handed out through
 * getInstance.
 */
package com.dortario.airqualityapp.generalhome.weather.network.airqualityindex;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.server.NetworkManager;
import com.dortario.airqualityapp.generalhome.server.Servers;
import com.dortario.airqualityapp.generalhome.weather.data.airqualityindex.Pollution;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.OutsideWeather;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PollutionConnection {
    private final String TAG = "PollutionConnection";

    /**
     * Set on the first getInstance call and reused after that.
     */
    private static PollutionConnection mInstance;
    private final String BASE_URL = "https://api.waqi.info/feed/";
    private final String APP_ID = "YOUR_WAQI_TOKEN";
    /**
     * Both timeouts are in milliseconds, so each limit is 15 seconds.
     */
    private final int CONN_TIMEOUT = 15000;
    private final int READ_TIMEOUT = 15000;

    private NetworkManager mNetworkManager;

    private PollutionConnection(NetworkManager networkManager) {
        mNetworkManager = Preconditions.checkNotNull(networkManager);
    }

    /**
     * The argument is used only on the first call; later calls return the existing instance and
     * ignore it. The null check is not synchronized.
     */
    public static PollutionConnection getInstance(NetworkManager networkManager) {
        if (mInstance == null) {
            mInstance = new PollutionConnection(networkManager);
        }

        return mInstance;
    }

    //https://api.waqi.info/feed/geo:INSERT_LATITUDE;INSERT_LONGITUDE/?token=INSERT_TOKEN
    public Pollution getPollution(OutsideWeather outsideWeather) {
        // Reads the coordinates through getCoord, so outsideWeather and its Coord must be
        // non-null; a NullPointerException here is caught below and turns into a null result.
        StringBuilder urlParameters = buildPollutionParameters(outsideWeather);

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
            // The token is masked so it never reaches the log
            Logger.d(TAG, "Sending GET request to URL: " + urlParameters.toString().replace(APP_ID, "***"));

            // Reading the body can throw IOException, and a body that is not valid JSON makes Gson
            // throw; both land in the catch blocks.
            return getPollutionResponse(con);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs after the return value is built and on every exception path,
            // so the connection is released either way.
            disconnectFrom(con);
        }

        // Reached only after one of the catch blocks ran; callers get null instead of an
        // exception.
        return null;
    }

    private void disconnectFrom(HttpURLConnection httpURLConnection) {
        Logger.d(TAG, "Disconnecting from " + "AIR QUALITY INDEX");

        // con is still null when new URL or openConnection threw, and the check keeps the finally
        // block from failing then.
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
    }

    /**
     * Example: lat 51.5 and lon -0.12 give the value of Servers.hostsBase for the base, then
     * "geo:51.5;-0.12/?token=" and the token.
     */
    private StringBuilder buildPollutionParameters(OutsideWeather outsideWeather) {
        // https://api.waqi.info/feed/geo:lat;lng/?token=APP_ID
        return new StringBuilder()
                .append(Servers.hostsBase(BASE_URL))
                .append("geo:")
                .append(String.valueOf(outsideWeather.getCoord().getLat()))
                .append(";")
                .append(String.valueOf(outsideWeather.getCoord().getLon()))
                .append("/?token=")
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

    private Pollution getPollutionResponse(HttpURLConnection con) throws IOException {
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

        // Gson returns null for an empty body rather than throwing.
        return gson.fromJson(response.toString(), Pollution.class);
    }
}
