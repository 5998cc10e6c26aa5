/*
 * Tests that AppLifeCycle reacts when the app comes to the foreground and when it leaves, by
 * starting WhatIsThiActivity under Robolectric. Before each test, setUp prepares the environment,
 * takes the app's lifecycle object from Injection and registers a callback that counts
 * outdated-firmware reports. The firmware tests store one sensor with a chosen version, start the
 * screen, and then advance the main looper's clock in steps, checking the count before and after
 * the two-second mark. The last test flips both foreground flags to false, then rotates and leaves
 * the screen to see which step sets them back.
 */
package com.dortario.airqualityapp.generalhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Looper;

import com.dortario.airqualityapp.generalhome.ble.command.result.ImmediateReadCommandResult;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.menu.WhatIsThiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The checks made when the app comes to the foreground, and the flags reset when it leaves.
 */
@RunWith(AppTestRunner.class)
public class AppLifeCycleTest {

    /**
     * The one sensor each test stores, so every test has at most one sensor that could be
     * reported.
     */
    private static final String ADDRESS = "C4:BE:84:02:00:01";

    private Application mApp;
    private AppLifeCycle mLifeCycle;
    /**
     * JUnit makes a new test object for each test, so every test starts counting from zero.
     */
    private final AtomicInteger mOutdatedCalls = new AtomicInteger();

    @Before
    public void setUp() {
        // Must run before the Injection calls below, so that the hosts, permissions and radio are
        // in place when the app's objects are built.
        AppTestEnvironment.setUp();
        mApp = RuntimeEnvironment.getApplication();
        mLifeCycle = Injection.provideAppLifeCycle(mApp);
        mLifeCycle.register(new AppLifeCycle.OnFirmwareOutdatedCallback() {
            @Override
            public void onOutdatedSensor() {
                mOutdatedCalls.incrementAndGet();
            }
        });
    }

    @Test
    public void comingToTheForegroundReportsSensorsWithOutdatedFirmwareTwoSecondsLater() {
        // The bundled Air Comfort firmware is 0.7.2.
        storeSensor("0.6.9");

        Robolectric.buildActivity(WhatIsThiActivity.class).setup();
        // 1900 ms of looper time is still under the two-second delay, so no report may have
        // arrived yet.
        idleFor(1900);
        assertEquals(0, mOutdatedCalls.get());

        // The count runs on worker threads and reports 50 ms later on the main thread.
        idleFor(200);
        // Each round sleeps 20 ms of real time so the worker threads can progress, then advances
        // the looper 50 ms to run the posted report; the loop stops at the first report and gives
        // up after 100 rounds, about 2 s of real time.
        for (int i = 0; i < 100 && mOutdatedCalls.get() == 0; i++) {
            sleep(20);
            idleFor(50);
        }
        // Exactly one: the loop stops at the first report, so a second report delivered in the
        // same step would show here as 2.
        assertEquals(1, mOutdatedCalls.get());
    }

    @Test
    public void upToDateSensorsAreNotReported() {
        // Matches the bundled version, so the check finds nothing outdated.
        storeSensor("0.7.2");

        Robolectric.buildActivity(WhatIsThiActivity.class).setup();
        // Past the two-second mark, then real time for the workers, then 100 ms of looper time,
        // which covers the 50 ms delay of any report.
        idleFor(2100);
        sleep(300);
        idleFor(100);

        assertEquals(0, mOutdatedCalls.get());
    }

    @Test
    public void leavingTheAppResetsTheForegroundFlagsButRotatingDoesNot() {
        ActivityController<WhatIsThiActivity> screen = Robolectric.buildActivity(WhatIsThiActivity.class).setup();
        // Both flags are first set to false, so that the assertions can tell whether something set
        // them back to true.
        mLifeCycle.setToCheckNewWeatherData(false);
        mLifeCycle.setShowFirmwareUpdateRequiredDialogDisplay(false);

        Configuration landscape = new Configuration(screen.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A rotation must leave both flags false.
        screen.configurationChange(landscape);
        assertFalse(mLifeCycle.isToCheckNewWeatherData());
        assertFalse(mLifeCycle.isToShowFirmwareUpdateRequiredDialog());

        // Leaving through pause and stop sets both flags back to true.
        screen.pause().stop();
        assertTrue(mLifeCycle.isToCheckNewWeatherData());
        assertTrue(mLifeCycle.isToShowFirmwareUpdateRequiredDialog());
    }

    private void storeSensor(String firmware) {
        ImmediateReadCommandResult sensor = new ImmediateReadCommandResult(
                SensorDevice.create(ADDRESS, "Kitchen", DeviceType.AIR_COMFORT_TI));
        sensor.setFirstName("Kitchen");
        sensor.setFirmwareVersion(firmware);
        // Stored in seconds: for example, 1700000000123 ms becomes 1700000000.
        sensor.setLastUpdated(System.currentTimeMillis() / 1000);
        Injection.provideSensorRepository(mApp).saveSensor(sensor);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Turns an interruption into a test failure instead of passing it on as a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Advances the main looper's clock and runs the tasks that fall due, without waiting in real
     * time.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
