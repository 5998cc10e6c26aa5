package com.dortario.airqualityapp.generalhome.billing;

import com.android.billingclient.api.TestStore;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.main.MainActivity;
import com.dortario.airqualityapp.generalhome.sku.Sku;
import com.dortario.airqualityapp.generalhome.util.PhoneSensors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.ble.SimulatedSensor;

/**
 * The rules of the purchase records: a lapsed plan takes THI away only from sensors
 * beyond what remains (nothing, or the free trial's one sensor), and says so only when it did.
 */
@RunWith(AppTestRunner.class)
public class BillingRulesTest {

    private static final String ADDRESS = "AA:BB:CC:00:33:02";

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        TestStore.reset();
    }

    @Test
    public void aLapsedPlanWithNoSensorShowingThiIsDroppedSilently() {
        lapse(Sku.THI_PREMIUM_SUBS, () -> { });

        assertFalse(PlayStore.isRecordedAsBought(Sku.THI_PREMIUM_SUBS));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aLapsedPlanFallsBackToTheFreeTrialsOneSensor() {
        PhoneSensors.add(SimulatedSensor.airComfort(ADDRESS), DeviceType.AIR_COMFORT_TI);

        // Taken earlier from the Menu's trial offer, before the plan was bought.
        Injection.provideTrialManager(RuntimeEnvironment.getApplication()).enable30daysFreeTrial();

        lapse(Sku.THI_BASIC_SUBS, () -> PhoneSensors.showThi(ADDRESS));

        assertFalse(PlayStore.isRecordedAsBought(Sku.THI_BASIC_SUBS));
        assertTrue(AppTestEnvironment.storedSensor(ADDRESS).isShowThi());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * The plan is bought (restored at a first start), then, after whatever happens in between,
     * not renewed: the main screen starts again with no subscription in the store.
     */
    private void lapse(String plan, Runnable meanwhile) {
        PlayStore.own(BillingClient.SkuType.SUBS, plan);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        AppTestEnvironment.idleUntil(() -> PlayStore.isRecordedAsBought(plan), 5000);
        meanwhile.run();
        first.pause().stop().destroy();
        TestStore.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        AppTestEnvironment.idleUntil(() -> !PlayStore.isRecordedAsBought(plan), 5000);
        AppTestEnvironment.idleUntil(() -> true, 0);
    }
}
