/*
 * Schedules a periodic job, keyed by the update operation's id, that runs the
 * ForceStartImmediateReadUpdateJob service every PERIOD_INTERVAL. The JobInfo is built once in the
 * constructor and stamped with the construction time. start schedules it only when neither this
 * instance's flag nor the system's pending jobs show it as already scheduled. cancel removes it by
 * the same id.
 */
package com.dortario.airqualityapp.generalhome.ble.timer;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.Operations;
import com.dortario.airqualityapp.generalhome.ble.jobscheduler.ForceStartImmediateReadUpdateJob;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class JobSchedulerImpl implements AutoSyncIntervalTimer {

    /**
     * Extras key under which the schedule's creation time is stored, in whole seconds.
     */
    public static final String JOB_START_TIMESTAMP = "JOB_START_TIMESTAMP";
    private static JobSchedulerImpl mInstance;
    /**
     * Static, so each new instance rebuilds it in its constructor and start schedules the most
     * recently built one.
     */
    private static JobInfo jobInfo;
    private final String TAG = JobSchedulerImpl.class.getSimpleName();
    private final JobScheduler mJobScheduler;
    private final AtomicBoolean mHasStarted = new AtomicBoolean();

    public JobSchedulerImpl(Context context) {
        Preconditions.checkNotNull(context);
        mJobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        setDefaultSchedule(context);
        AirComfortApplication.logDiffSinceStart(TAG);
    }

    /**
     * Lazily created shared instance; the context is used only on the first call.
     */
    public static JobSchedulerImpl getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new JobSchedulerImpl(context);
        }
        return mInstance;
    }


    private void setDefaultSchedule(Context context) {
        ComponentName serviceName = new ComponentName(context, ForceStartImmediateReadUpdateJob.class);
        PersistableBundle extras = new PersistableBundle();
        // Milliseconds divided by 1000 and truncated, e.g. 12345678 ms gives 12345. The value is
        // fixed when the instance is built, not when start runs.
        long timeInSeconds = System.currentTimeMillis() / 1000;
        extras.putLong(JOB_START_TIMESTAMP, timeInSeconds);
        // The job id is also the key that cancel and isAutoDownloadServiceRunning look for, so all
        // three rely on the same operation id.
        jobInfo = new JobInfo.Builder(Operations.ACTION_UPDATE.getOperationId(),
                serviceName)
                .setPeriodic(AutoSyncIntervalTimer.PERIOD_INTERVAL)
                .setExtras(extras)
                .build();
    }

    @Override
    public void start() {
        if (mHasStarted.get()) {
            Logger.d(TAG, "Timer is already starting");
            return;
        }

        // The system keeps scheduled jobs apart from this object, so a job already scheduled by an
        // earlier instance or process is left in place. The flag stays false in that case.
        if (isAutoDownloadServiceRunning()) {
            Logger.d(TAG, "Timer is already scheduled");
            return;
        }
        Logger.d(TAG, "Started sync interval");
        // Scheduling with an id that already exists would replace the existing job; the checks
        // above keep an existing one in place.
        mJobScheduler.schedule(jobInfo);
        mHasStarted.set(true);
    }

    @Override
    public void cancel() {
        Logger.d(TAG, "Stopped sync interval");
        // Cancels by id, so it removes the job whether this instance or another one scheduled it.
        mJobScheduler.cancel(Operations.ACTION_UPDATE.getOperationId());
        mHasStarted.set(false);
    }

    public boolean isAutoDownloadServiceRunning() {
        // Only this app's pending jobs are returned. The loop sets the flag on any match and keeps
        // scanning, so the result is true if at least one pending job has the update id.
        List<JobInfo> allPendingJobs = mJobScheduler.getAllPendingJobs();
        boolean hasJobStarted = false;
        for (JobInfo pendingJobInfo : allPendingJobs) {
            if (pendingJobInfo.getId() == Operations.ACTION_UPDATE.getOperationId()) {
                hasJobStarted = true;
            }
        }
        return hasJobStarted;
    }
}
