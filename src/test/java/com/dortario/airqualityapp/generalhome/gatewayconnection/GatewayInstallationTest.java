/*
 * Runs the gateway installation wizard against a simulated gateway and checks what reaches it,
 * along with the wizard's effects on the phone. setUp gives every test a phone joined to the Wi-Fi
 * "HomeWifi" and turns off the weather check. Each test then sets up only what it needs: a city
 * through chooseBerlin, a saved login, a gateway or a scheduled sync job. The Menu card asks for
 * the city before the login, and the wizard pauses the auto-download job while it runs. It turns
 * Bluetooth back off on exit only when it turned it on. Helpers step the wizard through its first
 * two screens and read the latest dialog.
 */
package com.dortario.airqualityapp.generalhome.gatewayconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.login.User;
import com.dortario.airqualityapp.generalhome.main.MainActivity;
import com.dortario.airqualityapp.generalhome.main.SectionsPagerAdapter;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.Coord;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.Main;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.OutsideWeather;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.Sys;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import standin.ble.SimulatedBle;
import standin.ble.SimulatedGateway;

/**
 * Install the Wi-Fi gateway from the Menu tab. The wizard finds the simulated gateway over
 * the real RxAndroidBle and hands it the phone's Wi-Fi, the country of the chosen city and the
 * cloud account.
 */
@RunWith(AppTestRunner.class)
public class GatewayInstallationTest {

