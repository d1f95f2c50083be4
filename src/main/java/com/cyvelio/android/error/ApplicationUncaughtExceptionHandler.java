/*
 * Installs one process-wide default uncaught-exception handler that turns a crash into a report
 * the user can send. On a crash it saves native app state, logs the exception and thread, and
 * writes a gzip crash report to a fixed file in the app's public files directory through
 * CrashReport. It then starts CrashReportActivity in a new task and exits the application.
 * attach() must run before any crash for the handler to be active.
 */
package com.cyvelio.android.error;

import android.content.Intent;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.util.AppUtils;

import java.io.File;
import java.io.IOException;

/**
 * Defines callback for threads which have terminated due to an uncaught exception.
 * <p>
 * Creates a crash report and shows the CrashReportActivity.
 * 
 */
public final class ApplicationUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{  
    // FIELDS  
  
    public static ApplicationUncaughtExceptionHandler INSTANCE;
    
    // The previously installed uncaught exception handler.
    private final Thread.UncaughtExceptionHandler defaultHandler;
    
    // CONSTRUCTOR  

    private ApplicationUncaughtExceptionHandler()
    {
        // Captures whatever default handler was installed before attach() replaces it; the
        // constructor runs before setDefaultUncaughtExceptionHandler, so this is never the new
        // instance itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    // METHODS  

    @Override    
    public void uncaughtException(Thread thread, Throwable ex)
    {        
        // The application object is the context for the crash activity intent and the object asked
        // to exit afterwards.
        GEMApplication app = GEMApplication.getInstance();
        
        // Save the state.
        Native.saveAppState();

        // Log the exception.        
        String exceptionName = ex.getClass().getSimpleName();
        String threadName = thread.getName();
        long threadId = thread.getId();
        GEMLog.error(ApplicationUncaughtExceptionHandler.class, "ERROR! UNCAUGHT EXCEPTION '" + exceptionName + "' on thread '" + threadName + "' (ID: "
                + threadId + ") !!");
        ex.printStackTrace();
        
        // Create error report.
        boolean crashReportCreated = false;
        // The file name is fixed, so each crash overwrites the previous report; the same path
        // string is handed to the activity below.
        String crashReportFileName = AppUtils.getApplicationPublicFilesAbsolutePath("crash_report.txt.gz");
        File crashReportFile = new File(crashReportFileName);
        try
        {
            CrashReport.create(thread, ex, crashReportFile);
            // Set only when create() returns without an IOException; it decides whether the intent
            // carries the report extras.
            crashReportCreated = true;
        }
        catch (IOException e)
        {
            GEMLog.error(ApplicationUncaughtExceptionHandler.class, "ERROR! Could not create error report!");
            e.printStackTrace();
        }
        
        // "Handle" exception.
        Intent intent = new Intent(app, CrashReportActivity.class);
        // NEW_TASK is required because the activity is started from an application context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without these extras the activity finds no file path and disables its send button.
        if(crashReportCreated)
        {
            intent.putExtra(CrashReportActivity.EXTRA_CRASH_REPORT_FILE, crashReportFileName);
            intent.putExtra(CrashReportActivity.EXTRA_EMAIL_SUBJECT, Native.getEmailSubject("DB56A29F", 1));
        }
        app.startActivity(intent);
        try
        {
            // If exiting throws, the fallback below ends the process with System.exit(0), so the
            // crashed process does not keep running.
            app.exitApplication();
        }
        catch(Throwable t)
        {
            GEMLog.warn(ApplicationUncaughtExceptionHandler.class, "Error while trying to exit the application!.");
            t.printStackTrace();
            System.exit(0);
        }
    }    
    
    public final static void attach()
    {
        // A second call leaves the first installed handler in place.
        if(INSTANCE == null)
        {
            INSTANCE = new ApplicationUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(INSTANCE);
        }
    }
}
