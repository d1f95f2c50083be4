/*
 * Installs a process-wide handler for uncaught exceptions. On a crash it saves native app state,
 * logs the failure and writes a gzipped crash report to the app's public files directory. It then
 * starts the crash report screen in a new task and exits the app. The report path and email
 * subject are passed to that screen only when the report was written.
 */
package com.R66.android.error;

import android.content.Intent;

import com.R66.android.app.R66Application;
import com.R66.android.engine.Native;
import com.R66.android.logging.R66Log;
import com.R66.android.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.lang.Thread.UncaughtExceptionHandler;

public final class ApplicationUncaughtExceptionHandler implements UncaughtExceptionHandler{
	
	/**
	 * Null until attach runs; once set, later attach calls do nothing, so only one handler is ever
	 * installed.
	 */
	public static ApplicationUncaughtExceptionHandler INSTANCE;
	
	/**
	 * Evaluated in the constructor, which attach calls before replacing the default, so this holds
	 * whichever handler was installed before.
	 */
	private final UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	
	public final static void attach(){
		if(INSTANCE == null){
			INSTANCE = new ApplicationUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(INSTANCE);
		}
	}
	
	private ApplicationUncaughtExceptionHandler(){}
	
	@Override
	public void uncaughtException(Thread thread, Throwable throwable){
		final R66Application theApplication = R66Application.getInstance();
		
		// Save the app state
		Native.saveAppState();
		
		final String exceptionName = throwable.getClass().getSimpleName();
		final String threadName = thread.getName();
		final long   threadID = thread.getId();
		
		R66Log.error(ApplicationUncaughtExceptionHandler.class, "ERROR! UNCAUGHT EXCEPTION '" + exceptionName + "' on thread '" + threadName + "' (ID: " + threadID + ") !!");
		throwable.printStackTrace();
		
		final String crashReportFilePath = AppUtils.getApplicationPublicFilesAbsolutePath("crash_report.txt.gz");
		final File crashReportFile = new File(crashReportFilePath);
		boolean crashReportCreated = false;
		try{
			CrashReport.create(thread, throwable, crashReportFile);
			crashReportCreated = true;
		}
		catch(IOException ioe){
			R66Log.error(ApplicationUncaughtExceptionHandler.class, "ERROR! Could not create error report!");
			ioe.printStackTrace();
		}
		
		final Intent appErrorIntent = new Intent(theApplication, CrashReportActivity.class);
		// Called outside any activity, so starting an activity from the application context needs
		// the new-task flag.
		appErrorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Without the file extra the crash screen disables its send button.
		if(crashReportCreated == true){
			appErrorIntent.putExtra(CrashReportActivity.EXTRA_CRASH_REPORT_FILE, crashReportFilePath);
			appErrorIntent.putExtra(CrashReportActivity.EXTRA_EMAIL_SUBJECT, Native.getEmailSubject("2312F199", 1));
		}
		theApplication.startActivity(appErrorIntent);
		
		try{
			// If the normal exit path throws, System.exit(0) still ends the process.
			theApplication.exitApplication();
		}
		catch(Throwable t){
			R66Log.warn(ApplicationUncaughtExceptionHandler.class, "Error while trying to exit the application!.");
			t.printStackTrace();
			System.exit(0);
		}
	}
}
