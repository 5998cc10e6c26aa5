/*
 * Robolectric tests drive LoginActivity and MainActivity through logging in, logging out, a wrong
 * password, blank fields, an unreachable server, a rejected stored user and the account links,
 * then check what AppSettings holds afterwards. Each test starts from AppTestEnvironment.setUp and
 * builds its own activities. Input goes in through submit, which fills both fields and clicks the
 * login button, and outcomes are read from the dialogs the activity shows. The server's answer
 * comes later, so awaitDialog polls until a new dialog is showing, and confirm clicks its positive
 * button and drains the main looper so the listener's effects are visible to the asserts.
 */
package com.dortario.airqualityapp.generalhome.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.main.MainActivity;
import com.dortario.airqualityapp.generalhome.main.SectionsPagerAdapter;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Log in to and out of the cloud from the Menu tab's "Cloud storage" card, against the hosts
 * stand-in's account.
 */
@RunWith(AppTestRunner.class)
public class LoginTest {

    private Application mApp;
    private AppSettings mAppSettings;

    @Before
    public void setUp() {
        // Runs first so the application and settings fetched below belong to the environment this
        // test prepared.
        AppTestEnvironment.setUp();
        mApp = RuntimeEnvironment.getApplication();
        mAppSettings = Injection.provideAppSettings(mApp);
        // The outside weather was checked in this foreground visit: no weather request.
        Injection.provideAppLifeCycle(mApp).setToCheckNewWeatherData(false);
    }

    @Test
    public void cloudStorageCardLogsInWithTheAccountAndReturnsToTheSensorTab() {
        // setup() takes the activity through create, start and resume, so its tabs and cards exist
        // before they are clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(SectionsPagerAdapter.TAB_MENU).select();
        main.findViewById(R.id.cloud_storage).performClick();

        // The card opens LoginActivity for a result; the captured intent and request code are
        // reused further down to hand the login result back to main.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(LoginActivity.LOGIN, started.requestCode);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        // Recorded so awaitDialog can tell the success dialog apart from a dialog that was already
        // the latest; this is null if none has been shown.
        Dialog before = ShadowDialog.getLatestDialog();
        submit(login, AppTestEnvironment.USER, AppTestEnvironment.PASSWORD);
        Dialog success = awaitDialog(before);
        confirm(success);

        // Confirming the success dialog is what finishes the login screen, with RESULT_OK and
        // IS_USER_LOGGED_IN set to true in the result intent.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Intent result = shadowOf(login).getResultIntent();
        assertTrue(result.getBooleanExtra(LoginActivity.IS_USER_LOGGED_IN, false));
        assertEquals(AppTestEnvironment.USER, mAppSettings.getUser().getUsername());
        assertEquals(AppTestEnvironment.PASSWORD, mAppSettings.getUser().getPassword());
        // The password is stored encrypted.
        String stored = mApp.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                .getString("password", null);
        assertNotNull(stored);
        // The only check is that the value under "password" in the "app_settings" preferences
        // differs from the plain password; the encryption itself is not checked.
        assertNotEquals(AppTestEnvironment.PASSWORD, stored);

        // Delivers the login result to main as if LoginActivity had returned, and main answers by
        // moving the pager to the home tab.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(SectionsPagerAdapter.TAB_HOME,
                ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
    }

