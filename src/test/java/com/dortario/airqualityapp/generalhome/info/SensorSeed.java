package com.dortario.airqualityapp.generalhome.info;

import android.content.Context;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.ble.command.result.ImmediateReadCommandResult;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDeviceFactory;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.ClimateDataSource;
import com.dortario.airqualityapp.generalhome.info.chart.ChartRange;
import com.dortario.airqualityapp.generalhome.infosettings.model.SensorEdit;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import standin.ble.SimulatedBle;
import standin.ble.SimulatedSensor;

/**
 * Puts sensors into the app's database the way the app does: through its create path against a
 * simulated sensor (BLE connection, log download, save, cloud sync), or straight through the
 * app's SensorRepository for sensors that only need to be counted. Also reads back what the app
 * stored, locally and on the cloud stand-in.
 */
public final class SensorSeed {

    private SensorSeed() {
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Adds the simulated sensor to the radio and creates it through the app's create path. */
    public static SensorData create(SimulatedSensor sensor, DeviceType type) throws Exception {
        SimulatedBle.addSensor(sensor);
        ArrayList<SensorDevice> devices = new ArrayList<>();
        devices.add(SensorDeviceFactory.create(sensor.getAddress(), type.toString(), type));
        Injection.provideServiceInvoker(app()).startSensorCreationService(devices);
        final String address = sensor.getAddress();
        AppTestEnvironment.idleUntil(() -> AppTestEnvironment.storedSensor(address) != null
                && !Injection.provideConnectionSession().isBusyWith(address), 20000);
        if (!Injection.provideAppSettings(app()).isUserLoggedIn()) {
            // Logged out, the sensor comes with its whole log, which is stored after its row.
            AppTestEnvironment.idleUntil(() -> storedLogCount(address) >= sensor.getLogCount(), 20000);
        }
        return AppTestEnvironment.storedSensor(address);
    }

    /** How many climate records of the sensor the app has stored. */
    public static int storedLogCount(String address) {
        final AtomicInteger count = new AtomicInteger();
        Injection.provideClimateDataRepository(app()).getClimateData(address,
                ChartRange.fromUnixTimestamp(0, TktTimestamp.getCurrentUnixTimestamp() + 24 * 3600),
                new ClimateDataSource.LoadClimateDataCallback() {
                    @Override
                    public void onClimateDataLoaded(List<ClimateDataLog> dataLogs) {
                        count.set(dataLogs.size());
                    }

                    @Override
                    public void onDataNotAvailable() {
                    }
                });
        return count.get();
    }

    /** Saves a sensor row through SensorRepository only (no radio), optionally showing THI. */
    public static SensorData save(String address, DeviceType type, String name, boolean showThi) {
        ImmediateReadCommandResult result = new ImmediateReadCommandResult(new SensorData(address, type));
        result.setFirstName(name);
        result.setPeriod(120);
        result.setTemperature(21f);
        result.setHumidity(40f);
        result.setBatteryLevel(90);
        result.setFirmwareVersion("1.0.0");
        result.setLastUpdated(TktTimestamp.getCurrentUnixTimestamp());
        Injection.provideSensorRepository(app()).saveSensor(result);
        if (showThi) {
            showThi(address);
        }
        return AppTestEnvironment.storedSensor(address);
    }

    /**
     * Turns THI display on, as a settings save does (the repository writes only when a compared
     * field such as the last-updated time differs).
     */
    public static void showThi(String address) {
        SensorEdit edit = new SensorEdit(AppTestEnvironment.storedSensor(address));
        edit.setShowThi(true);
        edit.setLastUpdated(edit.getLastUpdated() + 1);
        Injection.provideSensorRepository(app()).updateSensor(edit);
    }

    /**
     * Puts the sensor in horticulture mode with the plant, seeding date (Unix seconds), stored
     * growing stage and thresholds given, as a settings save would store them.
     */
    public static void horticulture(String address, int plantId, long startDate, int stageOrder,
                                    Threshold temperature, Threshold humidity) {
        SensorEdit edit = new SensorEdit(AppTestEnvironment.storedSensor(address));
        edit.setShowHorticulture(true);
        edit.setPlantId(plantId);
        edit.setStartDate(startDate);
        edit.setCurrentStageOrder(stageOrder);
        edit.setTemperatureThreshold(temperature);
        edit.setHumidityThreshold(humidity);
        edit.setLastUpdated(edit.getLastUpdated() + 1);
        Injection.provideSensorRepository(app()).updateSensor(edit);
    }

    /**
     * Asks the cloud stand-in for the device as the app's devicepull would (no login: the device
     * pushed while logged out; with user/password: the device of that account). Null when the
     * cloud has no such device.
     */
    public static JSONObject cloudDevice(String address, String user, String password) throws Exception {
        JSONObject request = new JSONObject();
        request.put("command", "devicepull");
        request.put("device_addr", address);
        if (user != null) {
            request.put("user_login", user);
            request.put("user_password", password);
        }
        HttpURLConnection connection = (HttpURLConnection)
                new URL(System.getProperty("generalhome.hosts.base") + "/server.php").openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            JSONObject reply = new JSONObject(scanner.useDelimiter("\\A").next());
            return reply.optInt("success") == 1 ? reply : null;
        } finally {
            connection.disconnect();
        }
    }
}
