/*
 * Drives the Enable THI purchase flow on the Menu tab. openOptions taps the card and returns the
 * PurchaseOptionsDialog found by its tag, and the tests click its views to buy a plan, start the
 * trial or open More info. setUp resets TestStore and stocks the THI plans through PlayStore;
 * tests that expect a purchase to succeed call TestStore.setPurchasesComplete(true) before opening
 * the Menu. Results are read back from PlayStore's record of purchases, from the trial period in
 * AppSettings, and from the fragment tagged "DIALOG". Calling pause().resume() on the controller
 * plays the return from the store's purchase screen, after which the app shows or skips its
 * thank-you dialog.
 */
package com.dortario.airqualityapp.generalhome.menu;

import com.android.billingclient.api.TestStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.billing.PlayStore;
import com.dortario.airqualityapp.generalhome.main.MainActivity;
import com.dortario.airqualityapp.generalhome.menu.dialog.PurchaseDialog;
import com.dortario.airqualityapp.generalhome.menu.dialog.PurchaseOptionsDialog;
import com.dortario.airqualityapp.generalhome.sku.Sku;
import com.dortario.airqualityapp.generalhome.util.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Enable THI on the Menu: the purchase options, buying a plan through the store, and the
 * free trial. The billing stand-in answers unpaid unless a test lets purchases complete.
 */
@RunWith(AppTestRunner.class)
public class EnableThiTest {

    /**
     * The lifetime SKU and the four subscriptions; the unpaid and trial tests expect none of them
     * to be recorded as bought.
     */
    private static final String[] PAID = {
            Sku.THI, Sku.THI_STANDARD_SUBS, Sku.THI_BASIC_SUBS, Sku.THI_PREMIUM_SUBS, Sku.THI_UNLI_SUBS};

