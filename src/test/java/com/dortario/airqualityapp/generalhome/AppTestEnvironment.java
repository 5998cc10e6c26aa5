package com.dortario.airqualityapp.generalhome;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.ClimateDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.ble.SimulatedBle;
import standin.keystore.AndroidKeyStoreStandIn;
import standin.server.HostsStandIn;

/**
 * What every test of the app needs around it, as a phone would have it: the app's singletons of
 * the previous test forgotten (Robolectric keeps static fields between tests), the local hosts
 * stand-in answering for the cloud, weather and air-quality servers, a battery status, the
 * location permissions, and the Bluetooth radio on with the simulated devices.
 */
public final class AppTestEnvironment {

    public static final String USER = "alice";
    public static final String PASSWORD = "secret";

    private static final int SLACK = 3;

    private static HostsStandIn sHosts;
    private static Map<Field, Object> sStatics;

    private AppTestEnvironment() {
    }

    /**
     * Call first in each test (@Before), before the app's code runs. Test classes run with
     * AppTestRunner, which forgets the app's singletons before the Application is created.
     */
    public static HostsStandIn setUp() {
        if (sHosts == null) {
            sHosts = new HostsStandIn();
            try {
                sHosts.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        sHosts.addAccount(USER, PASSWORD);
        System.setProperty("generalhome.hosts.base", sHosts.getBaseUrl());

        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        SimulatedBle.install();
        forgetFileProviderRoots();
        return sHosts;
    }

    /** The sensor as the app's repository has it now, or null. */
    public static SensorData storedSensor(String address) {
        final AtomicReference<SensorData> found = new AtomicReference<>();
        Injection.provideSensorRepository(RuntimeEnvironment.getApplication()).getSensor(address,
                new SensorDataSource.GetSensorCallback() {
                    @Override
                    public void onSensorLoaded(SensorData sensorData) {
                        found.set(sensorData);
                    }

                    @Override
                    public void onDataNotAvailable() {
                    }
                });
        return found.get();
    }

    /** The climate logs by sensor address, as the app's repository has them now. */
    public static Map<String, ArrayList<ClimateDataLog>> storedLogs() {
        final Map<String, ArrayList<ClimateDataLog>> logs = new HashMap<>();
        Injection.provideClimateDataRepository(RuntimeEnvironment.getApplication()).getAllClimateData(
                new ClimateDataSource.LoadAllClimateDataCallback() {
                    @Override
                    public void onAllClimateDataLoaded(int count, Map<String, ArrayList<ClimateDataLog>> bySensor) {
                        logs.putAll(bySensor);
                    }

                    @Override
                    public void onDataNotAvailable() {
                    }
                });
        return logs;
    }

    /**
     * Robolectric gives every test new app folders, while androidx FileProvider keeps the roots it
     * read first in a static cache: without this, a file of a later test lies outside them.
     */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, while the app's worker threads and the
     * simulated radio go on. Fails after timeoutMs.
     */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        // Slack for slower machines: the limits are the times the work takes on a fast one.
        long end = System.currentTimeMillis() + SLACK * timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + SLACK * timeoutMs + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Called by AppTestRunner before each test's Application is created: the app's statics as a
     * new process has them, and the phone's key store there for the first AppSettings.
     */
    public static void beforeApplication() {
        resetSingletons();
        AndroidKeyStoreStandIn.install();
    }

    /**
     * Forgets every app singleton (a static field of a class holding an instance of that class)
     * and gives the app's static flags their first values, as a new process of the app has them,
     * so that each test starts with the new Application's context and database.
     */
    @SuppressWarnings("unchecked")
    private static void resetSingletons() {
        try {
            if (sStatics == null) {
                sStatics = findStatics();
            }
            for (Map.Entry<Field, Object> entry : sStatics.entrySet()) {
                Object first = entry.getValue();
                if (first instanceof Collection) {
                    Collection<Object> now = (Collection<Object>) entry.getKey().get(null);
                    now.clear();
                    now.addAll((Collection<?>) first);
                } else if (first instanceof Map) {
                    Map<Object, Object> now = (Map<Object, Object>) entry.getKey().get(null);
                    now.clear();
                    now.putAll((Map<?, ?>) first);
                } else {
                    entry.getKey().set(null, first);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<Field, Object> findStatics() throws Exception {
        ClassLoader loader = AppTestEnvironment.class.getClassLoader();
        String packagePath = AppTestEnvironment.class.getPackage().getName().replace('.', '/');
        Map<Field, Object> fields = new HashMap<>();
        for (URL root : java.util.Collections.list(loader.getResources(packagePath))) {
            if (!"file".equals(root.getProtocol())) {
                continue;
            }
            File base = new File(root.toURI());
            collect(base, AppTestEnvironment.class.getPackage().getName(), loader, fields);
        }
        return fields;
    }

    private static boolean isMutable(Object collection) {
        String name = collection.getClass().getName();
        return name.startsWith("java.util.") && !name.contains("Unmodifiable")
                && !name.contains("Immutable") && !name.startsWith("java.util.Arrays$")
                && !name.startsWith("java.util.Collections$");
    }

    private static void collect(File dir, String packageName, ClassLoader loader, Map<Field, Object> out)
            throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                collect(file, packageName + "." + name, loader, out);
            } else if (name.endsWith(".class") && !name.contains("$")) {
                Class<?> type = Class.forName(packageName + "." + name.replace(".class", ""), false, loader);
                if (isSingleton(type)) {
                    collectStatics(type, out);
                }
            }
        }
    }

    private static boolean isSingleton(Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * The instance field, the static flags and the static collections (listener lists and such)
     * of a singleton class, with the values they have when the class is first loaded.
     */
    private static void collectStatics(Class<?> type, Map<Field, Object> out) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers)) {
                continue;
            }
            field.setAccessible(true);
            if (Modifier.isFinal(modifiers)) {
                Object value = field.get(null);
                if (value instanceof Collection && isMutable(value)) {
                    out.put(field, new ArrayList<>((Collection<?>) value));
                } else if (value instanceof Map && isMutable(value)) {
                    out.put(field, new HashMap<>((Map<?, ?>) value));
                }
            } else if (field.getType() == type) {
                out.put(field, null);
            } else if (field.getType().isPrimitive()) {
                out.put(field, field.get(null));
            }
        }
    }
}
