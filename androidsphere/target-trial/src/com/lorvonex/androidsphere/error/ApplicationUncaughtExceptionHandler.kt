package com.lorvonex.androidsphere.error

import android.content.Intent
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.log.GEMLog
import com.lorvonex.androidsphere.utils.AppUtils
import java.io.File
import java.io.IOException

/**
 * On an uncaught exception: writes a crash report, starts CrashReportActivity to offer sending it, then hands the
 * exception to the handler that was installed before (which ends the process).
 */
object ApplicationUncaughtExceptionHandler : Thread.UncaughtExceptionHandler {

    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    fun attach() {
        val current = Thread.getDefaultUncaughtExceptionHandler()
        if (current !== this) {
            defaultHandler = current
            Thread.setDefaultUncaughtExceptionHandler(this)
        }
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        GEMLog.error(
            this,
            "Uncaught exception '${throwable.javaClass.simpleName}' on thread '${thread.name}' (ID: ${thread.id})"
        )
        throwable.printStackTrace()

        runCatching {
            val app = GEMApplication.applicationContext
            val crashReportFileName = AppUtils.getApplicationPublicFilesAbsolutePath("crash_report.txt.gz")
            val intent = Intent(app, CrashReportActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                CrashReport.create(thread, throwable, File(crashReportFileName))
                intent.putExtra("EXTRA_CRASH_REPORT_FILE", crashReportFileName)
                intent.putExtra("EXTRA_EMAIL_SUBJECT", app.getString(R.string.app_name) + " crash report")
            } catch (e: IOException) {
                GEMLog.error(this, "Could not create the crash report: ${e.message}")
            }
            app.startActivity(intent)
        }

        defaultHandler?.uncaughtException(thread, throwable)
    }
}
