/*
 * Tests MenuSettingsActivity, mostly built directly and once reached from the Menu tab's
 * app_settings card. Changes are checked in the AppSettings from Injection and in the
 * JobScheduler's pending jobs. Dialogs are found with latestAlertDialog and answered with click,
 * and spinners are changed with select; both idle the main looper so listeners run before the
 * assertions. setUp turns off the outside-weather check and saves the default locale, which
 * tearDown restores. The language test only cancels, since confirming calls System.exit(0); a
 * separate test calls setNewLocale directly and checks that a new MainActivity shows French text.
 */
package com.dortario.airqualityapp.generalhome.menusettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.infosettings.view.CustomSwitch;
import com.dortario.airqualityapp.generalhome.main.MainActivity;
import com.dortario.airqualityapp.generalhome.main.SectionsPagerAdapter;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.util.HourFormat;
import com.dortario.airqualityapp.generalhome.util.locale.Language;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

/**
 * The App settings screen from the Menu tab: auto-download (and its JobScheduler job),
 * temperature unit, 12/24 h, language, and "Find my location" up to Google Play services.
 */
@RunWith(AppTestRunner.class)
public class MenuSettingsTest {

    private Application mApp;
    private AppSettings mAppSettings;
    private JobScheduler mJobs;
    /**
     * Saved in setUp so tearDown can restore it after a test changes the JVM default.
     */
    private Locale mDefaultLocale;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        mApp = RuntimeEnvironment.getApplication();
        mAppSettings = Injection.provideAppSettings(mApp);
        // Its pending jobs show whether auto-download is scheduled.
        mJobs = (JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        mDefaultLocale = Locale.getDefault();
        // The outside weather was checked in this foreground visit: no weather request.
        Injection.provideAppLifeCycle(mApp).setToCheckNewWeatherData(false);
    }

    @After
    public void tearDown() {
        // LocaleManager sets the JVM's default locale.
        Locale.setDefault(mDefaultLocale);
    }

