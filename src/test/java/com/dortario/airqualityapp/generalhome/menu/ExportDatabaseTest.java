/*
 * Exercises Export database from the Menu tab. Sensors are added through PhoneSensors as
 * SimulatedSensor objects, the card is tapped, and awaitChooser polls for the chooser the activity
 * starts for a result. fileOf maps each shared content URI back to its file under external
 * storage, and the file's rows are compared with AppTestEnvironment.storedLogs for the same
 * address. setUp places the public directory inside external storage and empties FileProvider's
 * cache of roots, so URIs can be built and resolved against this test's folders. Two more tests
 * cover the failure toast when nothing is recorded and the storage permission request, made with
 * code 2.
 */
package com.dortario.airqualityapp.generalhome.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.climate.THI;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.main.MainActivity;
import com.dortario.airqualityapp.generalhome.util.PhoneSensors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.ble.SimulatedSensor;

/** Export database, one CSV per sensor shared through the e-mail chooser. */
@RunWith(AppTestRunner.class)
public class ExportDatabaseTest {

    /**
     * File names carry the address without colons: "AA:BB:CC:00:35:01" becomes "AABBCC003501".
     */
    private static final String AIR_COMFORT = "AA:BB:CC:00:35:01";
    private static final String AIR_QUALITY = "AA:BB:CC:00:35:02";
    private static final String SOIL = "AA:BB:CC:00:35:03";

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestEnvironment.setUp();
        app = RuntimeEnvironment.getApplication();
        // As on a phone, the public Documents folder lies inside the shared external storage
        // (Robolectric keeps them apart, which FileProvider's external-path would refuse).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps the roots it resolved for the life of the process; each test has new
        // storage folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so access is opened and it is read with a null
        // instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void exportSharesOneCsvPerSensorThroughTheMailChooser() throws Exception {
        // Granted before the tap, so the export runs without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhoneSensors.add(SimulatedSensor.airComfort(AIR_COMFORT), DeviceType.AIR_COMFORT_TI);
        MainActivity activity = MenuTab.open().get();

