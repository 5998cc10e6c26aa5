package com.dortario.airqualityapp.generalhome.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.result.ImmediateReadCommandResult;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Sensor tab (tab 0 of the main screen) as the user sees it, and the sensors the app has
 * stored, written and read through the app's own SensorRepository.
 */
public final class HomeTab {

    private HomeTab() {
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the main screen, which opens on the Sensor tab, and lets its start run. */
    public static ActivityController<MainActivity> open() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The list is loaded off the main thread: it is ready once it holds every stored sensor,
        // or, with none, once the empty view shows and the outdoor panel is hidden.
        final int stored = storedSensorCount();
        AppTestEnvironment.idleUntil(() -> {
            RecyclerView.Adapter adapter = list(controller.get()).getAdapter();
            return stored == 0 ? controller.get().findViewById(R.id.emptyList).getVisibility() == View.VISIBLE
                    && controller.get().findViewById(R.id.outside_weather_data).getVisibility() == View.GONE
                    : adapter != null && adapter.getItemCount() == stored;
        }, 5000);
        return controller;
    }

    /** The repository answers from another thread when its cache is dirty, as after a save. */
    private static int storedSensorCount() {
        final AtomicInteger count = new AtomicInteger(-1);
        Injection.provideSensorRepository(app()).getSensors(new SensorDataSource.LoadSensorsCallback() {
            @Override
            public void onSensorsLoaded(List<SensorData> sensors) {
                count.set(sensors.size());
            }

            @Override
            public void onDataNotAvailable() {
                count.set(0);
            }
        });
        AppTestEnvironment.idleUntil(() -> count.get() >= 0, 5000);
        return count.get();
    }

    public static HomeFragment fragment(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        throw new AssertionError("Sensor tab not shown");
    }

    public static RecyclerView list(MainActivity activity) {
        return fragment(activity).getView().findViewById(R.id.home_table);
    }

    /** The names on the rows of the sensor list, top to bottom, as the list's adapter binds them. */
    public static List<String> rowNames(MainActivity activity) {
        RecyclerView list = list(activity);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(text(row(list, i), R.id.name));
        }
        return names;
    }

    /** A row of the list bound by the list's adapter, as the list would show it. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** True when some view under root shows exactly this text. */
    public static boolean showsText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores a sensor with a reading, as an earlier connection would have left it, last
     * downloaded (and reset) the given number of seconds ago.
     */
    public static void saveSensor(String address, DeviceType type, String name, float temperature,
                                  float humidity, long downloadedSecondsAgo) {
        ImmediateReadCommandResult sensor = new ImmediateReadCommandResult(
                SensorDevice.create(address, name, type));
        sensor.setFirstName(name);
        sensor.setPeriod(120);
        sensor.setTemperature(temperature);
        sensor.setHumidity(humidity);
        sensor.setBatteryLevel(85);
        sensor.setFirmwareVersion("1.0.0");
        sensor.setLastUpdated(TktTimestamp.getCurrentUnixTimestamp());
        Injection.provideSensorRepository(app()).saveSensor(sensor);
        long downloaded = TktTimestamp.getCurrentUnixTimestamp() - downloadedSecondsAgo;
        Map<String, String> times = new HashMap<>();
        times.put("lastdownloaded", String.valueOf(downloaded));
        times.put("resetTimestamp", String.valueOf(downloaded));
        Injection.provideSensorRepository(app()).updateSensor(address, times);
    }
}
