package com.dortario.airqualityapp.generalhome.infosettings;

import com.android.billingclient.api.TestStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.inapppurchase.InAppPurchaseData;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.InAppPurchaseDataSource;
import com.dortario.airqualityapp.generalhome.info.SensorSeed;
import com.dortario.airqualityapp.generalhome.infosettings.infosettingaircomfort.InfoSettingsAirComfortFragment;
import com.dortario.airqualityapp.generalhome.infosettings.view.CustomSpinner;
import com.dortario.airqualityapp.generalhome.login.LoginActivity;
import com.dortario.airqualityapp.generalhome.login.User;
import com.dortario.airqualityapp.generalhome.sku.Sku;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.ble.SimulatedSensor;

/**
 * The sensor settings screen (InfoSettingsActivity): rename and logging period,
 * thresholds, switches, unit and room, e-mail notifications, THI display and its
 * purchase gate, and the generic screen of Air Quality sensors.
 */
@RunWith(AppTestRunner.class)
public class InfoSettingsActivityTest {

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        // TestStore keeps owned purchases between tests, so clearing it stops a subscription from
        // one test unlocking THI in the next.
        TestStore.reset();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static InfoSettingsActivity open(SensorData sensor) {
        // The sensor goes in as a parcelable under the "sensor_address" key; the zero wait lets
        // the screen's first posted tasks run.
        Intent intent = new Intent(app(), InfoSettingsActivity.class).putExtra("sensor_address", sensor);
        InfoSettingsActivity activity = Robolectric.buildActivity(InfoSettingsActivity.class, intent).setup().get();
        AppTestEnvironment.idleUntil(() -> true, 0);
        return activity;
    }

