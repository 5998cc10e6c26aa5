/*
 * Tests horticulture mode on InfoSettingsActivity, opened for sensors seeded straight into
 * storage. The helpers drive the real views: the mode switch, the plant picker list dialog, the
 * date-picker fragment and the done menu item. After each step they let posted work run, so the
 * next dialog or value can be read. The setup waits until the plants and growing profiles have
 * loaded, because both pickers read them from memory. One test saves a full choice and checks the
 * stored plant, the seeding date and the thresholds, then waits for the validation to record the
 * stage. The other test leaves out the date and checks that nothing is saved.
 */
package com.dortario.airqualityapp.generalhome.horticulture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.info.SensorSeed;
import com.dortario.airqualityapp.generalhome.infosettings.InfoSettingsActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Horticulture mode on the Air Comfort settings screen (plant, growing profile, seeding
 * date), which sets the thresholds of the plant's current stage and hands over to the validation.
 */
@RunWith(AppTestRunner.class)
public class HorticultureModeTest {

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        // The app loads plants and growing profiles (mock/plants.json) in the background when it
        // starts; the settings screen reads them from memory.
        HorticultureManager manager = Injection.provideHorticultureManager(RuntimeEnvironment.getApplication());
        AppTestEnvironment.idleUntil(() -> !manager.getPlants().isEmpty() && !manager.getGrowingProfiles().isEmpty(), 5000);
    }

    /**
     * The extra named "sensor_address" carries the whole SensorData object.
     */
    private static InfoSettingsActivity open(SensorData sensor) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoSettingsActivity.class)
                .putExtra("sensor_address", sensor);
        InfoSettingsActivity activity = Robolectric.buildActivity(InfoSettingsActivity.class, intent).setup().get();
        AppTestEnvironment.idleUntil(() -> true, 0);
        return activity;
    }

    /**
     * Fails the test at once unless a dialog is showing, then returns it as an AlertDialog.
     */
    private static AlertDialog latestDialog() {
        AppTestEnvironment.idleUntil(() -> true, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /**
     * Opens the plant picker and clicks the item whose String.valueOf matches. An AssertionError
     * naming the plant is thrown if no item matches.
     */
    private static void pickPlant(InfoSettingsActivity activity, String plant) {
        activity.findViewById(R.id.select_profile_cv).performClick();
        ListView list = latestDialog().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (plant.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                AppTestEnvironment.idleUntil(() -> true, 0);
                return;
            }
        }
        throw new AssertionError(plant + " not offered");
    }

    private static void pickSeedingDate(InfoSettingsActivity activity, LocalDate date) {
        activity.findViewById(R.id.select_seeding_date_cv).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);
        DatePickerDialog picker = (DatePickerDialog)
                activity.getSupportFragmentManager().findFragmentByTag("calendar");
        // Joda months run 1 to 12, but the picker takes a zero-based month, so for example March
        // (3) is passed as 2.
        picker.onDayOfMonthSelected(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        // Selecting a day alone does not commit the date; the picker's OK button does.
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);
    }

    private static void save(InfoSettingsActivity activity) {
        // Triggers the toolbar's done action, as tapping it would.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        AppTestEnvironment.idleUntil(() -> true, 0);
    }

    @Test
    public void plantAndSeedingDateSetTheThresholdsOfTheCurrentStage() {
        SensorData sensor = SensorSeed.save("C0:25:00:00:01:01", DeviceType.AIR_COMFORT_TI, "Herbs", false);
        InfoSettingsActivity activity = open(sensor);
        View modeSwitch = activity.findViewById(R.id.horticulture_mode_switch);

        // Turns horticulture on, which enables the plant and date pickers used next.
        modeSwitch.performClick();
        pickPlant(activity, "Basil");
        // Basil sown 10 days ago: Germination (7 days) is over, Seedling (20-27 C, 60-70 %) runs
        // until day 21.
        LocalDate sown = new LocalDate().minusDays(10);
        pickSeedingDate(activity, sown);
        assertEquals("Basil", ((TextView) activity.findViewById(R.id.tv_profile_selection)).getText().toString());

        save(activity);
        // Saving shows a confirmation dialog, and its positive button stores the settings and
        // finishes the activity.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestEnvironment.idleUntil(() -> activity.isFinishing(), 2000);

        SensorData saved = AppTestEnvironment.storedSensor(sensor.getAddress());
        assertTrue(saved.isShowHorticulture());
        // Basil is plant id 2, the same id HorticultureValidatorTest uses.
        assertEquals(2, saved.getPlantId());
        // The start date is stored in seconds, so it is multiplied by 1000 to get the milliseconds
        // LocalDate needs.
        assertEquals(sown, new LocalDate(saved.getStartDate() * 1000L));
        // The Seedling bounds named above: 20–27 °C and 60–70 %, both enabled.
        assertEquals(new Threshold(20, 27, true), saved.getTemperatureThreshold());
        assertEquals(new Threshold(60, 70, true), saved.getHumidityThreshold());
        // The validation then records the stage.
        AppTestEnvironment.idleUntil(() -> AppTestEnvironment.storedSensor(sensor.getAddress()).getCurrentStageOrder() == 2, 10000);
    }

    @Test
    public void horticultureNeedsBothAPlantAndASeedingDateBeforeSaving() {
        SensorData sensor = SensorSeed.save("C0:25:00:00:01:02", DeviceType.AIR_COMFORT_TI, "Pots", false);
        InfoSettingsActivity activity = open(sensor);

        activity.findViewById(R.id.horticulture_mode_switch).performClick();
        pickPlant(activity, "Tomato");
        // A plant but no seeding date is chosen before saving.
        save(activity);

        // The dialog shows the fill-up message, and nothing is stored.
        assertEquals(activity.getString(R.string.horticulture_settings_fill_up_message),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        // The stored sensor still has horticulture off, so the incomplete choice was not written.
        assertFalse(AppTestEnvironment.storedSensor(sensor.getAddress()).isShowHorticulture());
    }
}
