package com.R66.android.taskscheduler;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import com.R66.android.engine.Native;

@SuppressLint("NewApi")
public class JobServiceReceiver extends JobService 
{
	private static final String TAG = "SyncService";
	
	public JobServiceReceiver() 
	{
	}

	@Override
	public boolean onStartJob(JobParameters params) 
	{
		//Do work here that might take time
		Context context = this.getApplicationContext();
		Native.ExecuteScheduledJob(context);
	    // Returning false tells the system the job is finished when this method returns.
	    return false;
	}

  	/**
  	 * Returning true asks the system to reschedule the stopped job.
  	 */
  	@Override
	public boolean onStopJob(JobParameters params) 
  	{
    	//Called if we have to stop our job midway
	    return true;
	}
}
