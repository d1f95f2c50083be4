package com.cyvelio.android.taskscheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.cyvelio.android.engine.Native;

public class JobServiceReceiver extends JobService {

    private static final String TAG = "SyncService";

    @Override
    public boolean onStartJob(JobParameters params) {

        Native.ExecuteScheduledJob(getApplicationContext());
        // Returning false reports the job as finished once this method returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the system to reschedule the job when it is stopped early.
        return true;
    }
}