    private Application mApp;
    /**
     * Settings from Injection, where tests save the login and outside weather that the Menu and
     * wizard check.
     */
    private AppSettings mAppSettings;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        mApp = RuntimeEnvironment.getApplication();
        mAppSettings = Injection.provideAppSettings(mApp);
        // The outside weather was checked in this foreground visit: no weather request.
        Injection.provideAppLifeCycle(mApp).setToCheckNewWeatherData(false);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // Android reports the SSID wrapped in quotes; the asserts on tvSSID and gateway.getSsid
        // expect it without them.
        shadowOf(wifi).setSSID("\"HomeWifi\"");
        shadowOf((WifiManager) mApp.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @Test
    public void wizardGivesTheGatewayTheWifiCountryAndCloudAccount() {
        chooseBerlin();
        // This saved login is what the gateway later receives as its cloud user name and password.
        mAppSettings.save(new User(AppTestEnvironment.USER, AppTestEnvironment.PASSWORD));
        SimulatedGateway gateway = new SimulatedGateway("AA:BB:CC:DD:EE:10");
        SimulatedBle.addGateway(gateway);

        MainActivity main = startMenuTab();
        main.findViewById(R.id.install_gateway).performClick();
        // Captured rather than launched; the test builds the wizard itself from this intent below.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GatewayInstallationActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(GatewayInstallationActivity.INSTALL_GATEWAY, started.requestCode);

        GatewayInstallationActivity wizard =
                Robolectric.buildActivity(GatewayInstallationActivity.class, started.intent).setup().get();
        // Pre-filled from the connected Wi-Fi set in setUp.
        assertEquals("HomeWifi", ((EditText) wizard.findViewById(R.id.tvSSID)).getText().toString());
        reachWifiDetails(wizard);
        ((EditText) wizard.findViewById(R.id.etPassword)).setText("wifi-pass");
        wizard.findViewById(R.id.cvNext).performClick();
        // Waits up to 20000 ms for the success icon; the asserts below then check what the gateway
        // received.
        AppTestEnvironment.idleUntil(() -> wizard.findViewById(R.id.ivSuccess).getVisibility() == View.VISIBLE, 20000);

        assertEquals(wizard.getString(R.string.devices_connected),
                ((TextView) wizard.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("HomeWifi", gateway.getSsid());
        // "DE" is the country code set in chooseBerlin's Sys.
        assertEquals("DE", gateway.getCountry());
        assertEquals("wifi-pass", gateway.getWifiPassword());
        assertEquals(AppTestEnvironment.USER, gateway.getUserName());
        assertEquals(AppTestEnvironment.PASSWORD, gateway.getUserPassword());
        // "Finish" closes the wizard.
        wizard.findViewById(R.id.cvNext).performClick();
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void installationAsksForTheCityFirstThenTheLogin() {
        MainActivity main = startMenuTab();
        View card = main.findViewById(R.id.install_gateway);

        // With neither a city nor a login, the location dialog shows.
        card.performClick();
        assertEquals(main.getString(R.string.location_required), latestDialogMessage());
        chooseBerlin();
        // City set but login still missing, so the login dialog comes next.
        card.performClick();
        assertEquals(main.getString(R.string.login_required), latestDialogMessage());
        mAppSettings.save(new User(AppTestEnvironment.USER, AppTestEnvironment.PASSWORD));
        card.performClick();
        // With both present, the card starts the wizard.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(GatewayInstallationActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void autoDownloadIsPausedWhileTheWizardRunsAndRestartedAfter() {
        chooseBerlin();
        mAppSettings.save(new User(AppTestEnvironment.USER, AppTestEnvironment.PASSWORD));
        mAppSettings.setAutoDownloadEnabled(true);
        // Starting the timer leaves exactly one pending job, the one the wizard must pause.
        Injection.provideAutoSyncIntervalTimer(mApp).start();
        JobScheduler jobs = (JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, jobs.getAllPendingJobs().size());

        ActivityController<GatewayInstallationActivity> wizard =
                Robolectric.buildActivity(GatewayInstallationActivity.class).setup();
        // Setup alone removes it, before any wizard step.
        assertTrue(jobs.getAllPendingJobs().isEmpty());

        wizard.pause().stop().destroy();
        // Destroying the wizard schedules the job again.
        assertEquals(1, jobs.getAllPendingJobs().size());
    }

    @Test
    public void theWizardTurnsBluetoothOffAfterItOnlyWhenItTurnedItOn() {
        // The adapter is on at the start, so this wizard finds Bluetooth on and must leave it on.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ActivityController<GatewayInstallationActivity> wizard =
                Robolectric.buildActivity(GatewayInstallationActivity.class).setup();
        wizard.pause().stop().destroy();
        assertTrue(adapter.isEnabled());

        // Now off before setup, so this wizard is the one that turns it on and must turn it off.
        adapter.disable();
        wizard = Robolectric.buildActivity(GatewayInstallationActivity.class).setup();
        assertTrue(adapter.isEnabled());
        // Turning the phone keeps it on, and the wizard still turns it off after.
        wizard.recreate();
        assertTrue(adapter.isEnabled());
        wizard.pause().stop().destroy();
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void backWhileConnectingStartsTheWizardAgainWithBluetoothStillOn() {
        chooseBerlin();
        mAppSettings.save(new User(AppTestEnvironment.USER, AppTestEnvironment.PASSWORD));
        SimulatedBle.addGateway(new SimulatedGateway("AA:BB:CC:DD:EE:11"));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Off before the wizard, so switching it on is the wizard's doing.
        adapter.disable();
        ActivityController<GatewayInstallationActivity> wizard =
                Robolectric.buildActivity(GatewayInstallationActivity.class).setup();
        reachWifiDetails(wizard.get());
        ((EditText) wizard.get().findViewById(R.id.etPassword)).setText("wifi-pass");
        wizard.get().findViewById(R.id.cvNext).performClick();
        TextView back = wizard.get().findViewById(R.id.tvCancel);
        // Waits until the cancel label reads "back", the state in which cancel restarts the
        // wizard.
        AppTestEnvironment.idleUntil(() -> wizard.get().getString(R.string.back).equals(back.getText().toString()), 5000);

        // Cancel here starts a fresh wizard as well as leaving this one.
        wizard.get().findViewById(R.id.cvCancel).performClick();
        // The new screen gets a copy of the intent, as Android delivers it.
        ActivityController<GatewayInstallationActivity> again = Robolectric.buildActivity(GatewayInstallationActivity.class,
                new Intent(shadowOf(wizard.get()).getNextStartedActivity())).setup();
        // The first screen closes while the second runs, and Bluetooth stays on for it.
        wizard.pause().stop().destroy();
        assertTrue(adapter.isEnabled());
        again.pause().stop().destroy();
        // Only the restarted wizard, closed last, turns Bluetooth off.
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void noGatewayAroundEndsTheScanWithNotFound() {
        chooseBerlin();
        mAppSettings.save(new User(AppTestEnvironment.USER, AppTestEnvironment.PASSWORD));
        GatewayInstallationActivity wizard =
                Robolectric.buildActivity(GatewayInstallationActivity.class).setup().get();
        // Two Next taps reach the scan, as in reachWifiDetails, but no gateway was added.
        wizard.findViewById(R.id.cvNext).performClick();
        wizard.findViewById(R.id.cvNext).performClick();

        // The scan gives up after 110 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(111));
        // 111 s is one second past the 110 s limit: the not-found dialog is up and the Wi-Fi
        // password card never appeared.
        assertEquals(wizard.getString(R.string.gateway_not_found), latestDialogTitle());
        assertFalse(wizard.findViewById(R.id.cvPassword).getVisibility() == View.VISIBLE);
    }

    /** Steps 1 and 2 ("Next" twice), then the scan finds the gateway and asks for Wi-Fi. */
    private static void reachWifiDetails(GatewayInstallationActivity wizard) {
        // Each Next advances one step, and the scan follows the second.
        wizard.findViewById(R.id.cvNext).performClick();
        wizard.findViewById(R.id.cvNext).performClick();
        // The password card shows only once the gateway is found; the wait allows 20000 ms.
        AppTestEnvironment.idleUntil(
                () -> wizard.findViewById(R.id.cvPassword).getVisibility() == View.VISIBLE, 20000);
        assertEquals(wizard.getString(R.string.wifi_detatils),
                ((TextView) wizard.findViewById(R.id.tvStatus)).getText().toString());
    }

    /** The outdoor location chosen in App settings: Berlin, Germany. */
    private void chooseBerlin() {
        // The Sys country code "DE" is what the gateway receives as its country; the timestamp is
        // the current time in seconds.
        mAppSettings.setOutsideWeather(new OutsideWeather(new Coord(13.41053, 52.52437),
                new Main(285.15f, 71f), new Sys("DE"), System.currentTimeMillis() / 1000, "Berlin"));
    }

    private MainActivity startMenuTab() {
        // Builds and fully starts the main screen, then selects the Menu tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(SectionsPagerAdapter.TAB_MENU).select();
        // Idles the main looper so the tab switch has run before callers look up Menu views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test if the latest dialog is no longer showing.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String latestDialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Reads the title from the appcompat alertTitle view.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }
}
