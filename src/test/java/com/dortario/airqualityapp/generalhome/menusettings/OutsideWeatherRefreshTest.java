/*
 * Checks that the main screen refreshes the stored outside weather only when the app-lifecycle
 * check flag is raised and the stored reading is at least 3600 s old. setUp resets the
 * environment, takes the shared AppSettings and AppLifeCycle from Injection and raises the flag.
 * The refresh test first stores a reading just under the hour and expects no change. It then
 * stores one just over the hour and resumes the activity, expecting the new values. The offline
 * test removes the active network and expects both the stored reading and the raised flag to
 * survive.
 */
package com.dortario.airqualityapp.generalhome.menusettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.dortario.airqualityapp.generalhome.AppLifeCycle;
import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.main.MainActivity;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.Coord;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.Main;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.OutsideWeather;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.Sys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The outside weather of the chosen city is refreshed from the stand-in when the main
 * screen comes to the foreground, and only when the stored reading is at least an hour old.
 */
@RunWith(AppTestRunner.class)
public class OutsideWeatherRefreshTest {

    // A reading of Berlin that is not the stand-in's (12 °C = 285.15 K, 71 %, AQI 28).
    private static final float OLD_KELVIN = 280.0f;

    private Application mApp;
    private AppSettings mAppSettings;
    private AppLifeCycle mAppLifeCycle;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        mApp = RuntimeEnvironment.getApplication();
        mAppSettings = Injection.provideAppSettings(mApp);
        mAppLifeCycle = Injection.provideAppLifeCycle(mApp);
        // The app has just come to the foreground.
        mAppLifeCycle.setToCheckNewWeatherData(true);
    }

    @Test
    public void readingIsRefreshedOnlyOnceItIsAnHourOld() throws Exception {
        // 59 * 60 = 3540 s, sixty seconds short of the hour, so the stored temperature must stay
        // OLD_KELVIN.
        storeBerlinReadAgo(59 * 60);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Let a request, if any were made, come back.
        Thread.sleep(300);
        // The condition is already true and the limit is zero, so nothing is awaited here. The
        // assertion below is what proves that no refresh replaced the reading.
        AppTestEnvironment.idleUntil(() -> true, 0);
        assertEquals(OLD_KELVIN, mAppSettings.getOutsideWeather().getMain().getTemp(), 0.01);

        // 61 * 60 = 3660 s, past the 3600 s mark, so this time a refresh is expected.
        storeBerlinReadAgo(61 * 60);
        // Raised again so that the resume below counts as a new foreground visit, as in setUp.
        mAppLifeCycle.setToCheckNewWeatherData(true);
        // Pausing and resuming the same controller brings the existing activity back to the
        // foreground without creating it again.
        main.pause().resume();
        // Waits up to 20000 ms for both the ozone AQI and the temperature to change, so the
        // assertions run only after both parts of the refresh are stored.
        AppTestEnvironment.idleUntil(() -> mAppSettings.getOzone().getData().getAqi() == 28
                && mAppSettings.getOutsideWeather().getMain().getTemp() != OLD_KELVIN, 20000);
        assertEquals(285.15, mAppSettings.getOutsideWeather().getMain().getTemp(), 0.01);
        assertEquals(71, mAppSettings.getOutsideWeather().getMain().getHumidity(), 0.01);
    }

    @Test
    public void offlineTheCheckIsLeftForTheNextResume() {
        // 2 * 60 * 60 = 7200 s, well past the hour, so only the missing network can hold the
        // refresh back.
        storeBerlinReadAgo(2 * 60 * 60);
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        Robolectric.buildActivity(MainActivity.class).setup();

        // The flag is still true, so the check was not used up and waits for the next resume.
        assertTrue(mAppLifeCycle.isToCheckNewWeatherData());
        assertEquals(OLD_KELVIN, mAppSettings.getOutsideWeather().getMain().getTemp(), 0.01);
    }

    /**
     * The reading's timestamp is in Unix seconds: the current time in milliseconds divided by
     * 1000, minus the requested age.
     */
    private void storeBerlinReadAgo(long seconds) {
        mAppSettings.setOutsideWeather(new OutsideWeather(new Coord(13.41053, 52.52437),
                new Main(OLD_KELVIN, 60f), new Sys("DE"), System.currentTimeMillis() / 1000 - seconds, "Berlin"));
    }
}
