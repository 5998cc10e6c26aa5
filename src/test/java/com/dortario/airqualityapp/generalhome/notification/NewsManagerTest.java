/*
 * Checks how stored sensor readings become news entries, typed by the constants below, and
 * notifications. After a reset of the environment and the test store, setUp moves the clock past
 * the start-up window so changes are watched. Each test stores one sensor with in-range values,
 * then writes readings or settings through the sensor repository's updateSensor. It then compares
 * the set of news types in the news repository and the sorted texts of notifications on the news
 * channel. One test refreshes over simulated BLE instead. The THI tests turn the THI display on
 * and gain THI access either by a restored subscription or by the free trial.
 */
package com.dortario.airqualityapp.generalhome.notification;

import com.android.billingclient.api.TestStore;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.result.ImmediateReadCommandResult;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.inapppurchase.InAppPurchaseData;
import com.dortario.airqualityapp.generalhome.data.news.NewsData;
import com.dortario.airqualityapp.generalhome.data.source.InAppPurchaseDataSource;
import com.dortario.airqualityapp.generalhome.data.source.NewsDataSource;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import standin.ble.SimulatedBle;
import standin.ble.SimulatedSensor;

/**
 * The alerts and news made from each stored sensor reading.
 */
@RunWith(AppTestRunner.class)
public class NewsManagerTest {

    /**
     * The one sensor address every test stores and updates.
     */
    private static final String ADDRESS = "C4:BE:84:08:00:01";
    /**
     * News type codes, compared with NewsData.getNewsType.
     */
    private static final int BATTERY_LOW = 1;
    private static final int HUMIDITY_LOW = 3;
    private static final int HUMIDITY_HIGH = 4;
    private static final int TEMPERATURE_LOW = 5;
    private static final int TEMPERATURE_HIGH = 6;
    private static final int MOISTURE_LOW = 15;
    private static final int MOISTURE_HIGH = 16;
    private static final int NUTRIENT_LOW = 17;
    private static final int THI_MILD = 19;
    private static final int THI_MODERATE = 20;
    private static final int THI_SEVERE = 21;
    private static final int THI_VERY_SEVERE = 9;

    private Application mApp;
    private NotificationManager mNotifications;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        // Clears purchases owned in the test store, so THI stays unpaid unless a test adds a
        // subscription.
        TestStore.reset();
        mApp = RuntimeEnvironment.getApplication();
        mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // News are watched from 5 s after the app starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void aReadingOutsideTheLimitsBecomesNewsAndANotification() throws Exception {
        // 31 °C lies above the default upper limit of 28 and 50 % inside 35..65, so of the
        // readings only temperature should raise news.
        SimulatedSensor sensor = SimulatedSensor.airComfort(ADDRESS);
        sensor.setReadings(31f, 50f);
        // Battery 15 is below the level of 20 that the next test shows raises no battery news.
        sensor.setBattery(15);
        SimulatedBle.addSensor(sensor);
        // The sensor is stored as well, so the refresh service gets a stored record to update.
        storeSensor(DeviceType.AIR_COMFORT_TI);
        update("lastdownloaded", String.valueOf(System.currentTimeMillis() / 1000));

        // The sensor page's refresh.
        Injection.provideServiceInvoker(mApp).startRefreshSensorDataService(
                new ArrayList<>(Collections.singletonList(AppTestEnvironment.storedSensor(ADDRESS))));
        // Waits up to 20000 ms for the temperature news and for the BLE session to end, so no
        // notification is still to come.
        AppTestEnvironment.idleUntil(() -> newsTypes().contains(TEMPERATURE_HIGH)
                && !Injection.provideConnectionSession().isBusy(), 20000);

