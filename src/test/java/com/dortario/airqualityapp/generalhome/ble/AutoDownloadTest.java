/*
 * Exercises the periodic log download end to end under Robolectric: app start schedules a
 * JobScheduler job, and runJob hands that job to ForceStartImmediateReadUpdateJob as the system
 * would, with the job's stored start timestamp pushed back by a chosen number of seconds. Each
 * test then idles until the job, the connection session and the stored sensor reach the expected
 * state. A listener registered in setUp records the addresses that DOWNLOAD_LOGS connects to,
 * which tells the tests which sensors were downloaded. storeSensor seeds the repository with
 * last-download and reset times that decide whether a sensor is due, and cloudRecordCount asks the
 * production server what it received.
 */
package com.dortario.airqualityapp.generalhome.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;
import android.os.PersistableBundle;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.error.Status;
import com.dortario.airqualityapp.generalhome.ble.command.result.ImmediateReadCommandResult;
import com.dortario.airqualityapp.generalhome.ble.connect.ConnectionSession;
import com.dortario.airqualityapp.generalhome.ble.jobscheduler.ForceStartImmediateReadUpdateJob;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.ble.timer.JobSchedulerImpl;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.info.SensorSeed;
import com.dortario.airqualityapp.generalhome.login.User;
import com.dortario.airqualityapp.generalhome.server.Servers;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ble.SimulatedBle;
import standin.ble.SimulatedSensor;

/**
 * The periodic log download, from the job the app schedules to the database and the cloud.
 */
@RunWith(AppTestRunner.class)
public class AutoDownloadTest {

    /**
     * SYNCED is used only by the end-to-end test; DUE, RECENT and RESET get times on either side
     * of DUE_AFTER_SECONDS, so only DUE passes both checks.
     */
    private static final String SYNCED = "C4:BE:84:04:00:00";
    private static final String DUE = "C4:BE:84:04:00:01";
    private static final String RECENT = "C4:BE:84:04:00:02";
    private static final String RESET = "C4:BE:84:04:00:03";
    /** The simulated sensors log every 120 x 10 s; a sensor is due one period plus 60 s later. */
    private static final long DUE_AFTER_SECONDS = 1200 + 60;
    /**
     * The job id is the operation id of ACTION_UPDATE, so getPendingJob(JOB_ID) finds the job that
     * JobSchedulerImpl schedules.
     */
    private static final int JOB_ID = Operations.ACTION_UPDATE.getOperationId();

    private Application mApp;
    private JobScheduler mJobScheduler;
    /**
     * Synchronized because session callbacks may arrive off the test thread; addresses appear in
     * the order of their first DOWNLOAD_LOGS start.
     */
    private final List<String> mConnected = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        mApp = RuntimeEnvironment.getApplication();
        mJobScheduler = (JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Injection.provideConnectionSession().addSessionStateListener(new ConnectionSession.OnSessionStateChangeListener() {
            @Override
            public void onSessionStateChanged(ConnectionSession session) {
            }

            @Override
            public void onConnectionStarted(BleCommand.Command command, SensorDevice device) {
                // The contains check keeps one entry per address even if the session reports a
                // start more than once, and other commands, such as IMMEDIATE_READ, are not
                // counted.
                if (command == BleCommand.Command.DOWNLOAD_LOGS && !mConnected.contains(device.getAddress())) {
                    mConnected.add(device.getAddress());
                }
            }

            @Override
            public void onProgress(SensorDevice device, float progress) {
            }

            @Override
            public void onConnectionEnded(BleCommand.Command command, SensorDevice device, Status status) {
            }
        });
    }

