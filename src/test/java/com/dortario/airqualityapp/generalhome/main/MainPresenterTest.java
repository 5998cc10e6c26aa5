/*
 * Robolectric tests seed sensor, news, Bluetooth and billing state through the Injection
 * repositories and TestStore, start MainActivity, and check the tab badges, the Bluetooth adapter
 * and the purchase repository. The presenter's updates are posted to the main looper with a delay
 * and also come from the app's worker threads. For that reason runUntil alternates advancing the
 * looper clock with real sleeps until a condition holds or 10 s pass. setUp resets TestStore so
 * that purchases owned in one test do not carry into the next.
 */
package com.dortario.airqualityapp.generalhome.main;

import com.android.billingclient.api.TestStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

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

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the main screen's presenter does when the screen starts (besides the tabs, which
 * MainActivityTest covers): badges, Bluetooth and purchases.
 */
@RunWith(AppTestRunner.class)
public class MainPresenterTest {

    /**
     * Address of the seeded sensor, and the address its news entries are filed under.
     */
    private static final String ADDRESS = "C4:BE:84:03:00:01";
    /**
     * Product id of the purchase whose state the tests check.
     */
    private static final String THI = "com.dortario.airqualityapp.generalhome.thi.01";

    private Application mApp;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        TestStore.reset();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void startShowsBadgesTurnsBluetoothOnAndRestoresThePurchase() throws Exception {
        // With firmware "0.6.9" the menu badge reads 1, while "0.7.2" in the next test leaves it
        // hidden.
        storeSensor("0.6.9");
        // Two news entries for the sensor lead to the news badge reading "2".
        Injection.provideNewsRepository(mApp).saveNews(new NewsData(ADDRESS, "Kitchen", 100L, 1));
        Injection.provideNewsRepository(mApp).saveNews(new NewsData(ADDRESS, "Kitchen", 100L, 6));
        // Bluetooth is off before the start, so the assert below shows the presenter turning it
        // on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // An owned THI purchase in the PURCHASED state, with an empty signature; restoring it
        // should mark THI as bought in the repository.
        TestStore.addOwned(BillingClient.SkuType.INAPP, new Purchase(new JSONObject()
                .put("orderId", "order-1").put("packageName", mApp.getPackageName())
                .put("productId", THI).put("purchaseTime", 1L)
                .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                .put("purchaseToken", "token-1").toString(), ""));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test waits on the menu badge because the firmware count is set last, after the other
        // badges.
        runUntil(() -> "1".equals(badge(activity, SectionsPagerAdapter.TAB_MENU).getText().toString()));

        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(View.VISIBLE, badge(activity, SectionsPagerAdapter.TAB_NEWS).getVisibility());
        assertEquals("2", badge(activity, SectionsPagerAdapter.TAB_NEWS).getText().toString());
        assertEquals(View.VISIBLE, badge(activity, SectionsPagerAdapter.TAB_MENU).getVisibility());
        assertTrue(purchases().get(THI).isThiPurchased());
    }

    @Test
    public void newsBadgeFollowsTheNewsAndStaysHiddenWithNoneAndNoOutdatedSensor() {
        storeSensor("0.7.2");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The badges are set 1 s after the start, the firmware count a little later.
        idleFor(1100);
        for (int i = 0; i < 10; i++) {
            idleFor(50);
            sleep(20);
        }

        // Hidden badges are INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, badge(activity, SectionsPagerAdapter.TAB_NEWS).getVisibility());
        assertEquals(View.INVISIBLE, badge(activity, SectionsPagerAdapter.TAB_MENU).getVisibility());
        assertFalse(purchases().get(THI).isThiPurchased());

        // News saved after the start still shows up, so the badge follows the repository while the
        // screen is running.
        Injection.provideNewsRepository(mApp).saveNews(new NewsData(ADDRESS, "Kitchen", 100L, 4));
        runUntil(() -> badge(activity, SectionsPagerAdapter.TAB_NEWS).getVisibility() == View.VISIBLE);
        assertEquals("1", badge(activity, SectionsPagerAdapter.TAB_NEWS).getText().toString());
    }

    @Test
    public void buyThiFromTheSensorTabOpensTheMenuTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.container);
        assertEquals(SectionsPagerAdapter.TAB_HOME, pager.getCurrentItem());

        // "Buy THI now" of the Sensor tab's trial reminder.
        Injection.provideBillingManager(mApp).onBillingClick();

        // The billing click switches the pager at once, without any idling.
        assertEquals(SectionsPagerAdapter.TAB_MENU, pager.getCurrentItem());
    }

    private void storeSensor(String firmware) {
        // Saved with fixed readings, so only the firmware version differs between tests;
        // lastUpdated is in seconds, from currentTimeMillis divided by 1000.
        ImmediateReadCommandResult sensor = new ImmediateReadCommandResult(
                SensorDevice.create(ADDRESS, "Kitchen", DeviceType.AIR_COMFORT_TI));
        sensor.setFirstName("Kitchen");
        sensor.setFirmwareVersion(firmware);
        sensor.setTemperature(23f);
        sensor.setHumidity(45f);
        sensor.setBatteryLevel(90);
        sensor.setLastUpdated(System.currentTimeMillis() / 1000);
        Injection.provideSensorRepository(mApp).saveSensor(sensor);
    }

    private static TextView badge(MainActivity activity, int tab) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Each badge sits in its tab's custom view; a tab without a custom view would throw a
        // NullPointerException here.
        return tabs.getTabAt(tab).getCustomView().findViewById(R.id.badge);
    }

    private Map<String, InAppPurchaseData> purchases() {
        final Map<String, InAppPurchaseData> out = new HashMap<>();
        Injection.provideInAppPurchaseRepository(mApp).getInAppPurchases(
                new InAppPurchaseDataSource.OnLoadInAppPurchaseCallback() {
                    @Override
                    public void onInAppPurchaseLoaded(Map<String, InAppPurchaseData> inAppPurchases) {
                        out.putAll(inAppPurchases);
                    }
                });
        // The map holds only what the callback delivered before getInAppPurchases returned.
        return out;
    }

    /** Lets the main looper's clock and the app's worker threads go on until the condition holds. */
    private static void runUntil(BooleanSupplier condition) {
        // The deadline is measured in wall-clock time, 10000 ms from now, not in looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            // idleFor advances the looper's clock, and the sleep gives real time to the worker
            // threads.
            idleFor(50);
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interruption becomes an AssertionError, which fails the test.
            throw new AssertionError(e);
        }
    }

    private static void idleFor(long millis) {
        // Runs the tasks due within the window and moves Robolectric's paused clock forward by
        // that many milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
