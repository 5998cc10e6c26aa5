/*
 * Checks the Menu tab's About, Buy and FAQ entries under Robolectric. Each test opens the main
 * screen with MenuTab.open, taps a card with MenuTab.tap, then inspects either the latest dialog
 * or the intent the activity started. The first test registers a browser activity in the shadow
 * package manager before anything is tapped, so the ACTION_VIEW links resolve. The second leaves
 * the package manager as setUp made it and checks that neither the activity nor the application
 * started anything.
 */
package com.dortario.airqualityapp.generalhome.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.TextView;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The About dialog, and the Buy sensors and FAQ cards that open the web pages. */
@RunWith(AppTestRunner.class)
public class AboutBuyFaqTest {

    private Application app;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        // Fetched after AppTestEnvironment.setUp, so the field refers to the application of the
        // environment this test prepared.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aboutShowsTheVersionAndBuyAndFaqOpenTheirPagesInTheBrowser() {
        // Must run before the taps; without a matching activity the Buy and FAQ links start
        // nothing, as the second test shows.
        installBrowser();
        MainActivity activity = MenuTab.open().get();

        MenuTab.tap(activity, R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        TextView message = about.findViewById(android.R.id.message);
        // The expected text is the about_message resource, a blank line, then the version line, so
        // editing the resource string keeps this passing but changing the version or the separator
        // does not.
        assertEquals(app.getString(R.string.about_message) + "\n\nVersion 4.11.0",
                message.getText().toString());
        about.dismiss();

        MenuTab.tap(activity, R.id.buy);
        Intent buy = MenuTab.nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        // Compared as a Uri parsed from the resource, so the buy_link string alone decides the
        // expected address.
        assertEquals(Uri.parse(app.getString(R.string.buy_link)), buy.getData());

        MenuTab.tap(activity, R.id.faq);
        Intent faq = MenuTab.nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals(Uri.parse(app.getString(R.string.faq_link)), faq.getData());
    }

    @Test
    public void withoutABrowserBuyAndFaqStartNothingAndDoNotCrash() {
        MainActivity activity = MenuTab.open().get();

        MenuTab.tap(activity, R.id.buy);
        MenuTab.tap(activity, R.id.faq);

        assertNull(MenuTab.nextStarted(activity));
        // The application's queue is checked as well as the activity's, so a link started through
        // the application context would also fail the test.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void installBrowser() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        // Accepts VIEW intents in the DEFAULT and BROWSABLE categories on the https scheme only; a
        // link with another scheme would not resolve to this activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("https");
        // The component is registered first and then given the filter.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }
}