    @Test
    public void scheduledJobDownloadsTheLogsIntoTheDatabaseAndTheCloud() throws Exception {
        SimulatedSensor sensor = SimulatedSensor.airComfort(SYNCED);
        sensor.setReadings(24.5f, 51f);
        sensor.setBattery(12);
        SimulatedBle.addSensor(sensor);
        // Last download and reset at 0 make the sensor overdue by decades, so the job will pick
        // it.
        storeSensor(SYNCED, 0L, 0L);
        // With auto-download on, app start schedules the job; with it off, the job is cancelled
        // instead, as the last test shows.
        Injection.provideAppSettings(mApp).setAutoDownloadEnabled(true);
        // Logged in to the cloud, as the login screen stores the account.
        Injection.provideAppSettings(mApp).save(new User(AppTestEnvironment.USER, AppTestEnvironment.PASSWORD));

        // The app schedules the job 5 s after it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        JobInfo job = mJobScheduler.getPendingJob(JOB_ID);
        assertNotNull(job);
        assertEquals(ForceStartImmediateReadUpdateJob.class.getName(), job.getService().getClassName());

        // The system runs it one period (15 min) later.
        ForceStartImmediateReadUpdateJob service = runJob(job, 15 * 60);
        // All three conditions are needed: the job can report finished before the session is idle,
        // and lastDownloaded only moves off 0 once the download is stored.
        AppTestEnvironment.idleUntil(() -> shadowOf(service).getIsJobFinished()
                && !Injection.provideConnectionSession().isBusy()
                && AppTestEnvironment.storedSensor(SYNCED).getLastDownloaded() > 0, 30000);

        SensorData stored = AppTestEnvironment.storedSensor(SYNCED);
        assertEquals(24.5f, stored.getTemperature(), 0.2f);
        assertEquals(51f, stored.getHumidity(), 0.5f);
        // The battery level that the download read replaces the stored 85 %.
        assertEquals(12, stored.getBatteryLevel());
        // The new lastDownloaded lies within 1260 s of now, whereas the seeded 0 would be far
        // older, so the value was written in this run.
        assertTrue(System.currentTimeMillis() / 1000 - stored.getLastDownloaded() < DUE_AFTER_SECONDS);
        // 24 hours of readings, one every 20 minutes.
        int records = SensorSeed.storedLogCount(SYNCED);
        // 24 h at one record per 20 min gives 72; the bound of 70 sits just below that.
        assertTrue(records >= 70);
        // The records went to the user's cloud account and were acknowledged there.
        assertEquals(records, cloudRecordCount(SYNCED));
        // No unsynced records left means each downloaded record was acknowledged by the cloud.
        assertEquals(0, Injection.provideClimateDataRepository(mApp).getUnsyncRecords(SYNCED).length());
    }

    @Test
    public void onlySensorsWhoseLastDownloadAndResetAreAPeriodPlusAMinuteOldAreDownloaded() throws Exception {
        // Seconds, the unit the stored lastdownloaded and resetTimestamp use.
        long now = System.currentTimeMillis() / 1000;
        for (String address : new String[]{DUE, RECENT, RESET}) {
            SimulatedBle.addSensor(SimulatedSensor.airComfort(address));
        }
        // Worked times against the 1260 s threshold: DUE was downloaded and reset 1290 s ago, so
        // both are old enough.
        storeSensor(DUE, now - DUE_AFTER_SECONDS - 30, now - DUE_AFTER_SECONDS - 30);
        // RECENT was downloaded 1230 s ago, 30 s short, so it is skipped even though its reset
        // time of 0 is old.
        storeSensor(RECENT, now - DUE_AFTER_SECONDS + 30, 0L);
        // RESET was downloaded 1290 s ago but reset only 1230 s ago, so the reset time alone keeps
        // it from being due.
        storeSensor(RESET, now - DUE_AFTER_SECONDS - 30, now - DUE_AFTER_SECONDS + 30);

        ForceStartImmediateReadUpdateJob service = runJob(scheduledJob(), 15 * 60);
        // The job reports itself finished only once the download it queued is done.
        AppTestEnvironment.idleUntil(() -> shadowOf(service).getIsJobFinished(), 30000);
        assertFalse(Injection.provideConnectionSession().isBusy());

        // Exactly one download connection, to DUE.
        assertEquals(Collections.singletonList(DUE), mConnected);
        assertTrue(AppTestEnvironment.storedSensor(DUE).getLastDownloaded() > now - DUE_AFTER_SECONDS - 30);
        // RECENT's value is compared exactly, proving the job did not rewrite it.
        assertEquals(now - DUE_AFTER_SECONDS + 30, AppTestEnvironment.storedSensor(RECENT).getLastDownloaded());
    }

    @Test
    public void jobStartedWithin840SecondsOfItsScheduleDoesNothing() throws Exception {
        SimulatedBle.addSensor(SimulatedSensor.airComfort(DUE));
        storeSensor(DUE, 0L, 0L);
        JobInfo job = scheduledJob();

        // 0 and 830 are both below 840, so runJob asserts that onStartJob returns false for each.
        ForceStartImmediateReadUpdateJob atOnce = runJob(job, 0);
        ForceStartImmediateReadUpdateJob tooEarly = runJob(job, 830);
        // One second of main looper time and half a second of real time give any stray work a
        // chance to start before the negative checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);

        assertFalse(shadowOf(atOnce).getIsJobFinished());
        assertFalse(shadowOf(tooEarly).getIsJobFinished());
        assertTrue(mConnected.isEmpty());
        // The seeded 0 is still stored, so neither run downloaded anything.
        assertEquals(0L, AppTestEnvironment.storedSensor(DUE).getLastDownloaded());
    }