    @Test
    public void settingsFromTheMenuSwitchAutoDownloadUnitAndHourFormat() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(SectionsPagerAdapter.TAB_MENU).select();
        main.findViewById(R.id.app_settings).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuSettingsActivity.class.getName(), started.getComponent().getClassName());
        // Built from the intent the Menu started, as the app would launch it.
        MenuSettingsActivity settings = Robolectric.buildActivity(MenuSettingsActivity.class, started).setup().get();

        CustomSwitch autoDownload = settings.findViewById(R.id.auto_download_switch);
        autoDownload.performClick();
        // Turning auto-download on first shows a warning; confirming enables it and schedules one
        // job.
        click(latestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(mAppSettings.isAutoDownloadEnabled());
        assertEquals(1, mJobs.getAllPendingJobs().size());

        // Position 1 is Fahrenheit in the unit spinner and 24 h in the time-format spinner.
        select(settings.findViewById(R.id.spinner_temperature_units), 1);
        assertEquals(Temperature.Unit.FAHRENHEIT, mAppSettings.getTemperatureUnit());
        select(settings.findViewById(R.id.spinner_time_format), 1);
        assertEquals(HourFormat.Type.TWENTY_FOUR_HOUR_FORMAT, mAppSettings.getHourFormat());

        // Turning it off needs no confirmation.
        autoDownload.performClick();
        assertFalse(mAppSettings.isAutoDownloadEnabled());
        // Turning it off also cancels the job.
        assertTrue(mJobs.getAllPendingJobs().isEmpty());
    }

    @Test
    public void cancellingTheAutoDownloadWarningLeavesItOff() {
        MenuSettingsActivity settings = Robolectric.buildActivity(MenuSettingsActivity.class).setup().get();
        CustomSwitch autoDownload = settings.findViewById(R.id.auto_download_switch);

        autoDownload.performClick();
        // Declining leaves the switch unchecked, the setting off and no job.
        click(latestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);

        assertFalse(autoDownload.isChecked());
        assertFalse(mAppSettings.isAutoDownloadEnabled());
        assertTrue(mJobs.getAllPendingJobs().isEmpty());

        // Dismissed with Back, it is left off as well, and the next tap warns again.
        autoDownload.performClick();
        // cancel() acts like Back; idling lets the cancel listener run before the check.
        latestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(autoDownload.isChecked());
        autoDownload.performClick();
        // latestAlertDialog asserts a showing dialog, so this checks that the warning returns.
        latestAlertDialog();
    }

    /**
     * Confirming ends with System.exit(0), which would end the test JVM, so the test cancels;
     * the part after confirming is below.
     */
    @Test
    public void choosingALanguageAsksFirstAndCancelKeepsIt() {
        MenuSettingsActivity settings = Robolectric.buildActivity(MenuSettingsActivity.class).setup().get();
        Spinner languages = settings.findViewById(R.id.spinner_languages);

        // Language.Type ids are used as spinner positions.
        select(languages, Language.Type.FRENCH.getId());
        AlertDialog dialog = latestAlertDialog();
        assertEquals(settings.getString(R.string.change_language),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);

        // Cancelling puts the spinner back on the English position and keeps English stored.
        assertEquals(Language.Type.ENGLISH.getId(), languages.getSelectedItemPosition());
        assertEquals(Language.Type.ENGLISH, mAppSettings.getLanguage());
    }

    /** What the confirmed language change does before it restarts: the next screen speaks it. */
    @Test
    public void newLocaleIsSavedAndUsedByTheRestartedMainScreen() {
        // As the Application's attachBaseContext sets it, but on this test's settings: the
        // Application started before AppTestEnvironment forgot the previous test's singletons.
        AirComfortApplication.localeManager = Injection.provideLocaleManager(mApp);

        // setNewLocale stores the language in AppSettings, checked next.
        AirComfortApplication.localeManager.setNewLocale(mApp, Language.Type.FRENCH);

        assertEquals(Language.Type.FRENCH, mAppSettings.getLanguage());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A MainActivity built after the change uses a French configuration.
        assertEquals("fr", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The Home tab title comes from its custom view and is shown in French.
        assertEquals("Capteurs", ((TextView) tabs.getTabAt(SectionsPagerAdapter.TAB_HOME)
                .getCustomView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void findMyLocationHandsOverToGooglePlayServices() {
        MenuSettingsActivity settings = Robolectric.buildActivity(MenuSettingsActivity.class).setup().get();
        // Cleared so only messages logged after the click count.
        ShadowLog.clear();

        settings.findViewById(R.id.cv_find_my_location).performClick();
        // The location client is built and connected 2 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        boolean connecting = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LocationHelper")) {
            // |= keeps the flag true once any matching message is seen.
            connecting |= item.msg.equals("Google API client connect");
        }
        assertTrue(connecting);
    }

    @Test
    public void findMyLocationOfflineSaysTheNetworkIsMissing() {
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        MenuSettingsActivity settings = Robolectric.buildActivity(MenuSettingsActivity.class).setup().get();

        settings.findViewById(R.id.cv_find_my_location).performClick();

        assertEquals(settings.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void findMyLocationWithoutPermissionAsksOrExplains() {
        // With fine location denied, the first click requests it.
        shadowOf(mApp).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MenuSettingsActivity settings = Robolectric.buildActivity(MenuSettingsActivity.class).setup().get();

        settings.findViewById(R.id.cv_find_my_location).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);

        // Once the user chose "never ask again", the screen explains instead of asking.
        mAppSettings.setNeverAskedAgainLocation(true);
        settings.findViewById(R.id.cv_find_my_location).performClick();
        // The dialog message explains that the location permission is missing.
        assertEquals(settings.getString(R.string.outside_data_location_missing_permission),
                ((TextView) latestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }

    private static AlertDialog latestAlertDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if no dialog is showing; the cast expects the appcompat AlertDialog.
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** Taps a dialog button; the dialog calls its listener from the main looper. */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The listener runs only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry as the user would; the spinner reports it after its next layout. */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // measure(0, 0) passes the UNSPECIFIED spec with size 0, and the layout that follows lets
        // the spinner report the new selection.
        spinner.measure(0, 0);
        spinner.layout(0, 0, spinner.getMeasuredWidth(), spinner.getMeasuredHeight());
        // Runs the selection callback the layout posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
