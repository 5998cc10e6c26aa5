/*
 * A JobService that, unless it ran too recently, starts a thread that submits a
 * HorticultureOperation and an AutoDownloadOperation to the shared executor. The thread then polls
 * the connection session once a second until the session is idle with no pending connections, and
 * only then calls jobFinished. onStartJob returns true so the system keeps the job alive while
 * that thread works, and onStopJob returns false, so a stopped job is not rescheduled.
 */
package com.dortario.airqualityapp.generalhome.ble.jobscheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.ble.connect.ConnectionSession;
import com.dortario.airqualityapp.generalhome.ble.service.operation.AutoDownloadOperation;
import com.dortario.airqualityapp.generalhome.ble.service.operation.HorticultureOperation;
import com.dortario.airqualityapp.generalhome.executor.GlobalExecutor;

public class ForceStartImmediateReadUpdateJob extends JobService {

    private final String TAG = "StartImmediateReadJob";
    private GlobalExecutor executor = Injection.provideGlobalExecutor();

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle bundle = params.getExtras();
        if (bundle != null) {
            // The stored value is in seconds since the epoch; getLong gives 0 when the key is
            // missing, so isTooEarly then sees a huge difference and the job runs.
            Long jobStartTimestamp = bundle.getLong("JOB_START_TIMESTAMP");
            if (jobStartTimestamp != null && isTooEarly(jobStartTimestamp)) {
                // Returning false tells the system there is no work left, so no thread is started.
                return false;
            }
        }

        handleActionUpdate(params);
        return true;
    }

    // The job does not run twice within 840 seconds
    private boolean isTooEarly(long jobStartTimestamp) {
        // Converting milliseconds to seconds matches the stored timestamp's unit; for example, a
        // timestamp 600 seconds old gives diff 600, below 840, so the job is skipped.
        long currentTimestamp = System.currentTimeMillis() / 1000L;
        long diff = currentTimestamp - jobStartTimestamp;
        return diff < 840L;
    }

    private void handleActionUpdate(final JobParameters params) {
        new Thread(new Runnable(){
            @Override
            public void run(){
                //submit the background jobs
                executor.submit(new HorticultureOperation(Injection.provideHorticultureValidator(getApplicationContext())));
                executor.submit(new AutoDownloadOperation(Injection.provideSensorRepository(getApplicationContext()),
                        Injection.provideSensorConnection(getApplication())));
                executor.shutdown();
                // The download only queues its commands on the connection session, so the job
                // goes on until the session has worked through them.
                ConnectionSession session = Injection.provideConnectionSession();
                try {
                    // The loop ends only when the session is both not busy and has no pending
                    // connections, so a session that never drains keeps this thread alive.
                    while (session.isBusy() || !session.getPendingConnections().isEmpty()) {
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and falls through to jobFinished, so an
                    // interrupted wait still ends the job.
                    Thread.currentThread().interrupt();
                }
                //update is done.
                jobFinished(params, false);
            }
        }).start();
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

}
