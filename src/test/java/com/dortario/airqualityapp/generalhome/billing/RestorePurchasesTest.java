/*
 * Tests that starting MainActivity brings the app's purchase records in line with what TestStore
 * owns. Each test empties the store, sets up what the account owns, starts the main screen and
 * polls through AppTestEnvironment.idleUntil until the app has written its records. The lapse test
 * starts the screen twice: the first start records the subscription and lets THI be turned on, and
 * the second start, with the store emptied in between, must take THI away and show the downgrade
 * dialog.
 */
package com.dortario.airqualityapp.generalhome.billing;

import com.android.billingclient.api.TestStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import com.dortario.airqualityapp.generalhome.R;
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

/** Purchases and subscription status restored from the store each time the main screen starts. */
@RunWith(AppTestRunner.class)
public class RestorePurchasesTest {

    /**
     * Address of the simulated Air Comfort sensor used in the lapse test.
     */
    private static final String ADDRESS = "AA:BB:CC:00:33:01";

    private Application app;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        // Empties the store, so it holds only what the test adds itself.
        TestStore.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theSubscriptionOwnedInTheStoreIsRestoredAtStart() {
        PlayStore.own(BillingClient.SkuType.SUBS, Sku.THI_PREMIUM_SUBS);

        Robolectric.buildActivity(MainActivity.class).setup();
        // idleUntil multiplies its limit by a slack of 3, so this waits up to 15 s of real time.
        AppTestEnvironment.idleUntil(() -> PlayStore.isRecordedAsBought(Sku.THI_PREMIUM_SUBS), 5000);

        // Only the owned SKU is recorded; the one-time THI product and the other plans stay
        // unmarked.
        assertFalse(PlayStore.isRecordedAsBought(Sku.THI));
        assertFalse(PlayStore.isRecordedAsBought(Sku.THI_BASIC_SUBS));
    }

    @Test
    public void aLapsedSubscriptionTurnsThiOffOnTheSensorsAndTellsTheUser() {
        PhoneSensors.add(SimulatedSensor.airComfort(ADDRESS), DeviceType.AIR_COMFORT_TI);
        PlayStore.own(BillingClient.SkuType.SUBS, Sku.THI_BASIC_SUBS);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        AppTestEnvironment.idleUntil(() -> PlayStore.isRecordedAsBought(Sku.THI_BASIC_SUBS), 5000);
        // Turns THI on for the sensor while the plan is still recorded, so that the lapse has
        // something to take away.
        PhoneSensors.showThi(ADDRESS);
        // The first screen is fully destroyed, so that the next build is a new start that restores
        // purchases again.
        first.pause().stop().destroy();

        // The plan is not renewed; the next start finds no subscription in the store.
        TestStore.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        AppTestEnvironment.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);

        assertFalse(PlayStore.isRecordedAsBought(Sku.THI_BASIC_SUBS));
        assertFalse(AppTestEnvironment.storedSensor(ADDRESS).isShowThi());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Plural form for a quantity of 1, formatted with 1: the message tells of one sensor
        // losing THI.
        assertEquals(app.getResources().getQuantityString(R.plurals.thi_downgrade_message, 1, 1),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
