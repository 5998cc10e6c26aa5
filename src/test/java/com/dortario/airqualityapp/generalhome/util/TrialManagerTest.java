/*
 * Tests when a THI trial counts as ended and when the buy-THI reminder is due, using the
 * AppSettings and TrialManager that Injection supplies for the Robolectric application. Each test
 * moves stored timestamps in seconds relative to now(), then asks the manager. endsReported runs
 * the expiration check with a counting callback and idles the test environment before reading the
 * count.
 */
package com.dortario.airqualityapp.generalhome.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.billingclient.api.Purchase;
import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.sku.Sku;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import standin.ble.SimulatedSensor;

/**
 * The THI trial rules the Menu, the debug page and the Sensor tab rest on: when a
 * trial ends, and when the "buy THI" reminder is due.
 */
@RunWith(AppTestRunner.class)
public class TrialManagerTest {

    private static final String ADDRESS = "AA:BB:CC:00:32:01";
    /**
     * The reminder interval the tests expect when no duration is set, in seconds like now().
     */
    private static final long MONTH = 2629743L;

    private Application app;
    private AppSettings settings;
    private TrialManager trialManager;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        app = RuntimeEnvironment.getApplication();
        settings = Injection.provideAppSettings(app);
        trialManager = Injection.provideTrialManager(app);
    }

    @Test
    public void anEndedTrialTurnsThiOffOnTheSensorsAndReportsTheEnd() {
        PhoneSensors.add(SimulatedSensor.airComfort(ADDRESS), DeviceType.AIR_COMFORT_TI);
        trialManager.enable30daysFreeTrial();
        PhoneSensors.showThi(ADDRESS);
        assertEquals(0, endsReported());

        // A trial end one second in the past makes the next check report exactly one end and clear
        // the stored sensor's THI flag.
        settings.setTrialPeriod(now() - 1);

        assertEquals(1, endsReported());
        assertFalse(AppTestEnvironment.storedSensor(ADDRESS).isShowThi());
    }

    @Test
    public void noEndIsReportedWithoutATrialOrWhileAPaidThiIsOwned() {
        // No trial was enabled, so a past end date alone reports nothing.
        settings.setTrialPeriod(now() - 1);
        assertEquals(0, endsReported());

        trialManager.enable30daysFreeTrial();
        settings.setTrialPeriod(now() - 1);
        // A paid THI subscription is enabled after the trial's end has passed, and it still
        // suppresses the report.
        Injection.providePurchaseNotifier(app).enableThi(purchase(Sku.THI_STANDARD_SUBS));
        assertEquals(0, endsReported());
    }

    @Test
    public void theBuyReminderIsDueOnceItsIntervalHasPassedSinceRemindMeLater() {
        settings.setLastPosponeTimestamp(now());
        assertFalse(trialManager.isShowBuyThiMonthReminder());
        // Sixty seconds short of the interval is not due, while exactly the interval is due, so
        // the boundary is inclusive.
        settings.setLastPosponeTimestamp(now() - MONTH + 60);
        assertFalse(trialManager.isShowBuyThiMonthReminder());
        settings.setLastPosponeTimestamp(now() - MONTH);
        assertTrue(trialManager.isShowBuyThiMonthReminder());

        // The debug page's one-minute reminder.
        settings.setBuyThiDuration(60L);
        // With a 60-second duration set, 30 seconds since the postpone is not due and 61 seconds
        // is.
        settings.setLastPosponeTimestamp(now() - 30);
        assertFalse(trialManager.isShowBuyThiMonthReminder());
        settings.setLastPosponeTimestamp(now() - 61);
        assertTrue(trialManager.isShowBuyThiMonthReminder());
    }

    private int endsReported() {
        AtomicInteger ends = new AtomicInteger();
        // Each reported end increments the counter, so the result is the number of reports from
        // one check.
        trialManager.checkTrialPeriodExpiration(ends::incrementAndGet);
        AppTestEnvironment.idleUntil(() -> true, 0);
        return ends.get();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private Purchase purchase(String sku) {
        try {
            // The purchase is built from JSON in the PURCHASED state with an empty signature.
            return new Purchase(new JSONObject()
                    .put("orderId", "order-1")
                    .put("packageName", app.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", "token-1")
                    .toString(), "");
        } catch (Exception e) {
            // Checked JSON exceptions are rethrown unchecked so that callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
