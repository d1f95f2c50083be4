/*
 * Shows a dialog offering to mail a crash report, with the report file path and the email subject
 * taken from intent extras. Send is wired only when that file exists; it opens a chooser for a
 * send intent with the file attached through FileProvider. Exit, send, cancelling and back all end
 * the activity, and finish is overridden so that it also closes the task's other activities.
 */
package com.lorvonex.androidsphere.error

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.databinding.CrashReportActivityBinding
import com.lorvonex.androidsphere.utils.AppUtils
import java.io.File

/**
 * CrashReportActivity shows a dialog offering to send the crash report file by email
 */
class CrashReportActivity : AppCompatActivity() {

    private lateinit var binding: CrashReportActivityBinding

    private var crashReportFileName: String = ""
    private var emailSubject: String = ""

    @SuppressLint("AlertDialogBuilderUsage")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = CrashReportActivityBinding.inflate(layoutInflater)

        // The layout goes into a Dialog instead of the activity's own content view, so only the
        // dialog is visible.
        val builder = Dialog(this, R.style.Theme_GEM_Dialog)
        builder.setContentView(binding.root)
        builder.setCancelable(true)
        builder.setCanceledOnTouchOutside(true)

        crashReportFileName = "${intent.getStringExtra("EXTRA_CRASH_REPORT_FILE")}"
        emailSubject = "${intent.getStringExtra("EXTRA_EMAIL_SUBJECT")}"

        val crashReportFile = if (crashReportFileName.isNotEmpty()) File(crashReportFileName) else null

        // UI onClick...
        binding.errorReportExit.setOnClickListener {
            builder.dismiss()
            finish()
        }
        // Without an existing file the send button is disabled, so no mail can be offered without
        // its attachment.
        if (crashReportFile?.exists() == true) {
            binding.errorReportSend.setOnClickListener {
                sendReportByMail()
                builder.dismiss()
                finish()
            }
        } else {
            binding.errorReportSend.isEnabled = false
        }

        builder.show()

        // Finish the activity if we cancel the dialog
        builder.setOnCancelListener {
            finish()
        }

        // Don't go back once this dialog is presented
        onBackPressedDispatcher.addCallback(this) {
            finishAffinity()
        }
    }

    /**
     * Every exit path that calls finish, including both buttons and cancelling, thus also ends the
     * other activities in the task.
     */
    override fun finish() {
        super.finish()

        // Finish all activities associated with this task
        finishAffinity()
    }

    private fun sendReportByMail() {

        var bodyText = ""
        // The body is two newlines, a space and then the subject.
        bodyText += "\n\n " + emailSubject

        val emailIntent = Intent(Intent.ACTION_SEND)
        // NEW_TASK lets the mail app start in its own task apart from this one, which is about to
        // close.
        emailIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        emailIntent.type = "application/e-mail"

        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.eStrSupportEmail)))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
        emailIntent.putExtra(Intent.EXTRA_TEXT, bodyText)

        val crashReportFile = if (crashReportFileName.isNotEmpty()) File(crashReportFileName) else null
        crashReportFile?.let {
            // The authority is the package name plus .provider; getUriForFile throws
            // IllegalArgumentException unless a provider with that authority is declared and its
            // paths cover the file.
            emailIntent.putExtra(
                Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                    GEMApplication.applicationContext,
                    GEMApplication.applicationContext.packageName + ".provider",
                    it
                )
            )
        }

        // Opens sharing intent
        startActivity(Intent.createChooser(emailIntent, AppUtils.getSelectString()))
    }
}