    @Test
    public void startCancelsAJobLeftPendingWhileAutoDownloadIsOff() {
        // Scheduled in an earlier run, when auto-download was still on.
        mJobScheduler.schedule(scheduledJob());
        assertFalse(Injection.provideAppSettings(mApp).isAutoDownloadEnabled());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // After the 5 s start delay has passed, app start has removed the pending job.
        assertNull(mJobScheduler.getPendingJob(JOB_ID));
    }

    /** The job as JobSchedulerImpl builds it for the app. */
    private JobInfo scheduledJob() {
        // Starting the timer is the only way here to get the JobInfo the app builds; cancelling it
        // right after keeps the job from staying pending, while the returned JobInfo stays usable.
        JobSchedulerImpl timer = Injection.provideJobExecutioner(mApp);
        timer.start();
        JobInfo job = mJobScheduler.getPendingJob(JOB_ID);
        timer.cancel();
        return job;
    }

    /** Runs the job as the system would, secondsLater after it was scheduled. */
    private ForceStartImmediateReadUpdateJob runJob(JobInfo job, long secondsLater) {
        // A copy, so the job's own extras keep their original timestamp and one JobInfo can be run
        // several times with different delays.
        PersistableBundle extras = new PersistableBundle(job.getExtras());
        // Lowering the stored start timestamp by secondsLater makes the job see itself as started
        // that long after scheduling; with 900 the value becomes the original minus 900.
        extras.putLong(JobSchedulerImpl.JOB_START_TIMESTAMP,
                extras.getLong(JobSchedulerImpl.JOB_START_TIMESTAMP) - secondsLater);
        // Only the job id and the extras are filled in; the rest of the parameters are null, 0 or
        // false.
        JobParameters params = new JobParameters(null, null, job.getId(), extras, null, null, 0,
                false, false, false, null, null, null);
        // A fresh service instance per call, so in the early-start test each run has its own
        // finished flag.
        ForceStartImmediateReadUpdateJob service =
                Robolectric.buildService(ForceStartImmediateReadUpdateJob.class).create().get();
        // Checks the 840 s rule from the job's return value: true only when the delay is at least
        // 840 s, meaning work has been started.
        assertEquals(secondsLater >= 840, service.onStartJob(params));
        return service;
    }

    /**
     * Saves a complete sensor row with period 120 and battery 85, then writes lastdownloaded and
     * resetTimestamp as strings through a second update keyed by address.
     */
    private void storeSensor(String address, long lastDownloaded, long resetTimestamp) {
        ImmediateReadCommandResult sensor = new ImmediateReadCommandResult(
                SensorDevice.create(address, "Air Comfort", DeviceType.AIR_COMFORT_TI));
        sensor.setFirstName("Air Comfort");
        sensor.setPeriod(120);
        sensor.setBatteryLevel(85);
        sensor.setFirmwareVersion("1.0.0");
        sensor.setLastUpdated(System.currentTimeMillis() / 1000);
        Injection.provideSensorRepository(mApp).saveSensor(sensor);
        Map<String, String> times = new HashMap<>();
        times.put("lastdownloaded", String.valueOf(lastDownloaded));
        times.put("resetTimestamp", String.valueOf(resetTimestamp));
        Injection.provideSensorRepository(mApp).updateSensor(address, times);
    }

    /** Asks the cloud for the records the user's account holds for the device. */
    private static int cloudRecordCount(String address) throws Exception {
        // The devicepush call logs in with the test account and returns a session id for the
        // device.
        JSONObject push = post(new JSONObject().put("command", "devicepush").put("device_addr", address)
                .put("user_login", AppTestEnvironment.USER).put("user_password", AppTestEnvironment.PASSWORD));
        // recordpull with that session and timestamp 0; the result is the length of the records
        // array in the reply.
        JSONObject pull = post(new JSONObject().put("command", "recordpull")
                .put("session", push.getString("session")).put("timestamp", 0));
        return pull.getJSONArray("records").length();
    }

    private static JSONObject post(JSONObject body) throws Exception {
        // Every request goes to the production server URL as a POST with a JSON body.
        HttpURLConnection connection = (HttpURLConnection) new URL(Servers.PRODUCTION.url()).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The body is the JSON text encoded as UTF-8.
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // getInputStream throws on an HTTP error status, which fails the test; the loop reads in
        // 4096-byte chunks until read returns -1.
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                reply.write(buffer, 0, read);
            }
        }
        connection.disconnect();
        // The whole reply is decoded as UTF-8 and parsed as one JSON object.
        return new JSONObject(new String(reply.toByteArray(), StandardCharsets.UTF_8));
    }
}