    private Application app;
    private AppSettings settings;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        // Reset before the plans are stocked, so the store state left by a previous test does not
        // reach this one.
        TestStore.reset();
        PlayStore.stockThiPlans();
        app = RuntimeEnvironment.getApplication();
        // Taken through Injection after the environment is set up, so it belongs to this test's
        // environment.
        settings = Injection.provideAppSettings(app);
    }

    @Test
    public void choosingAPlanInAnUnpaidStoreLeavesThiLocked() {
        ActivityController<MainActivity> main = MenuTab.open();

        View options = openOptions(main.get()).requireView();
        assertEquals("Standard", text(options, R.id.thi_sub_0_name));
        assertEquals("Basic", text(options, R.id.thi_sub_1_name));
        assertEquals("Premium", text(options, R.id.thi_sub_2_name));
        assertEquals("Unlimited", text(options, R.id.thi_sub_3_name));
        // With nothing bought, the trial button shows and the manage button of plan 1 is hidden.
        assertEquals(View.VISIBLE, options.findViewById(R.id.try_thi_trial).getVisibility());
        assertEquals(View.GONE, options.findViewById(R.id.thi_sub_1_manage_btn).getVisibility());
        options.findViewById(R.id.thi_sub_1).performClick();
        // A condition that is true at once with no timeout only lets the main thread run what the
        // click posted.
        AppTestEnvironment.idleUntil(() -> true, 0);
        // Plays the return from the store screen, where the app looks at the purchase result.
        main.pause().resume();
        AppTestEnvironment.idleUntil(() -> true, 0);

        for (String sku : PAID) {
            assertFalse(sku, PlayStore.isRecordedAsBought(sku));
        }
        assertFalse(PlayStore.isRecordedAsBought(Sku.THI_FREE_TRIAL));
        // A trial period of 0 means no trial was started.
        assertEquals(0, settings.getTrialPeriod());
        // No fragment under "DIALOG": an unfinished purchase gets no thank-you dialog.
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("DIALOG"));

        // "More info" explains THI.
        openOptions(main.get()).requireView().findViewById(R.id.more_info).performClick();
        // More info starts WhatIsThiActivity.
        assertEquals(WhatIsThiActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCompletedPurchaseRecordsThePlanThanksTheUserOnceAndShowsItActive() {
        // Set before the Menu opens, so the store completes the purchase the click starts.
        TestStore.setPurchasesComplete(true);
        ActivityController<MainActivity> main = MenuTab.open();

        openOptions(main.get()).requireView().findViewById(R.id.thi_sub_1).performClick();
        // Waits up to 5000 ms for the Basic plan (thi_sub_1) to be recorded.
        AppTestEnvironment.idleUntil(() -> PlayStore.isRecordedAsBought(Sku.THI_BASIC_SUBS), 5000);
        // Back from the store's purchase screen.
        main.pause().resume();
        AppTestEnvironment.idleUntil(() -> true, 0);

        // The thank-you dialog is looked for only after the resume, since that is where the app
        // shows it.
        DialogFragment thanks = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("DIALOG");
        assertTrue(thanks instanceof PurchaseDialog);
        assertEquals(app.getString(R.string.instruction_message),
                ((TextView) thanks.requireDialog().findViewById(android.R.id.message)).getText().toString());
        thanks.dismiss();
        // A second pause and resume must not bring it back; the user is thanked once.
        main.pause().resume();
        AppTestEnvironment.idleUntil(() -> true, 0);
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("DIALOG"));

        View options = openOptions(main.get()).requireView();
        // The bought plan's price line ends with "[ACTIVE]", and the trial is no longer offered.
        assertTrue(text(options, R.id.thi_sub_1_price).endsWith("[ACTIVE]"));
        assertEquals(View.GONE, options.findViewById(R.id.try_thi_trial).getVisibility());
        // Its manage button leads to the store's subscription page.
        options.findViewById(R.id.thi_sub_1_manage_btn).performClick();
        android.app.AlertDialog manage = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button of the manage dialog opens the store page for this subscription.
        manage.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The address carries the SKU and the app's package name as query parameters.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=" + Sku.THI_BASIC_SUBS
                + "&package=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void theFreeTrialUnlocksThiForThirtyDaysAndIsOfferedOnlyOnce() {
        ActivityController<MainActivity> main = MenuTab.open();

        openOptions(main.get()).requireView().findViewById(R.id.try_thi_trial).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);

        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals("Free THI trial activated",
                ((TextView) message.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(PlayStore.isRecordedAsBought(Sku.THI_FREE_TRIAL));
        // The trial end is in epoch seconds: now plus 30 × 24 × 3600 = 2,592,000 seconds. The
        // check below allows 60 seconds either way.
        long thirtyDaysFromNow = System.currentTimeMillis() / 1000 + 30L * 24 * 3600;
        assertTrue(Math.abs(settings.getTrialPeriod() - thirtyDaysFromNow) < 60);
        for (String sku : PAID) {
            assertFalse(sku, PlayStore.isRecordedAsBought(sku));
        }
        message.dismiss();

        View options = openOptions(main.get()).requireView();
        assertEquals(View.GONE, options.findViewById(R.id.try_thi_trial).getVisibility());
        assertEquals(View.VISIBLE, options.findViewById(R.id.thi_trial).getVisibility());
        // The days left, counted when the options opened: 30, or 29 once a second has passed.
        String status = text(options, R.id.thi_trial);
        // The text is computed when the options open, so a second boundary passing between the two
        // steps can yield 29.
        assertTrue(status, status.equals(daysLeft(30)) || status.equals(daysLeft(29)));
    }

    @Test
    public void aLifetimeThiRestoredFromTheStoreLeavesNothingToBuy() {
        // Owned before the Menu opens, so the purchases restored at start include the lifetime
        // THI; the wait below allows 5000 ms for it to be recorded.
        PlayStore.own(BillingClient.SkuType.INAPP, Sku.THI);
        TestStore.setPurchasesComplete(true);
        ActivityController<MainActivity> main = MenuTab.open();
        AppTestEnvironment.idleUntil(() -> PlayStore.isRecordedAsBought(Sku.THI), 5000);

        View options = openOptions(main.get()).requireView();
        assertEquals(app.getString(R.string.already_purchased_thi), text(options, R.id.thi_trial));
        assertEquals(View.GONE, options.findViewById(R.id.try_thi_trial).getVisibility());
        // With lifetime THI a subscription click only shows the toast and records no purchase.
        options.findViewById(R.id.thi_sub_0).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);

        assertEquals(app.getString(R.string.already_purchased_thi), ShadowToast.getTextOfLatestToast());
        assertFalse(PlayStore.isRecordedAsBought(Sku.THI_STANDARD_SUBS));
    }

    @Test
    public void offlineTheOptionsAreNotShown() {
        ActivityController<MainActivity> main = MenuTab.open();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        MenuTab.tap(main.get(), R.id.enableThi);

        // The options dialog is not added when offline; a toast reports the failure instead.
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("PurchaseOptionsDialog"));
        assertEquals("Failed to communicate with the server", ShadowToast.getTextOfLatestToast());
    }

    private static PurchaseOptionsDialog openOptions(MainActivity activity) {
        MenuTab.tap(activity, R.id.enableThi);
        // Found by the tag "PurchaseOptionsDialog"; the assertion fails at once if the tap did not
        // add it.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("PurchaseOptionsDialog");
        assertTrue(dialog instanceof PurchaseOptionsDialog && dialog.isAdded());
        return (PurchaseOptionsDialog) dialog;
    }

    private String daysLeft(int days) {
        // days picks the plural form and is also the format argument, so daysLeft(30) gives the
        // 30-day text.
        return app.getResources().getQuantityString(R.plurals.trial_days_left, days, days);
    }

    private static String text(View root, int id) {
        // The id must name a TextView, otherwise the cast throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
