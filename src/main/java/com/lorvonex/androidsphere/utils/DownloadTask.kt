/*
 * Copies a file to a local path, either over HTTP or from a content Uri, while a cancelable dialog
 * shows progress. The constructor builds the dialog and its cancel handler. onPreExecute shows it,
 * doInBackground streams bytes and publishes percentages, onProgressUpdate moves the bar, and
 * onPostExecute reports to the observer and dismisses the dialog. The shared success flag is set
 * on the worker and read in onPostExecute, so the outcome comes from that flag, not from the
 * returned string. Cancelling deletes the partial file from both the dialog handler and the
 * worker's finally block.
 */
package com.lorvonex.androidsphere.utils

import android.annotation.SuppressLint
import android.net.Uri
import android.util.TypedValue
import android.view.Gravity
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * The task keeps a reference to the activity for its dialog, resources and content resolver.
 */
@SuppressLint("StaticFieldLeak")
class DownloadTask(
    val activity: GEMActivity,
    private val observer: (status: TDownloadStatus) -> Unit,
    private val path: String,
    private val uri: Uri?,
    private val size : Long,
) : CustomAsyncTask<String, Int, String?>() {

    /**
     * Created in init, shown in onPreExecute and dismissed in onPostExecute.
     */
    private var progressDialog: AlertDialog? = null
    /**
     * Set only when at least one byte was copied without an exception.
     */
    private var success = false

    enum class TDownloadStatus{
        EDSSuccess,
        EDSCancel,
        EDSError
    }

    /**
     * The dialog must exist before the listener is attached, because the safe call skips a null
     * dialog.
     */
    init {
        setProgressDialog()
        // The dialog is cancelable, so the back button or a tap outside it reaches this handler,
        // which stops the task, removes whatever was written and reports EDSCancel.
        progressDialog?.setOnCancelListener {
            cancel(true)
            try {
                val file = File(path)
                if (file.exists()){
                    file.delete()
                }
            } catch (e: Exception) {}
            observer(TDownloadStatus.EDSCancel)
        }
    }

    override fun doInBackground(vararg params: String?): String? {
        var output: OutputStream? = null
        var input: InputStream? = null
        var connection: HttpURLConnection? = null

        try {
            var fileLength = size
            if (uri == null) {
                // params[0] is only read in the HTTP branch, when no Uri was given.
                val url = URL(params[0])
                connection = url.openConnection() as HttpURLConnection
                connection.connect()

                // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
                if (connection.responseCode != HttpURLConnection.HTTP_OK)
                    return "Server returned HTTP ${connection.responseCode} ${connection.responseMessage}"

                // this will be useful to display download percentage might be -1: server did not report the length
                fileLength = connection.contentLength.toLong()

                // download the file
                input = connection.inputStream
            } else {
                // In this branch fileLength keeps the size passed to the constructor. A null
                // stream ends the loop at once, leaving total at 0 and the result EDSError.
                input = activity.contentResolver?.openInputStream(uri)
            }
           
            // Opening the stream replaces any existing file at path.
            output = FileOutputStream(path)

            val data = ByteArray(4096)
            var total: Long = 0
            var count: Int
            // A null read result is treated as -1, so the loop ends at end of stream or when there
            // is no stream.
            while (input?.read(data).also { count = it ?: -1 } != -1) {
                // allow canceling with back button
                if (isCancelled) {
                    input?.close()
                    // Returns before success is set; the partial file is deleted in the finally
                    // block.
                    return null
                }
                total += count.toLong()
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    // Percentage from bytes so far, e.g. 2048 of 8192 gives 25. It is skipped when
                    // the length is 0 or -1.
                    publishProgress((total * 100 / fileLength).toInt())
                output.write(data, 0, count)
            }

            // An empty copy does not count as success, even though no exception was thrown.
            if (total > 0){
                success = true
            }
        } catch (e: Exception) {
            // The message is returned, but onPostExecute ignores it and reports EDSError because
            // success is still false.
            return e.toString()
        } finally {
            try {
                output?.close()
                input?.close()
            } catch (ignored: IOException) {
            }
            connection?.disconnect()
            // Runs on every exit path, so a cancelled copy never leaves a partial file.
            if (isCancelled) {
                File(path).delete()
            }
        }
        return null
    }

    override fun onPreExecute() {
        super.onPreExecute()
        // Showing a dialog for a destroyed or finishing activity is avoided.
        if (!activity.isDestroyed && !activity.isFinishing){
            progressDialog?.show()
        }
    }

    override fun onProgressUpdate(vararg progress: Int?) {
        super.onProgressUpdate(*progress)
        if (progress.isNotEmpty()) {
            val newValue = progress[0]
            if (newValue != null) {
                val progressBar = progressDialog?.findViewById<ProgressBar>(R.id.progressBar)
                // The spinner is indeterminate until the first percentage arrives, which only
                // happens when the length is known.
                progressBar?.isIndeterminate = false
                progressBar?.max = 100
                progressBar?.progress = newValue
            }
        }
    }

    override fun onPostExecute(result: String?) {
        // The outcome depends only on the success flag.
        observer(if (success) TDownloadStatus.EDSSuccess else TDownloadStatus.EDSError)

        if (!activity.isDestroyed && !activity.isFinishing){
            progressDialog?.dismiss()
        }
    }

    @SuppressLint("RestrictedApi")
    private fun setProgressDialog() {
        val llPadding = activity.resources.getDimension(R.dimen.maps_item_padding).toInt()
        val ll = LinearLayout(activity)
        ll.orientation = LinearLayout.HORIZONTAL
        ll.setPadding(llPadding, llPadding, llPadding, llPadding)
        val llParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        llParam.gravity = Gravity.CENTER_VERTICAL
        ll.layoutParams = llParam
        val progressBar = ProgressBar(activity)
        // This id lets onProgressUpdate find the bar inside the dialog.
        progressBar.id = R.id.progressBar
        progressBar.isIndeterminate = true
        progressBar.setPadding(0, 0, llPadding, 0)
        progressBar.layoutParams = llParam
        val tvText = TextView(activity)
        tvText.text = "Downloading"
        tvText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            GEMApplication.appResources.getDimension(R.dimen.big_text_size)
        )
        tvText.layoutParams = llParam
        ll.addView(progressBar)
        ll.addView(tvText)
        val builder = MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_GEM_Dialog)
        builder.setCancelable(true)
        builder.setView(ll)
        progressDialog = builder.create()
        val dialog: android.app.Dialog = progressDialog!!
        val window = dialog.window
        // Sizes the dialog window to wrap its content instead of the default width.
        if (window != null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(dialog.window!!.attributes)
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog.window!!.attributes = layoutParams
        }
    }
}