    @Test
    public void logoutAfterTheWarningDeletesTheStoredUser() {
        // A user saved before the activity is built makes it open logged in: the username is
        // filled in and locked, and the button reads logout.
        mAppSettings.save(new User(AppTestEnvironment.USER, AppTestEnvironment.PASSWORD));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText username = login.findViewById(R.id.username);
        assertEquals(AppTestEnvironment.USER, username.getText().toString());
        assertFalse(username.isEnabled());
        TextView button = login.findViewById(R.id.login_text_view);
        assertEquals(login.getString(R.string.logout), button.getText().toString());

        // The click only shows a warning dialog; the stored user is cleared and the form reset
        // only after that dialog is confirmed.
        button.performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.logout_warning_message), messageOf(warning));
        confirm(warning);

        assertFalse(mAppSettings.isUserLoggedIn());
        assertTrue(username.isEnabled());
        assertEquals("", username.getText().toString());
        assertEquals(login.getString(R.string.login), button.getText().toString());
    }

    @Test
    public void wrongPasswordIsRejectedByTheServerAndNothingIsStored() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The username is right and the password is not, so the server's refusal arrives as the
        // invalid_credentials dialog.
        submit(login, AppTestEnvironment.USER, "wrong");

        // Passing null accepts the first dialog that shows.
        Dialog dialog = awaitDialog(null);
        assertEquals(login.getString(R.string.invalid_credentials), messageOf(dialog));
        assertFalse(mAppSettings.isUserLoggedIn());
        // Confirming clears the fields for a new attempt.
        confirm(dialog);
        assertEquals("", ((EditText) login.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void blankFieldsWarnWithoutAskingTheServer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty password is caught before any request is made, so no server answer is waited
        // for.
        submit(login, AppTestEnvironment.USER, "");
        // The condition is already true and the timeout is zero, so this returns without waiting
        // for a server.
        AppTestEnvironment.idleUntil(() -> true, 0);

        assertEquals(login.getString(R.string.empty_input_warning), messageOf(ShadowDialog.getLatestDialog()));
        assertFalse(mAppSettings.isUserLoggedIn());
        // No request is under way: the button was never disabled.
        assertTrue(login.findViewById(R.id.login_text_view).isEnabled());
    }

    @Test
    public void unreachableServerShowsTheConnectionProblem() {
        // Nothing listens on port 1.
        System.setProperty("generalhome.hosts.base", "http://127.0.0.1:1");
        // The property is set before the activity is built, so the request goes to a local port
        // with no listener and fails to connect.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, AppTestEnvironment.USER, AppTestEnvironment.PASSWORD);

        assertEquals(login.getString(R.string.connection_problem), messageOf(awaitDialog(null)));
        assertFalse(mAppSettings.isUserLoggedIn());
        // After the failure the button is enabled again, so the user can retry.
        assertTrue(login.findViewById(R.id.login_text_view).isEnabled());
    }

    @Test
    public void storedUserRejectedByTheServerIsLoggedOutWhenTheAppStarts() {
        // The stored password does not match the account, so the check made when MainActivity
        // starts removes the user; the test waits up to 20000 ms for isUserLoggedIn to turn false.
        mAppSettings.save(new User(AppTestEnvironment.USER, "changed-elsewhere"));
        Robolectric.buildActivity(MainActivity.class).setup();
        AppTestEnvironment.idleUntil(() -> !mAppSettings.isUserLoggedIn(), 20000);
    }

    @Test
    public void accountLinksAreShownWithoutUnderlineAndOpenInTheBrowser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each of the four texts must carry exactly one link, and that link must be a
        // URLNoUnderline.
        for (int id : new int[] {R.id.cloud_storage_message, R.id.forgot_username,
                R.id.forgot_password, R.id.sign_up_message}) {
            CharSequence text = ((TextView) login.findViewById(id)).getText();
            URLSpan[] links = ((Spanned) text).getSpans(0, text.length(), URLSpan.class);
            assertEquals(1, links.length);
            assertTrue(links[0] instanceof URLNoUnderline);
        }
        TextView forgot = login.findViewById(R.id.forgot_password);
        ((Spanned) forgot.getText()).getSpans(0, forgot.length(), URLSpan.class)[0].onClick(forgot);
        // Clicking the span starts an ACTION_VIEW intent; Robolectric records it here instead of
        // opening a browser.
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://"));
    }

    /**
     * Fills both fields, clicks, and returns at once; the caller decides whether and how long to
     * wait.
     */
    private static void submit(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_text_view).performClick();
    }

    /** Waits for the login task to answer with a dialog other than the one shown before. */
    private static Dialog awaitDialog(Dialog before) {
        // A dialog counts only if it is not the one passed in and is still showing, so an old or
        // dismissed dialog never ends the wait; the limit is 20000 ms.
        AppTestEnvironment.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing(), 20000);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the dialog's positive button; the dialog calls its listener from the main looper. */
    private static void confirm(Dialog dialog) {
        // android.R.id.button1 is the id of an AlertDialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        // Runs the work the click posted to the main looper, so the listener's changes are done
        // before the caller's asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the android.R.id.message view, which an alert dialog fills only when it was given a
     * message.
     */
    private static String messageOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