    private static AlertDialog latestDialog() {
        // Runs queued tasks first, so a dialog posted by the last click is on screen before the
        // lookup.
        AppTestEnvironment.idleUntil(() -> true, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails right here if no dialog is showing, rather than later on a null cast.
        assertTrue(dialog != null && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** Picks the item with this text in the single-choice dialog on screen. */
    private static void choose(String item) {
        ListView list = latestDialog().getListView();
        // Compares String.valueOf of each adapter item with the wanted text and clicks the first
        // match. If no item matches, the test fails with the text named.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object value = list.getAdapter().getItem(i);
            if (item.equals(String.valueOf(value))) {
                list.performItemClick(null, i, i);
                AppTestEnvironment.idleUntil(() -> true, 0);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    private static void save(Activity activity) {
        // Saving is the done action of the options menu, clicked through the shadow as if from the
        // action bar.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        AppTestEnvironment.idleUntil(() -> true, 0);
    }

    /**
     * Each id is looked up inside the view found by the one before it. Settings rows reuse the
     * same inner ids, such as spinner and notif_switch, so only the container path tells them
     * apart. Example: temperature_settings, then maximum_threshold, then spinner gives the
     * temperature maximum.
     */
    private static View part(Activity activity, int... ids) {
        View view = activity.findViewById(ids[0]);
        for (int i = 1; i < ids.length; i++) {
            view = view.findViewById(ids[i]);
        }
        return view;
    }

    private static void select(CustomSpinner spinner, int value) {
        // The number passed is what ends up stored: 30 here becomes a temperature maximum of 30 in
        // the saved threshold.
        spinner.setSelectedItem(value);
        AppTestEnvironment.idleUntil(() -> true, 0);
    }

    private static CompoundButton showThiSwitch(Activity activity) {
        // Both THI switches carry the notif_switch id; the enable_thi_settings container picks the
        // display switch.
        return (CompoundButton) part(activity, R.id.thi_settings, R.id.enable_thi_settings, R.id.notif_switch);
    }

    private static CompoundButton thiNotificationSwitch(Activity activity) {
        // The notification_settings container picks the THI alert switch.
        return (CompoundButton) part(activity, R.id.thi_settings, R.id.notification_settings, R.id.notif_switch);
    }

    private static boolean purchased(String sku) {
        final AtomicBoolean owned = new AtomicBoolean();
        // True only when the repository lists the sku and marks THI as bought for it. The flag is
        // read right after the call, so if the callback has not run yet it reads false and the
        // caller's poll tries again.
        Injection.provideInAppPurchaseRepository(app()).getInAppPurchases(
                new InAppPurchaseDataSource.OnLoadInAppPurchaseCallback() {
                    @Override
                    public void onInAppPurchaseLoaded(Map<String, InAppPurchaseData> purchases) {
                        owned.set(purchases.get(sku) != null && purchases.get(sku).isThiPurchased());
                    }
                });
        return owned.get();
    }

    /** The store holds the subscription and the app restores it, as at start. */
    private static void subscribe(String sku) throws Exception {
        // The JSON carries the fields Purchase reads: order id, package, product id, time, state
        // PURCHASED and token.
        JSONObject json = new JSONObject();
        json.put("orderId", "order-" + sku);
        json.put("packageName", app().getPackageName());
        json.put("productId", sku);
        json.put("purchaseTime", System.currentTimeMillis());
        json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
        json.put("purchaseToken", "token-" + sku);
        TestStore.addOwned(BillingClient.SkuType.SUBS, new Purchase(json.toString(), ""));
        // Restores purchases as at app start, then waits up to five seconds for the repository to
        // report THI bought under this sku.
        Injection.provideBillingManager(app()).restorePurchases();
        AppTestEnvironment.idleUntil(() -> purchased(sku), 5000);
    }

    /** What the trial offer of the Menu's THI dialog does when the user picks it. */
    private static void startFreeTrial() {
        Injection.provideTrialManager(app()).enable30daysFreeTrial();
        // The trial shows in the purchase repository under Sku.THI_FREE_TRIAL; the wait ends once
        // it is listed there.
        AppTestEnvironment.idleUntil(() -> purchased(Sku.THI_FREE_TRIAL), 5000);
    }

    @Test
    public void renameAndNewPeriodAreWrittenToTheSensorThenStoredAndPushed() throws Exception {
        SimulatedSensor sim = SimulatedSensor.airComfort("C0:21:00:00:00:01");
        SensorData sensor = SensorSeed.create(sim, DeviceType.AIR_COMFORT_TI);
        // The starting period, so the later 60 shows a real change.
        assertEquals(120, sim.getPeriod());
        InfoSettingsActivity activity = open(sensor);

        activity.findViewById(R.id.name).performClick();
        AlertDialog nameDialog = latestDialog();
        ((EditText) nameDialog.findViewById(R.id.nameField)).setText("Greenhouse");
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The name row shows the new name before anything is saved.
        assertEquals("Greenhouse", ((TextView) activity.findViewById(R.id.name)).getText().toString());

        activity.findViewById(R.id.period).performClick();
        // The item is matched by the displayed text of the string resource.
        choose(activity.getString(R.string.ten_minutes));
        save(activity);
        // Save closes the screen at once; the radio and cloud writes are awaited afterwards.
        assertTrue(activity.isFinishing());

        // The ten-minute choice reaches the simulated sensor as period 60. The stored row also
        // holds 60, and the cloud copy's device_per holds 10.
        AppTestEnvironment.idleUntil(() -> "Greenhouse".equals(sim.getName()) && sim.getPeriod() == 60, 10000);
        AppTestEnvironment.idleUntil(() -> "Greenhouse".equals(AppTestEnvironment.storedSensor(sim.getAddress()).getName())
                && AppTestEnvironment.storedSensor(sim.getAddress()).getPeriod() == 60, 5000);
        // The cloud is polled because the push happens after the screen has closed.
        AppTestEnvironment.idleUntil(() -> {
            JSONObject cloud = cloudDevice(sim.getAddress());
            return cloud != null && "Greenhouse".equals(cloud.optString("device_name"))
                    && cloud.optInt("device_per") == 10;
        }, 5000);
    }

    private static JSONObject cloudDevice(String address) {
        return cloudDevice(address, null, null);
    }

    /**
     * Wraps the checked exception in an AssertionError so the lambdas passed to idleUntil can call
     * it.
     */
    private static JSONObject cloudDevice(String address, String user, String password) {
        try {
            return SensorSeed.cloudDevice(address, user, password);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aNameOfOnlySpacesIsRefusedAndNothingIsWritten() throws Exception {
        SensorData sensor = SensorSeed.save("C0:21:00:00:00:02", DeviceType.AIR_COMFORT_TI, "Porch", false);
        InfoSettingsActivity activity = open(sensor);

        activity.findViewById(R.id.name).performClick();
        AlertDialog nameDialog = latestDialog();
        EditText field = nameDialog.findViewById(R.id.nameField);
        // A name of only spaces counts as no name.
        field.setText("   ");
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog stays open and the field shows an error.
        assertTrue(nameDialog.isShowing());
        assertNotNull(field.getError());
        nameDialog.dismiss();

        // Nothing changed: Back closes the screen without asking.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals("Porch", AppTestEnvironment.storedSensor(sensor.getAddress()).getName());
    }

    @Test
    public void thresholdsNotificationSwitchAndRoomAreSaved() throws Exception {
        // The unit comes from the app settings: the screen shows Fahrenheit, the sensor keeps
        // Celsius.
        Injection.provideAppSettings(app()).setTemperatureUnit(Temperature.Unit.FAHRENHEIT);
        SensorData sensor = SensorSeed.save("C0:22:00:00:00:01", DeviceType.AIR_COMFORT_TI, "Office", false);
        // A freshly saved sensor holds the 22 to 28 temperature range with its alert on.
        assertEquals(new Threshold(22, 28, true), sensor.getTemperatureThreshold());
        InfoSettingsActivity activity = open(sensor);

        CustomSpinner temperatureMax = (CustomSpinner) part(activity,
                R.id.temperature_settings, R.id.maximum_threshold, R.id.spinner);
        // 28 °C in Fahrenheit is 28 × 1.8 + 32 = 82.4, shown as 82 in the spinner's text.
        assertTrue(((CheckedTextView) temperatureMax.getSelectedView()).getText().toString().contains("82"));
        select(temperatureMax, 30);
        select((CustomSpinner) part(activity, R.id.humidity_settings, R.id.minimum_threshold, R.id.spinner), 40);
        // The tap on the humidity alert switch shows up below as the saved humidity threshold with
        // its alert off.
        part(activity, R.id.humidity_settings, R.id.notification_settings, R.id.notif_switch).performClick();
        activity.findViewById(R.id.room).performClick();
        choose(activity.getString(R.string.room_kitchen));
        assertEquals(activity.getString(R.string.room_kitchen),
                ((TextView) activity.findViewById(R.id.room)).getText().toString());

        save(activity);
        assertTrue(activity.isFinishing());
        SensorData saved = AppTestEnvironment.storedSensor(sensor.getAddress());
        // The maximum is stored as 30, while the screen showed Fahrenheit throughout.
        assertEquals(new Threshold(22, 30, true), saved.getTemperatureThreshold());
        assertEquals(new Threshold(40, 65, false), saved.getHumidityThreshold());
        assertEquals(4, saved.getRoomId());
        // Saving the sensor leaves the app-wide unit as it was.
        assertEquals(Temperature.Unit.FAHRENHEIT, Injection.provideAppSettings(app()).getTemperatureUnit());
    }

    @Test
    public void backWithUnsavedChangesAsksBeforeDiscarding() throws Exception {
        SensorData sensor = SensorSeed.save("C0:22:00:00:00:02", DeviceType.AIR_COMFORT_TI, "Garage", false);
        InfoSettingsActivity activity = open(sensor);
        // A single switch toggle counts as an unsaved change.
        part(activity, R.id.temperature_settings, R.id.notification_settings, R.id.notif_switch).performClick();

        activity.onBackPressed();
        // With that change, Back shows a question instead of finishing.
        assertFalse(activity.isFinishing());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);
        assertTrue(activity.isFinishing());
        // The positive button discards, so the stored temperature alert stays on as before.
        assertTrue(AppTestEnvironment.storedSensor(sensor.getAddress()).getTemperatureThreshold().isEnabled());
    }

    @Test
    public void photoFromTheSettingsScreenGoesToTheCameraApp() throws Exception {
        shadowOf(app()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        SensorData sensor = SensorSeed.save("C0:22:00:00:00:03", DeviceType.AIR_COMFORT_TI, "Lab", false);
        InfoSettingsActivity activity = open(sensor);

        activity.findViewById(R.id.icon).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);
        androidx.fragment.app.DialogFragment room = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("room");
        // The camera button in the room dialog starts the camera request, since both permissions
        // were granted up front.
        room.getView().findViewById(R.id.camera).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);
        ShadowActivity shadow = shadowOf(activity);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The output URI uses the app's FileProvider authority, as on the sensor page.
        assertEquals(activity.getPackageName() + ".fileprovider", output.getAuthority());

        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        save(activity);
        // After the camera answers and the screen saves, the stored icon is the output URI.
        assertEquals(output.toString(), AppTestEnvironment.storedSensor(sensor.getAddress()).getIcon());
    }

    @Test
    public void emailNotificationsNeedALoginFirst() throws Exception {
        SensorData sensor = SensorSeed.save("C0:23:00:00:00:01", DeviceType.AIR_COMFORT_TI, "Study", false);
        InfoSettingsActivity activity = open(sensor);
        CompoundButton email = activity.findViewById(R.id.email_notif_switch);
        ShadowActivity shadow = shadowOf(activity);

        // Logged out: the switch asks for a login; cancelling leaves it off.
        email.performClick();
        // Logged out, the switch asks for a login; the negative button cancels.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);
        assertFalse(email.isChecked());
        // Cancelling starts no activity.
        assertEquals(null, shadow.getNextStartedActivityForResult());

        // "Login now" opens the login screen for request 124.
        email.performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login screen is started for request 124, and the switch stays off until it answers.
        assertEquals(124, login.requestCode);
        assertFalse(email.isChecked());

        // The login screen stores the account and answers IS_USER_LOGGED_IN.
        Injection.provideAppSettings(app()).save(new User(AppTestEnvironment.USER, AppTestEnvironment.PASSWORD));
        shadow.receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginActivity.IS_USER_LOGGED_IN, true));
        AppTestEnvironment.idleUntil(() -> true, 0);
        // A RESULT_OK answer with IS_USER_LOGGED_IN true turns the switch on.
        assertTrue(email.isChecked());

        save(activity);
        assertTrue(AppTestEnvironment.storedSensor(sensor.getAddress()).getUserNotifEmail());
        // The cloud copy is asked for under the account, since the device is now pushed for that
        // user.
        AppTestEnvironment.idleUntil(() -> {
            JSONObject cloud = cloudDevice(sensor.getAddress(), AppTestEnvironment.USER, AppTestEnvironment.PASSWORD);
            return cloud != null && cloud.optInt("user_notif_email") == 1;
        }, 5000);
    }

    @Test
    public void thiDisplayAndNotificationsWithAPaidPlanAreSavedAndReturnHome() throws Exception {
        // A paid subscription is owned before the screen opens.
        subscribe(Sku.THI_UNLI_SUBS);
        SensorData sensor = SensorSeed.save("C0:24:00:00:00:01", DeviceType.AIR_COMFORT_TI, "Barn", false);
        InfoSettingsActivity activity = open(sensor);
        CompoundButton show = showThiSwitch(activity);
        CompoundButton notify = thiNotificationSwitch(activity);
        assertTrue(show.isEnabled());
        // The THI alert switch stays locked until THI display is on.
        assertFalse(notify.isEnabled());

        show.performClick();
        assertTrue(notify.isEnabled());
        notify.performClick();
        save(activity);

        assertTrue(activity.isFinishing());
        // RESULT_OK is the answer on which the sensor page closes itself.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SensorData saved = AppTestEnvironment.storedSensor(sensor.getAddress());
        assertTrue(saved.isShowThi());
        // Both the display flag and the THI alert are stored.
        assertTrue(saved.getThiThreshold().isEnabled());
    }

    @Test
    public void withoutPurchaseOrTrialTheThiControlsAreLocked() throws Exception {
        SensorData sensor = SensorSeed.save("C0:24:00:00:00:02", DeviceType.AIR_COMFORT_TI, "Stable", false);
        InfoSettingsActivity activity = open(sensor);

        assertFalse(showThiSwitch(activity).isEnabled());
        assertFalse(showThiSwitch(activity).isChecked());
        assertFalse(thiNotificationSwitch(activity).isEnabled());
        // The trial text is hidden when no trial runs.
        assertEquals(View.GONE, part(activity, R.id.thi_settings, R.id.free_thi_trial).getVisibility());
    }

    @Test
    public void freeTrialAllowsThiOnOneSensorAndShowsTheTimeLeft() throws Exception {
        startFreeTrial();
        SensorData first = SensorSeed.save("C0:24:00:00:00:03", DeviceType.AIR_COMFORT_TI, "Coop", false);
        InfoSettingsActivity activity = open(first);
        assertTrue(showThiSwitch(activity).isEnabled());
        TextView trial = (TextView) part(activity, R.id.thi_settings, R.id.free_thi_trial);
        assertEquals(View.VISIBLE, trial.getVisibility());
        // The days left must show as 29 or 30; the word boundaries keep numbers such as 3 or 300
        // from matching.
        assertTrue(trial.getText().toString().matches(".*\\b(29|30)\\b.*"));
        showThiSwitch(activity).performClick();
        save(activity);
        // Waits for the stored flag, so the second sensor below sees the trial's one sensor as
        // taken.
        AppTestEnvironment.idleUntil(() -> AppTestEnvironment.storedSensor(first.getAddress()).isShowThi(), 5000);

        // The trial's one sensor is taken: a second one is locked, the first stays editable.
        SensorData second = SensorSeed.save("C0:24:00:00:00:04", DeviceType.AIR_COMFORT_TI, "Pen", false);
        // The second sensor is locked because the trial's sensor is taken.
        assertFalse(showThiSwitch(open(second)).isEnabled());
        // The first sensor reopens from the stored row, where THI is on, and stays editable.
        assertTrue(showThiSwitch(open(AppTestEnvironment.storedSensor(first.getAddress()))).isEnabled());
    }

    @Test
    public void subscriptionLimitCountsTheSensorsAlreadyShowingThi() throws Exception {
        // thi.sub.03: three sensors.
        subscribe(Sku.THI_BASIC_SUBS);
        SensorSeed.save("C0:24:00:00:00:05", DeviceType.AIR_COMFORT_TI, "One", true);
        SensorSeed.save("C0:24:00:00:00:06", DeviceType.AIR_COMFORT_TI, "Two", true);
        SensorData candidate = SensorSeed.save("C0:24:00:00:00:07", DeviceType.AIR_COMFORT_TI, "Three", false);
        // Two sensors show THI, so this one would be the third of three and is allowed.
        assertTrue(showThiSwitch(open(candidate)).isEnabled());

        SensorSeed.save("C0:24:00:00:00:08", DeviceType.AIR_COMFORT_TI, "Four", true);
        // With three others showing THI the plan is full, and the same sensor is now locked.
        assertFalse(showThiSwitch(open(AppTestEnvironment.storedSensor(candidate.getAddress()))).isEnabled());
    }

    @Test
    public void anEndedTrialLocksTheThiControls() throws Exception {
        startFreeTrial();
        // The trial's end time has passed.
        Injection.provideAppSettings(app()).setTrialPeriod(System.currentTimeMillis() / 1000L - 60);
        SensorData sensor = SensorSeed.save("C0:24:00:00:00:09", DeviceType.AIR_COMFORT_TI, "Hutch", false);
        InfoSettingsActivity activity = open(sensor);

        assertFalse(showThiSwitch(activity).isEnabled());
        assertFalse(thiNotificationSwitch(activity).isEnabled());
    }

    // Air Quality: the generic settings screen

    @Test
    public void airQualitySensorGetsTheGenericScreenWhoseTemperatureAndHumidityRowsAreSaved() throws Exception {
        SensorData sensor = SensorSeed.save("C0:25:00:00:00:01", DeviceType.AIR_QUALITY, "Kitchen air", false);
        InfoSettingsActivity activity = open(sensor);
        // An Air Quality sensor gets the generic InfoSettingsFragment and not the Air Comfort one.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame)
                instanceof InfoSettingsFragment);
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame)
                instanceof InfoSettingsAirComfortFragment);
        assertEquals("Kitchen air", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals(activity.getString(R.string.temperature),
                ((TextView) part(activity, R.id.temperature_settings, R.id.data_type_label)).getText().toString());
        assertEquals(activity.getString(R.string.humidity),
                ((TextView) part(activity, R.id.humidity_settings, R.id.data_type_label)).getText().toString());

        // Minimum 19 and maximum 27 for temperature, and minimum 40 for humidity, come back as the
        // same numbers in the stored thresholds.
        select((CustomSpinner) part(activity, R.id.temperature_settings, R.id.minimum_threshold, R.id.spinner), 19);
        select((CustomSpinner) part(activity, R.id.temperature_settings, R.id.maximum_threshold, R.id.spinner), 27);
        select((CustomSpinner) part(activity, R.id.humidity_settings, R.id.minimum_threshold, R.id.spinner), 40);
        save(activity);
        SensorData saved = AppTestEnvironment.storedSensor(sensor.getAddress());
        assertEquals(19, saved.getTemperatureThreshold().getMin());
        assertEquals(27, saved.getTemperatureThreshold().getMax());
        assertEquals(40, saved.getHumidityThreshold().getMin());

        // Back closes the screen (through the discard question if the screen counts a change).
        activity = open(saved);
        activity.onBackPressed();
        Dialog discard = ShadowDialog.getLatestDialog();
        // The discard question is answered only if it showed; either way the screen must end up
        // finishing with the name unchanged.
        if (!activity.isFinishing() && discard != null && discard.isShowing()) {
            ((AlertDialog) discard).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppTestEnvironment.idleUntil(() -> true, 0);
        }
        assertTrue(activity.isFinishing());
        assertEquals("Kitchen air", AppTestEnvironment.storedSensor(sensor.getAddress()).getName());
    }
}