        MenuTab.tap(activity, R.id.exportDatabase);
        Intent chooser = awaitChooser(activity);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> uris = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // One sensor was added, so one file is shared.
        assertEquals(1, uris.size());
        assertEquals("content", uris.get(0).getScheme());
        // The authority is the package name plus ".fileprovider".
        assertEquals(app.getPackageName() + ".fileprovider", uris.get(0).getAuthority());
        File file = fileOf(uris.get(0));
        assertTrue(file.getName().startsWith("EXPORT_"));
        // The name ends with the colon-free address and the sensor type in parentheses.
        assertTrue(file.getName().endsWith("_AABBCC003501(Air Comfort).csv"));
        // The mail text names the file and its size in bytes, then a blank line.
        assertEquals("Name: " + file.getName() + "\nSize: " + file.length() + " bytes\n\n",
                mail.getStringExtra(Intent.EXTRA_TEXT));
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        List<ClimateDataLog> logs = AppTestEnvironment.storedLogs().get(AIR_COMFORT);
        assertEquals("Date,Time,Temperature (\u00b0C),Humidity (%)", lines.get(0));
        // One header row plus one row per stored log.
        assertEquals(logs.size(), lines.size() - 1);
        // The first stored log matches the first data row, so logs and rows both run newest first.
        ClimateDataLog newest = logs.get(0);
        assertEquals(dateAndTime(newest) + "," + newest.getTemperatureRawValue() + ","
                + newest.getHumidityRawValue(), lines.get(1));
    }

    @Test
    public void eachSensorTypeGetsItsColumnsInTheChosenUnitAndThiWhereShown() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhoneSensors.add(SimulatedSensor.airComfort(AIR_COMFORT), DeviceType.AIR_COMFORT_TI);
        PhoneSensors.add(SimulatedSensor.airQuality(AIR_QUALITY), DeviceType.AIR_QUALITY);
        PhoneSensors.add(SimulatedSensor.soilQuality(SOIL), DeviceType.SOIL_QUALITY);
        PhoneSensors.showThi(AIR_COMFORT);
        // Set before the Menu opens, so the export writes temperatures in °F.
        Injection.provideAppSettings(app).setTemperatureUnit(Temperature.Unit.FAHRENHEIT);
        MainActivity activity = MenuTab.open().get();

        MenuTab.tap(activity, R.id.exportDatabase);
        Intent mail = awaitChooser(activity).getParcelableExtra(Intent.EXTRA_INTENT);

        Map<String, List<String>> csv = new HashMap<>();
        for (Uri uri : mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            File file = fileOf(uri);
            // Keeps the 12 hex digits between the last underscore and "(":
            // "EXPORT_..._AABBCC003501(Air Comfort).csv" gives "AABBCC003501".
            csv.put(file.getName().replaceAll(".*_([0-9A-F]{12})\\(.*", "$1"),
                    Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        }
        // Three sensors give three files; distinct addresses keep the map keys apart.
        assertEquals(3, csv.size());
        Map<String, ArrayList<ClimateDataLog>> logs = AppTestEnvironment.storedLogs();

        List<String> airComfort = csv.get("AABBCC003501");
        ClimateDataLog log = logs.get(AIR_COMFORT).get(0);
        // The THI column appears because THI is shown for this sensor; it is computed from the
        // Celsius raw values while the temperature column is converted.
        assertEquals("Date,Time,Temperature (\u00b0F),Humidity (%),THI", airComfort.get(0));
        assertEquals(dateAndTime(log) + "," + Temperature.toFahrenheit(log.getTemperatureRawValue()) + ","
                + log.getHumidityRawValue() + ","
                + THI.calculateTHI(log.getTemperatureRawValue(), log.getHumidityRawValue()), airComfort.get(1));

        List<String> airQuality = csv.get("AABBCC003502");
        log = logs.get(AIR_QUALITY).get(0);
        // Air quality adds VOC and CO2 columns; the header text must match the app's exactly,
        // including no space before "(ppm)".
        assertEquals("Date,Time,Temperature (\u00b0F),Humidity (%),VOC (ppb),CO2(ppm)", airQuality.get(0));
        assertEquals(dateAndTime(log) + "," + Temperature.toFahrenheit(log.getTemperatureRawValue()) + ","
                + log.getHumidityRawValue() + "," + log.getVocRawValue() + "," + log.getCo2RawValue(),
                airQuality.get(1));

        List<String> soil = csv.get("AABBCC003503");
        log = logs.get(SOIL).get(0);
        // The trailing space is part of the header the app writes.
        assertEquals("Date,Time,Soil Moisture (%),EC-Nutrient Level (mS/cm) ", soil.get(0));
        // The nutrient raw value is divided by 1000 and rounded to two decimals: 1234 gives 1.234,
        // then 123.4, rounded to 123, then 1.23.
        assertEquals(dateAndTime(log) + "," + log.getMoistureRawValue() + ","
                + Math.round(log.getNutrientRawValue() / 1000.0f * 100.0f) / 100.0f, soil.get(1));
        assertEquals(logs.get(SOIL).size(), soil.size() - 1);
    }

    @Test
    public void withNothingRecordedTheExportFailsWithAMessage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = MenuTab.open().get();

        MenuTab.tap(activity, R.id.exportDatabase);
        // The toast is polled for, up to 5000 ms, since it does not appear by the time the tap
        // returns.
        AppTestEnvironment.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);

        assertEquals(app.getString(R.string.export_database_failed), ShadowToast.getTextOfLatestToast());
        // No chooser was started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void withoutStoragePermissionTheExportAsksAndRunsOnlyOnceGranted() {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        MainActivity activity = MenuTab.open().get();

        MenuTab.tap(activity, R.id.exportDatabase);
        assertEquals(storage, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The activity asks with request code 2, and the results below are delivered with the same
        // code.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(2, new String[] {storage},
                new int[] {PackageManager.PERMISSION_DENIED});
        // A denied result shows the denied message and does not export.
        assertEquals(app.getString(R.string.export_database_denied), ShadowToast.getTextOfLatestToast());

        // Granted in the shadow application as well, so the permission state matches the result
        // delivered next.
        shadowOf(app).grantPermissions(storage);
        activity.onRequestPermissionsResult(2, new String[] {storage},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The export runs now; with nothing recorded it ends in its failure message.
        AppTestEnvironment.idleUntil(() -> app.getString(R.string.export_database_failed)
                .equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    private Intent awaitChooser(MainActivity activity) {
        // A one-element array because the lambda may only capture effectively final locals.
        final Intent[] started = new Intent[1];
        AppTestEnvironment.idleUntil(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null) {
                // getNextStartedActivityForResult removes the entry it returns, so it is kept
                // here; later polls that return null do not lose it.
                started[0] = next.intent;
            }
            return started[0] != null;
        }, 10000);
        return started[0];
    }

    /** The file behind a FileProvider uri of the app's "external" root (res/xml/file_paths.xml). */
    private static File fileOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Only URIs under the "external" root can be mapped here.
        assertEquals("external", segments.get(0));
        // The remaining segments become a path: segments external, a, b.csv give <external
        // storage>/a/b.csv.
        return new File(Environment.getExternalStorageDirectory(),
                String.join(File.separator, segments.subList(1, segments.size())));
    }

    private static String dateAndTime(ClimateDataLog log) {
        // The log stamp is in seconds and Date takes milliseconds; both formats use the JVM
        // default time zone, the same one the expected rows are built with.
        Date date = new Date(log.getUnixTimestamp() * 1000L);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date) + ","
                + new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);
    }
}
