/*
 * Robolectric tests of the Application's start-up. One advances the main looper clock to show that
 * news watching and the periodic auto-download job both start after about five seconds and not
 * before, then saves a low-battery sensor and expects one news item. The other writes a sensor row
 * into a hand-made "_alloy_" database, runs onCreate again and checks that the row is merged into
 * the sensor store, with its type, thresholds, room and timestamps, and that the old table is
 * emptied.
 */
package com.dortario.airqualityapp.generalhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.dortario.airqualityapp.generalhome.ble.Operations;
import com.dortario.airqualityapp.generalhome.ble.command.result.ImmediateReadCommandResult;
import com.dortario.airqualityapp.generalhome.ble.jobscheduler.ForceStartImmediateReadUpdateJob;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.news.NewsData;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.NewsDataSource;
import com.dortario.airqualityapp.generalhome.notification.NewsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the Application does when the process starts.
 */
@RunWith(AppTestRunner.class)
public class AirComfortApplicationTest {

    /**
     * One sensor address used by both tests; in the merge test it is the key the merged sensor is
     * looked up by.
     */
    private static final String ADDRESS = "C4:BE:84:01:00:01";

    private Application mApp;
    private JobScheduler mJobScheduler;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        mApp = RuntimeEnvironment.getApplication();
        // Taken from the Application so the test can read back the jobs start-up schedules.
        mJobScheduler = (JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Test
    public void fiveSecondsAfterStartNewsAreWatchedAndAutoDownloadIsScheduled() {
        // Turned on before any time passes, since the test expects start-up to schedule the
        // auto-download job.
        Injection.provideAppSettings(mApp).setAutoDownloadEnabled(true);

        // At 4.9 s neither NewsManager nor the job exists yet; the next 200 ms step takes the
        // clock to 5.1 s.
        idleFor(4900);
        assertNull(NewsManager.getInstance());
        assertNull(mJobScheduler.getPendingJob(Operations.ACTION_UPDATE.getOperationId()));

        idleFor(200);
        // Looked up by the operation id of ACTION_UPDATE; it must start
        // ForceStartImmediateReadUpdateJob and repeat.
        JobInfo job = mJobScheduler.getPendingJob(Operations.ACTION_UPDATE.getOperationId());
        assertNotNull(job);
        assertEquals(ForceStartImmediateReadUpdateJob.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());

        // A sensor saved from now on is checked for alerts: a low battery makes news.
        ImmediateReadCommandResult sensor = new ImmediateReadCommandResult(
                SensorDevice.create(ADDRESS, "Hall", DeviceType.AIR_COMFORT_TI));
        sensor.setFirstName("Hall");
        // The low battery level; temperature and humidity are set as well.
        sensor.setBatteryLevel(12);
        sensor.setTemperature(24f);
        sensor.setHumidity(50f);
        sensor.setLastUpdated(System.currentTimeMillis() / 1000);
        Injection.provideSensorRepository(mApp).saveSensor(sensor);
        // allNews returns what its callback collected, so the repository must answer synchronously
        // for this count to hold.
        assertEquals(1, allNews().size());
        assertEquals(1, allNews().get(0).getNewsType());
    }

    @Test
    public void startMergesTheSensorsOfTheOldAlloyDatabase() {
        // The old database is opened by name in the app's private storage, with the table and
        // columns the merge reads.
        SQLiteDatabase alloy = mApp.openOrCreateDatabase("_alloy_", Context.MODE_PRIVATE, null);
        alloy.execSQL("CREATE TABLE tktsensor (address TEXT, type INTEGER, name TEXT,"
                + " lastupdated INTEGER, datecreated INTEGER, lastdownloaded INTEGER,"
                + " data1 REAL, data2 REAL, data3 INTEGER, data4 INTEGER, data5 REAL, data6 REAL,"
                + " data7 REAL, data8 REAL, fw_version TEXT, resetTimestamp INTEGER, period INTEGER,"
                + " battery_level INTEGER, temperature_range TEXT, humidity_range TEXT,"
                + " moisture_range TEXT, nutrient_range TEXT, lux_range TEXT,"
                + " notif_level_severe INTEGER, notif_level_warning INTEGER,"
                + " notif_level_warningM INTEGER, notif_level_warningN INTEGER,"
                + " notif_level_warningL INTEGER, groupid INTEGER, icon TEXT)");
        ContentValues row = new ContentValues();
        row.put("address", ADDRESS);
        // Type 1 is expected to come back as AIR_COMFORT_TI.
        row.put("type", 1);
        row.put("name", "Old bedroom");
        row.put("data1", 44f);
        // data2 is expected to become the merged temperature, 21.5.
        row.put("data2", 21.5f);
        row.put("fw_version", "0.6.9");
        row.put("period", 60);
        row.put("battery_level", 70);
        row.put("lastdownloaded", 1500000000L);
        // Each range holds four colon-separated numbers; the test expects the first as min and the
        // last as max, so 18:19:25:26 gives 18 and 26, and 30:35:55:60 gives a humidity max of 60.
        row.put("temperature_range", "18:19:25:26");
        row.put("humidity_range", "30:35:55:60");
        row.put("moisture_range", "0:10:60:70");
        row.put("nutrient_range", "0:1:9:10000");
        row.put("lux_range", "15:20:90:96");
        row.put("notif_level_severe", 0);
        row.put("notif_level_warning", 1);
        // groupid 3 is expected to become room id 3.
        row.put("groupid", 3);
        row.put("icon", "");
        alloy.insert("tktsensor", null, row);
        // Closed before onCreate, so start-up opens the file itself.
        alloy.close();

        // The process starts again with the old database still there.
        mApp.onCreate();

        SensorData merged = AppTestEnvironment.storedSensor(ADDRESS);
        assertNotNull(merged);
        assertEquals(DeviceType.AIR_COMFORT_TI, merged.getDeviceType());
        assertEquals("Old bedroom", merged.getName());
        assertEquals(21.5f, merged.getTemperature(), 0.01f);
        assertEquals(18f, merged.getTemperatureThreshold().getMin(), 0f);
        assertEquals(26f, merged.getTemperatureThreshold().getMax(), 0f);
        assertEquals(60f, merged.getHumidityThreshold().getMax(), 0f);
        assertEquals(false, merged.getTemperatureThreshold().isEnabled());
        assertEquals(1500000000L, merged.getLastDownloaded());
        assertEquals(3, merged.getRoomId());

        // The old table is emptied, so the next start merges nothing again.
        SQLiteDatabase again = mApp.openOrCreateDatabase("_alloy_", Context.MODE_PRIVATE, null);
        // The table must still exist, as the SELECT would throw on a missing table, and have no
        // rows left.
        assertEquals(0, again.rawQuery("SELECT address FROM tktsensor", null).getCount());
        again.close();
    }

    private static void idleFor(long millis) {
        // Moves the main looper clock forward by millis and runs every task that falls due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
    private List<NewsData> allNews() {
        // Final so the anonymous callback can add to it.
        final List<NewsData> out = new ArrayList<>();
        Injection.provideNewsRepository(mApp).getAllNews(new NewsDataSource.LoadNewsCallback() {
            @Override
            public void onNewsLoaded(List<NewsData> news) {
                out.addAll(news);
            }

            @Override
            public void onNewsDataNotAvailable() {
            }
        });
        return out;
    }
}
