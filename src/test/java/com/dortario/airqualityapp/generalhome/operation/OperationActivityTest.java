package com.dortario.airqualityapp.generalhome.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.SessionWatch;
import com.dortario.airqualityapp.generalhome.ble.connect.ConnectionSession;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.home.HomeTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ble.SimulatedBle;
import standin.ble.SimulatedGateway;
import standin.ble.SimulatedSensor;

/**
 * The operations page, with the command the radio works on, the ones waiting, the ones that
 * failed, and Retry and Cancel for those.
 */
@RunWith(AppTestRunner.class)
public class OperationActivityTest {

    private static final String FAR = "C4:BE:84:38:00:01";
    private static final String NEAR = "C4:BE:84:38:00:02";
    private static final String WRONG = "C4:BE:84:38:00:03";

    private Application mApp;
    private ConnectionSession mSession;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        mApp = RuntimeEnvironment.getApplication();
        mSession = Injection.provideConnectionSession();
    }

    @Test
    public void sensorOutOfRangeIsListedAsFailedAndRetryReadsItOnceItIsBack() throws Exception {
        SimulatedSensor near = SimulatedSensor.airComfort(NEAR);
        near.setReadings(24f, 50f);
        SimulatedBle.addSensor(near);
        HomeTab.saveSensor(FAR, DeviceType.AIR_COMFORT_TI, "Garden", 21f, 40f, 60);
        HomeTab.saveSensor(NEAR, DeviceType.AIR_COMFORT_TI, "Hall", 21f, 40f, 60);
        List<String> commands = SessionWatch.startedCommands();
        SessionWatch.startAndAwaitBusy(() -> refresh(FAR, NEAR));
        // No answer from the sensor far away: its connection times out after 15 s. The session
        // is not busy for a moment between the two sensors, so the wait is for the second one.
        awaitRadio(() -> commands.size() == 2 && !mSession.isBusy(), 25000);

        OperationActivity page = Robolectric.buildActivity(OperationActivity.class).setup().get();
        AppTestEnvironment.idleUntil(() -> true, 0);

        assertEquals(View.VISIBLE, page.findViewById(R.id.retry_button).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.cancel_button).getVisibility());
        assertEquals(mApp.getString(R.string.failed, 1), text(page, R.id.failedCount));
        assertEquals(FAR, mSession.getFailedConnections().get(0).getDeviceAddress());
        assertEquals(24f, AppTestEnvironment.storedSensor(NEAR).getTemperature(), 0.1f);

        SimulatedSensor far = SimulatedSensor.airComfort(FAR);
        far.setReadings(27f, 45f);
        SimulatedBle.addSensor(far);
        page.findViewById(R.id.retry_button).performClick();

        // The page closes a moment after the session stops being busy.
        awaitRadio(() -> AppTestEnvironment.storedSensor(FAR).getTemperature() > 26f && !mSession.isBusy()
                && page.isFinishing(), 10000);
        AppTestEnvironment.idleUntil(() -> true, 0);
        assertTrue(page.isFinishing());
        assertTrue(mSession.getFailedConnections().isEmpty());
        assertEquals(Arrays.asList("IMMEDIATE_READ " + FAR, "IMMEDIATE_READ " + NEAR, "IMMEDIATE_READ " + FAR),
                commands);
    }

    @Test
    public void cancelDropsTheFailedCommandsAndClosesThePage() throws Exception {
        // Not the sensor answers at its address: the read finds none of the sensor's services.
        SimulatedBle.addGateway(new SimulatedGateway(WRONG));
        HomeTab.saveSensor(WRONG, DeviceType.AIR_COMFORT_TI, "Garden", 21f, 40f, 60);
        List<String> commands = SessionWatch.startedCommands();
        refresh(WRONG);
        awaitRadio(() -> !mSession.isBusy() && mSession.getFailedConnections().size() == 1, 15000);

        OperationActivity page = Robolectric.buildActivity(OperationActivity.class).setup().get();
        AppTestEnvironment.idleUntil(() -> true, 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.cancel_button).getVisibility());
        assertEquals(mApp.getString(R.string.failed, 1), text(page, R.id.failedCount));

        page.findViewById(R.id.cancel_button).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);

        assertTrue(page.isFinishing());
        assertTrue(mSession.getFailedConnections().isEmpty());
        assertEquals(Collections.singletonList("IMMEDIATE_READ " + WRONG), commands);
    }

    /** The refresh of the stored sensors that the Info page's refresh button starts. */
    private void refresh(String... addresses) throws Exception {
        ArrayList<SensorData> sensors = new ArrayList<>();
        for (String address : addresses) {
            sensors.add(AppTestEnvironment.storedSensor(address));
        }
        Injection.provideServiceInvoker(mApp).startRefreshSensorDataService(sensors);
    }

    /**
     * Waits for the radio without running the main looper: a Sensor tab left by an earlier test
     * may still spin its refresh card while a connection runs, and the spin would keep the main
     * looper busy until the connection ends.
     */
    private static void awaitRadio(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("radio not done within " + timeoutMs + " ms", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static String text(OperationActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