        assertEquals(set(BATTERY_LOW, TEMPERATURE_HIGH), newsTypes());
        // notificationTexts sorts its result, so battery comes before temperature whatever the
        // posting order.
        assertEquals(Arrays.asList("Air Comfort: battery is very low. Please replace it.",
                "Air Comfort: temperature is too high."), notificationTexts());
    }

    @Test
    public void airSensorAlertsOnlyBeyondTheLimitsAndClearWhenBackInside() {
        // Limits as stored for a new sensor: temperature 22..28, humidity 35..65.
        storeSensor(DeviceType.AIR_COMFORT_TI);

        // Readings exactly on the limits, 28 °C and 65 %, raise nothing, so the limits count as
        // inside, and battery 20 is not low.
        reading("28", "65", "20");
        assertEquals(set(), newsTypes());

        // 28.5 > 28, 34 < 35 and battery 19 < 20 raise three kinds of news at once.
        reading("28.5", "34", "19");
        assertEquals(set(BATTERY_LOW, TEMPERATURE_HIGH, HUMIDITY_LOW), newsTypes());

        // 21 < 22 and 66 > 65 switch both alerts to the opposite side, and the earlier
        // high-temperature and low-humidity news are gone.
        reading("21", "66", "19");
        assertEquals(set(BATTERY_LOW, TEMPERATURE_LOW, HUMIDITY_HIGH), newsTypes());

        // With every value back inside, the set is empty again, so a reading clears earlier alerts
        // of its kind.
        reading("25", "50", "80");
        assertEquals(set(), newsTypes());
    }

    @Test
    public void soilAlertsAreNewsButNotifyOnlyWhenTheirSwitchIsOn() {
        // Limits as stored for a new sensor: moisture 0..70 and nutrient from 0, switches off.
        storeSensor(DeviceType.SOIL_QUALITY);
        // A nutrient floor of 500 makes the reading of 100 below it.
        update("nutrient_min", "500");

        // Moisture 75 exceeds 70 and nutrient 100 is below 500: two news items, but no
        // notification while the switches are off.
        soilReading("75", "100");
        assertEquals(set(MOISTURE_HIGH, NUTRIENT_LOW), newsTypes());
        assertEquals(Collections.emptyList(), notificationTexts());

        // The moisture switch turned on in the sensor settings.
        update("moist_notif", "1");
        // The settings change stores the sensor again, which re-evaluates the same reading without
        // a new one.
        assertEquals(set(MOISTURE_HIGH, NUTRIENT_LOW), newsTypes());
        // Only the moisture notification appears; nutrient news still posts nothing.
        assertEquals(Collections.singletonList("Greenhouse: soil moisture is too high."), notificationTexts());

        // Raising the moisture floor to 10 puts the next moisture of 5 below it; nutrient 800 is
        // above 500, so nutrient news clears.
        update("moist_min", "10");
        soilReading("5", "800");
        assertEquals(set(MOISTURE_LOW), newsTypes());
        // Two notifications: the earlier high-moisture one and the new low-moisture one.
        assertEquals(2, notificationTexts().size());
    }

    @Test
    public void thiNewsNeedPaidThiAndAreRemovedWithout() throws Exception {
        storeSensor(DeviceType.AIR_COMFORT_TI);
        // The THI display is turned on, so THI news depends only on whether THI is paid.
        update("show_thi", "1");
        // A THI item from when THI was paid.
        Injection.provideNewsRepository(mApp).saveNews(new NewsData(ADDRESS, "Greenhouse", 1L, THI_SEVERE));

        // At 100 % humidity the THI equals the temperature in Fahrenheit: 28 C gives 82.4.
        reading("28", "100", "80");
        // 100 % exceeds 65 and 28 °C is on the limit, so only high humidity is listed, and the
        // stored THI_SEVERE item from the unpaid period is gone.
        assertEquals(set(HUMIDITY_HIGH), newsTypes());

        // A subscription the store reports as owned when purchases are restored.
        TestStore.addOwned(BillingClient.SkuType.SUBS, new Purchase(new JSONObject()
                .put("orderId", "order-5").put("packageName", mApp.getPackageName())
                .put("productId", "com.dortario.airqualityapp.generalhome.thi.sub.05")
                .put("purchaseTime", 1L).put("purchaseState", Purchase.PurchaseState.PURCHASED)
                .put("purchaseToken", "token-5").toString(), ""));
        // Restoring purchases reads the owned subscription from the test store and records it in
        // the in-app purchase repository.
        Injection.provideBillingManager(mApp).restorePurchases();
        // Waits up to 5000 ms until the repository marks the subscription as THI purchased.
        AppTestEnvironment.idleUntil(() -> isPurchased("com.dortario.airqualityapp.generalhome.thi.sub.05"), 5000);

        reading("28", "100", "80");
        // The same reading, with THI paid, now adds THI_SEVERE for a THI of 82.4.
        assertEquals(set(HUMIDITY_HIGH, THI_SEVERE), newsTypes());
    }

    @Test
    public void duringTheTrialEachThiBandMakesItsOwnNews() {
        storeSensor(DeviceType.AIR_COMFORT_TI);
        update("show_thi", "1");
        // The user's "free trial" choice in the purchase options.
        Injection.provideTrialManager(mApp).enable30daysFreeTrial();

        // At 100 % humidity these give THI 66.2, 69.8, 75.2, 82.4 and 91.4; 0 in expected means no
        // THI news.
        String[] celsius = {"19", "21", "24", "28", "33"};
        int[] expected = {0, THI_MILD, THI_MODERATE, THI_SEVERE, THI_VERY_SEVERE};
        for (int i = 0; i < celsius.length; i++) {
            reading(celsius[i], "100", "80");
            Set<Integer> thi = newsTypes();
            // Humidity 100 is always high, 19 and 21 are below 22, and 33 is above 28, so these
            // types are removed to leave only the THI band.
            thi.remove(HUMIDITY_HIGH);
            thi.remove(TEMPERATURE_LOW);
            thi.remove(TEMPERATURE_HIGH);
            // The message names the temperature, so a failure shows which band went wrong.
            assertEquals(celsius[i] + " C", expected[i] == 0 ? set() : set(expected[i]), thi);
        }
    }

    private void storeSensor(DeviceType type) {
        ImmediateReadCommandResult sensor = new ImmediateReadCommandResult(
                SensorDevice.create(ADDRESS, "Greenhouse", type));
        sensor.setFirstName("Greenhouse");
        sensor.setPeriod(120);
        sensor.setBatteryLevel(80);
        sensor.setFirmwareVersion("1.0.0");
        // Every stored value lies inside the default limits, so storing the sensor raises no news
        // by itself.
        sensor.setTemperature(25f);
        sensor.setHumidity(50f);
        sensor.setMoisture(30f);
        sensor.setNutrient(1500f);
        sensor.setLastUpdated(System.currentTimeMillis() / 1000);
        Injection.provideSensorRepository(mApp).saveSensor(sensor);
    }

    /** A new reading stored for the sensor, as its commands store them. */
    private void reading(String temperature, String humidity, String battery) {
        // The keys are the stored column names: data2 holds temperature, data1 humidity.
        Map<String, String> values = new HashMap<>();
        values.put("data2", temperature);
        values.put("data1", humidity);
        values.put("battery_level", battery);
        Injection.provideSensorRepository(mApp).updateSensor(ADDRESS, values);
    }

    /**
     * data5 holds soil moisture and data6 nutrient.
     */
    private void soilReading(String moisture, String nutrient) {
        Map<String, String> values = new HashMap<>();
        values.put("data5", moisture);
        values.put("data6", nutrient);
        Injection.provideSensorRepository(mApp).updateSensor(ADDRESS, values);
    }

    /** A setting changed on the sensor's settings page; it stores the sensor again too. */
    private void update(String column, String value) {
        Injection.provideSensorRepository(mApp).updateSensor(ADDRESS, Collections.singletonMap(column, value));
    }

    private Set<Integer> newsTypes() {
        // A TreeSet drops duplicate types and keeps them ordered, so it compares equal to the sets
        // built by set().
        final Set<Integer> types = new TreeSet<>();
        Injection.provideNewsRepository(mApp).getAllNews(new NewsDataSource.LoadNewsCallback() {
            @Override
            public void onNewsLoaded(List<NewsData> news) {
                for (NewsData item : news) {
                    types.add(item.getNewsType());
                }
            }

            @Override
            public void onNewsDataNotAvailable() {
            }
        });
        return types;
    }

    /** The news notifications: a BLE session also posts its sync status, on another channel. */
    private List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        for (Notification notification : shadowOf(mNotifications).getAllNotifications()) {
            // Only notifications on the channel named by R.string.notification_id count as news
            // notifications.
            if (mApp.getString(R.string.notification_id).equals(notification.getChannelId())) {
                texts.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            }
        }
        Collections.sort(texts);
        return texts;
    }

    private boolean isPurchased(final String sku) {
        // A one-element array lets the anonymous callback write the result; it stays false unless
        // the callback runs before the return.
        final boolean[] purchased = new boolean[1];
        Injection.provideInAppPurchaseRepository(mApp).getInAppPurchases(
                new InAppPurchaseDataSource.OnLoadInAppPurchaseCallback() {
                    @Override
                    public void onInAppPurchaseLoaded(Map<String, InAppPurchaseData> purchases) {
                        purchased[0] = purchases.get(sku).isThiPurchased();
                    }
                });
        return purchased[0];
    }

    /**
     * Builds a TreeSet of the given types; called with no arguments it gives the empty set.
     */
    private static Set<Integer> set(Integer... types) {
        Set<Integer> set = new TreeSet<>();
        Collections.addAll(set, types);
        return set;
    }
}
