/*
 * Process-wide helpers for a single-activity-agnostic Android app: object initialisation picks
 * storage roots, migrates older data and trip files into them, and later calls read `phonePath`
 * for unzipping, feedback logs and sharing. The remaining helpers cover colour and bitmap
 * conversion from native SDK buffers, view and text measurement, drawable tinting, share and store
 * intents, file copying and moving, and keyboard and status-bar control. Several calls go through
 * `GEMSdkCall.execute` to reach `Native`, and files are exposed to other apps through a
 * FileProvider whose authority is the package name plus ".provider". Background work runs in two
 * `CustomAsyncTask` subclasses whose results are used in `onPostExecute`.
 */
package com.lorvonex.androidsphere.utils

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.speech.RecognizerIntent
import android.util.DisplayMetrics
import android.util.Patterns
import android.util.Size
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.shape.MaterialShapeDrawable
import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.databinding.BottomSheetDialogBinding
import com.lorvonex.androidsphere.log.GEMLog
import com.lorvonex.sdk.util.Util

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

object AppUtils {
    /**
     * Folder name appended to each storage root chosen in `init`, so every path under `phonePath`
     * and `sdCardPath` sits inside it.
     */
    private const val RESOURCES_DIR_NAME = "MAGICEARTH"
    private const val PHONE_LOG_NAME = "phoneLog.txt"
    /**
     * Store links are built by appending the package name, for example a package "x.y" gives the
     * market URI with "x.y" after "id=".
     */
    private const val APP_MARKET_LINK = "market://details?id="
    private const val APP_PLAY_STORE_LINK = "http://play.google.com/store/apps/details?id="

    const val UI_TAG = "MELog <UI>"
    /**
     * Used as the channel id, its visible name and its description in `createNotificationChanel`.
     */
    const val notificationChannelId = "magic_earth_notifications"
    /**
     * Guards `createNotificationChanel` so the channel is registered at most once per process.
     */
    private var notificationChannelWasCreated = false

    val runSDKOnUIThread = false

    //STORAGE
    var phonePath = ""
    /**
     * Both roots stay empty until `init` finds valid storage, and callers such as `unzip` and the
     * feedback task then write under `phonePath`; `sdCardPath` is filled only when a second valid
     * storage follows the first.
     */
    var sdCardPath = ""

    val lock = Any()
    private val defaultLocale = Locale.getDefault()
    /**
     * Computed once from the default locale when the object is initialised: Arabic, Hebrew (legacy
     * code "iw"), Urdu and Persian give true, and a later locale change does not update it.
     */
    var isRTLWriting = defaultLocale.language == "ar" || defaultLocale.language == "iw" || defaultLocale.language == "ur" || defaultLocale.language == "fa"

    //MISC
    private var testFolderName = "qazxywqazwsx"
    /**
     * Folders created by `isValidStorage` while `deleteTestingFolder` is false; `init` deletes
     * them after the storage scan and then clears the list.
     */
    private val testFoldersToBeErased = ArrayList<File>()
    private var deleteTestingFolder = false

    /**
     * Maps an activity name to the runnables waiting for it; each list is handed out once by
     * `getActivityReadyTasks`.
     */
    private val activityReadyTasksMap = HashMap<String, ArrayList<Runnable>>()

    //DIMENSIONS

    var screenId: Int = 0

    /**
     * `value` holds the numeric code for each screen kind, 0 for the device screen and 1 for the
     * car screen.
     */
    enum class TScreenType(val value: Int) {
        EMobileDevice(0),
        EAndroidAuto(1),
    }

    enum class TMapRenderType {
        ERenderMapInGLSurfaceView,
        ERenderMapInTextureView
    }

    /**
     * The GL surface variant is the only one this returns.
     */
    fun getMapRenderType() = TMapRenderType.ERenderMapInGLSurfaceView

    /**
     * Kotlin runs property initialisers and init blocks in textual order, so the fields declared
     * above are ready here, and `phonePath` must be set before the two copy calls at the end read
     * it.
     */
    init {
        // a unique test folder name lets the storage check keep its folders until they are erased below
        val timestamp = System.currentTimeMillis().toString()
        if (timestamp.isEmpty()) {
            deleteTestingFolder = true
            testFolderName = "qazxywqazwsx"
        } else {
            // With a per-run name, `isValidStorage` creates a fresh folder each time and records
            // it instead of deleting it at once.
            testFolderName = "test$timestamp"
            deleteTestingFolder = false
        }

        // the first valid storage becomes the phone path, the second one the SD card path
        val context = GEMApplication.applicationContext
        try {
            val fileList = context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS)
            if (fileList != null) {
                for (i in fileList.indices) {
                    // A storage counts only when it is a readable, writable directory in which a
                    // test folder can be created; null entries come back for storage that is not
                    // currently available.
                    if (fileList[i] != null && fileList[i].absolutePath.isNotEmpty() && isValidStorage(fileList[i])) {
                        val file = File(fileList[i].absolutePath, RESOURCES_DIR_NAME)
                        if (phonePath.isEmpty()) {
                            phonePath = file.absolutePath
                        } else {
                            sdCardPath = file.absolutePath
                            break
                        }
                    }
                }
            }
        } catch (e: Throwable) {
        }

        // If a delete throws part way, the second loop retries every folder one by one so one
        // failure does not stop the rest.
        try {
            for (file in testFoldersToBeErased) {
                file.delete()
            }
        } catch (e: Exception) {
            for (file in testFoldersToBeErased) {
                try {
                    file.delete()
                } catch (e1: Exception) {
                }
            }
        }
        testFoldersToBeErased.clear()

        // Moves older data into `phonePath` first, so `copyTrips` then finds any trip database in
        // its new place.
        copyFilesFromInternalStorage()
        copyTrips()
    }

    /**
     * Read fresh from the current display metrics on each access, for example 480 on a 3.0 density
     * screen.
     */
    val DPI: Int get() = GEMApplication.applicationContext.resources.displayMetrics.densityDpi

    /**
     * Rebuilds a bitmap from raw 32-bit pixels: the buffer must hold at least width*height*4
     * bytes, for example 2x3 needs 24 bytes giving 6 ints, otherwise null is returned. Extra
     * trailing bytes are ignored.
     */
    fun createBitmap(img: ByteArray?, width: Int, height: Int): Bitmap? {
        return if (img != null && width > 0 && height > 0 &&
            img.size >= width * height * 4
        ) {
            val byteBuffer = ByteBuffer.wrap(img)
            // Each group of 4 bytes is read as one ARGB int in the device's native byte order.
            byteBuffer.order(ByteOrder.nativeOrder())
            val intBuffer = byteBuffer.asIntBuffer()

            val pixels = IntArray(width * height)

            intBuffer.get(pixels)
            val bm = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
            // Marks the bitmap as 160 dpi so drawing scales it from the baseline density.
            bm.density = DisplayMetrics.DENSITY_DEFAULT
            bm
        } else null
    }

    /**
     * Converts an SDK colour whose red is in the low byte and blue in bits 16-23 into an Android
     * ARGB int; for example 0x80112233 gives alpha 0x80, red 0x33, green 0x22, blue 0x11.
     */
    fun getColor(gemSdkColor: Int): Int {
        val a = (gemSdkColor shr 24) and 0xff
        val r = (gemSdkColor) and 0xff
        val g = (gemSdkColor shr 8) and 0xff
        val b = (gemSdkColor shr 16) and 0xff
        return Color.argb(a, r, g, b)
    }

    /**
     * Measures with an unlimited width so the text is not wrapped by a width limit, and caps the
     * height at `maxHeight`; the default 32767 acts as no practical cap.
     */
    fun getTextHeight(textView: TextView, maxHeight: Int = Short.MAX_VALUE.toInt()): Int {
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
        textView.measure(widthMeasureSpec, heightMeasureSpec)
        return textView.measuredHeight
    }

    /**
     * The width is capped at `maxWidth` while the height is unbounded, so long text wraps and the
     * result never exceeds the cap.
     */
    fun getTextWidth(textView: TextView, maxWidth: Int = Short.MAX_VALUE.toInt()): Int {
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        textView.measure(widthMeasureSpec, heightMeasureSpec)
        return textView.measuredWidth
    }

    /**
     * Measures how wide `text` would be in this view's current style without leaving it displayed.
     */
    fun getTextWidth(textView: TextView, text: String, maxWidth: Int = Short.MAX_VALUE.toInt()): Int {
        val previousText = textView.text
        textView.text = text

        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        textView.measure(widthMeasureSpec, heightMeasureSpec)

        // Restoring the old text does not change `measuredWidth`, which keeps the value from the
        // measure above until the next measure pass.
        textView.text = previousText
        return textView.measuredWidth
    }

    /**
     * The argument is taken as density-independent pixels; for example 16 at density 2.0 gives 32,
     * and the fraction is truncated.
     */
    fun getSizeInPixels(dpi: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            dpi.toFloat(),
            GEMApplication.appResources.displayMetrics
        ).toInt()
    }

    /**
     * Millimetres are turned into pixels using the horizontal dpi: 10 mm at 254 xdpi gives 100 px.
     */
    fun getSizeInPixelsFromMM(mm: Number): Int {
        val dm = GEMApplication.appResources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm.toFloat(), dm).toInt()
    }

    fun getScreenWidth(activity: Activity): Int {
        val dm = activity.resources.displayMetrics
        return dm.widthPixels
    }

    fun getScreenHeight(activity: Activity): Int {
        val dm = activity.resources.displayMetrics
        return dm.heightPixels
    }

    fun showKeyboard(activity: Activity, textInput: View) {
        // The request is posted to the UI handler and runs 250 ms later, using the activity and
        // view captured now.
        GEMApplication.uiHandler.postDelayed({
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT)
        }, 250)
    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = activity.currentFocus
        // With no focused view the token is null and no keyboard is hidden.
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * Returns a new width x height bitmap with the source drawn at the top-left at the given alpha
     * (0-255); a smaller source leaves the rest transparent and a larger one is cropped. Null
     * bitmap gives null.
     */
    fun getAlphaDrawable(context: Context?, bitmap: Bitmap?, alpha: Int, width: Int, height: Int): BitmapDrawable? {

        if (bitmap == null)
            return null

        // This changes the caller's bitmap; with no density on either bitmap the canvas draws it
        // pixel for pixel instead of scaling between densities.
        bitmap.density = Bitmap.DENSITY_NONE

        val bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        bm.density = Bitmap.DENSITY_NONE

        val canvas = Canvas(bm)

        val p = Paint()
        p.alpha = alpha
        canvas.drawBitmap(bitmap, 0f, 0f, p)

        return BitmapDrawable(context?.resources, bm)
    }

    /**
     * Sets the fill colour of a background; for a layer list only the top (last) layer is changed,
     * and drawable types not matched below are left unchanged.
     */
    fun setBackgroundColor(background: Drawable, i: Int) {
        var backgroundDrawable = background
        if (backgroundDrawable is LayerDrawable) {
            backgroundDrawable = backgroundDrawable.getDrawable(backgroundDrawable.numberOfLayers - 1)
        }
        when (backgroundDrawable) {
            is ShapeDrawable -> {
                backgroundDrawable.paint.color = i
            }
            is GradientDrawable -> {
                backgroundDrawable.setColor(i)
            }
            is ColorDrawable -> {
                backgroundDrawable.color = i
            }
            is InsetDrawable -> {
                // For an inset wrapper only a gradient or material shape inside is recoloured; any
                // other inner drawable is left as it is.
                if( backgroundDrawable.drawable is GradientDrawable){
                    (backgroundDrawable.drawable as GradientDrawable).setColor(i)
                }
                else if( backgroundDrawable.drawable is MaterialShapeDrawable){
                    (backgroundDrawable.drawable as MaterialShapeDrawable).fillColor =
                            ColorStateList.valueOf(i)
                }
            }
        }
    }

    /**
     * Like `setBackgroundColor` but chooses the layer by index; for a drawable that is not a layer
     * list the index is ignored and the drawable itself is recoloured.
     */
    fun setLayerColor(background: Drawable, color: Int, layerNumber: Int) {
        var backgroundDrawable = background
        if (backgroundDrawable is LayerDrawable) {
            backgroundDrawable = backgroundDrawable.getDrawable(layerNumber)
        }
        when (backgroundDrawable) {
            is ShapeDrawable -> {
                backgroundDrawable.paint.color = color
            }
            is GradientDrawable -> {
                backgroundDrawable.setColor(color)
            }
            is ColorDrawable -> {
                backgroundDrawable.color = color
            }
            is InsetDrawable -> {
                // Here the inner drawable is cast to a gradient without a type check.
                var background1 = backgroundDrawable.drawable
                (background1 as GradientDrawable).setColor(color)
            }
        }
    }

    /**
     * Multi-window mode exists from API 24, so older devices always report false.
     */
    fun isInMultiWindowMode(activity: Activity): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode;
    }

    /**
     * A null window or missing attributes count as not visible, which makes `showStatusBar` a
     * no-op for a null window.
     */
    fun isStatusBarVisible(window: Window?): Boolean {
        return (window != null && window.attributes != null && (window.attributes.flags and
                WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
    }

    fun hideStatusBar(window: Window?) {
        // The flag is added only when the bar is currently visible.
        if (isStatusBarVisible(window) && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    fun showStatusBar(window: Window?) {
        if (!isStatusBarVisible(window) && window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    //HELPER FUNCTIONS BY AppUtils
    fun getSelectString(): String {
        // Falls back to "Select" when the SDK call gives null.
        return GEMSdkCall.execute { Native.getUIString(Native.TUIString.ESelect.ordinal) } ?: "Select"
    }

    /**
     * Each share helper wraps its intent in a chooser titled with the localised "Select" string.
     */
    fun shareLocation(a: Activity, subject: String, message: String) {
        a.startActivity(Intent.createChooser(getSendTextIntent(subject, message), getSelectString()))
    }

    fun shareFile(a: Activity, subject: String, message: String, path: String) {
        a.startActivity(
            Intent.createChooser(
                getSendFileIntent(subject, message, path),
                getSelectString()
            )
        )
    }

    fun shareMessage(a: Activity, message: String) {
        a.startActivity(Intent.createChooser(getSendTextIntent("", message), getSelectString()))
    }

    fun shareCoordinates(a: Activity, coordinates: String) {
        shareMessage(a, coordinates)
    }

    /**
     * The shared text is the message, a space, then the web store link for this package.
     */
    fun shareThisApp(a: Activity, subject: String, message: String) {
        a.startActivity(
            Intent.createChooser(
                getSendTextIntent(
                    subject,
                    message + " " + APP_PLAY_STORE_LINK + a.packageName
                ),
                getSelectString()
            )
        )
    }

    /**
     * The clip label is fixed, and a short toast confirms the copy using the `text_copied` string.
     */
    fun copyTextToClipboard(a: Activity, text: String) {
        val clipboard = a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("label", text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(a, a.resources.getString(R.string.text_copied), Toast.LENGTH_SHORT).show()
    }

    /**
     * Building the feedback intent, including the log copy, runs in a `SendFeedbackTask`; the
     * chooser is opened from its `onPostExecute`.
     */
    fun sendFeedback(a: GEMActivity, email: String, subject: String) {
        SendFeedbackTask(a, email, subject).execute(null)
    }

    /**
     * Tries the store app's market scheme first.
     */
    fun rateApplication(a: Activity) {

        try {
            a.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(APP_MARKET_LINK + a.packageName)
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            // When no app handles the market scheme, the web link is opened instead.
            a.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(APP_PLAY_STORE_LINK + a.packageName)
                )
            )
        }
    }

    private fun getSendTextIntent(subject: String, message: String): Intent {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        shareIntent.putExtra(Intent.EXTRA_TEXT, message)
        return shareIntent
    }

    /**
     * Besides the text, the file at `path` is attached as a content URI from the app's
     * FileProvider, whose authority must match the provider declared for the package.
     */
    private fun getSendFileIntent(subject: String, message: String, path: String): Intent {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "message/rfc822"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        shareIntent.putExtra(Intent.EXTRA_TEXT, message)
        shareIntent.putExtra(
            Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                GEMApplication.applicationContext,
                GEMApplication.applicationContext.packageName + ".provider", File(path)
            )
        )
        // Lets the receiving app read the content URI without holding storage permission itself.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return shareIntent
    }

    /**
     * Returns the app's external files folder joined with `relativePath`, or an empty string when
     * that storage is unavailable, so callers must check for empty.
     */
    fun getApplicationPublicFilesAbsolutePath(relativePath: String): String {
        val appExternalFilesDir =
            GEMApplication.applicationContext.getExternalFilesDir(null)

        if (appExternalFilesDir != null)
            return appExternalFilesDir.absolutePath + File.separator + relativePath

        return ""
    }

    /**
     * Moves a tree by renaming each file into place and deleting each source directory after its
     * children are gone; any failed mkdir, rename or delete throws RuntimeException and leaves the
     * move partly done.
     */
    private fun move(sourceFile: File, destFile: File) {

        if (sourceFile.isDirectory) {
            val files = sourceFile.listFiles()
            if (files != null) {
                for (file in files) {
                    move(file, File(destFile, file.name))
                }
            }
            if (!sourceFile.delete()) {
                throw RuntimeException()
            }
        } else {
            // Missing parent folders of the target are created before the rename.
            if (destFile.parentFile != null && !destFile.parentFile!!.exists()) {
                if (destFile.parentFile != null && !destFile.parentFile!!.mkdirs()) {
                    throw RuntimeException()
                }
            }
            if (!sourceFile.renameTo(destFile)) {
                throw RuntimeException()
            }
        }
    }

    /**
     * Moves the app's older top-level data folder into `phonePath`; it needs
     * write-external-storage permission and otherwise returns without doing anything.
     */
    private fun copyFilesFromInternalStorage() {
        if (ActivityCompat.checkSelfPermission(
                GEMApplication.applicationContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        // Strips the app-specific segment from `phonePath`; for example
        // "/storage/emulated/0/Android/data/<pkg>/files/Download/<dir>" becomes
        // "/storage/emulated/0/<dir>".
        var internalDirString =
            phonePath.replace("/Android/data/" + GEMApplication.applicationContext.packageName + "/files/Download", "")
        val internalDir = File(internalDirString)
        if (!internalDir.exists() || !internalDir.isDirectory)
            return

        val externalDir = File(phonePath)
        try {

            // From API 26 the whole directory is moved with NIO, replacing an existing target; NIO
            // throws if the target is a non-empty directory.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                java.nio.file.Files.move(
                    internalDir.toPath(),
                    externalDir.toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING
                )
            } else {
                move(internalDir, externalDir)
            }
        } catch (e: Exception) {
            // The fallback runs only below API 26, so an NIO failure on newer devices is ignored
            // and the data stays where it was.
            try {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
                    move(internalDir, externalDir)
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Moves "Data/Recent/Trips.db" under `phonePath` to "Data/Trips/Trips.db" and then removes the
     * Recent folder; any error is ignored.
     */
    private fun copyTrips() {
        try {
            var phoneDirFile = File(phonePath, "Data")
            var recentFile = File(phoneDirFile, "Recent")

            if (!recentFile.exists())
                return

            phoneDirFile = File(phoneDirFile, "Trips")

            val src = File(recentFile, "Trips.db")
            val dest = File(phoneDirFile, "Trips.db")

            copyFile(src, dest, true)

            // `File.delete` removes a directory only when it is empty, so Recent stays if it still
            // holds other files.
            recentFile.delete()
        } catch (e: Exception) {
        }
    }

    /**
     * Copies or moves a single file; a missing source does nothing. The target and its parent
     * folders are created first.
     */
    private fun copyFile(src: File, dest: File, eraseSrc: Boolean) {

        if (!src.exists())
            return

        if (!dest.exists()) {
            if (dest.parentFile != null)
                dest.parentFile!!.mkdirs()

            dest.createNewFile()
        }

        // When the source is to be erased, a rename is tried first since it avoids copying; if it
        // fails the byte copy below runs and the source is deleted afterwards.
        if (eraseSrc) {
            if (src.renameTo(dest))
                return
        }

        FileInputStream(src).use { inputStream ->
            FileOutputStream(dest).use { outputStream ->

                var length: Int
                val buffer = ByteArray(1024)
                do {
                    length = inputStream.read(buffer)

                    // Reads of 0 or -1 bytes end the copy.
                    if (length <= 0) break

                    outputStream.write(buffer, 0, length)
                } while (true)
            }
        }

        if (eraseSrc)
            src.delete()
    }

    /**
     * Returns false when either stream cannot be opened or a read or write fails; the destination
     * is truncated because it is opened without append.
     */
    fun copyFile(srcPath: String, dstPath: String): Boolean {
        var inStream: InputStream? = null
        var outStream: OutputStream? = null
        var success = true


        try {
            inStream = BufferedInputStream(FileInputStream(srcPath))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            success = false
        }

        try {
            // The destination is opened even when the source failed to open, so it is created or
            // emptied before false is returned.
            outStream = BufferedOutputStream(FileOutputStream(dstPath, false))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            success = false
        }
        val buff = ByteArray(1024)

        // Whichever stream did open is closed before returning.
        if (outStream == null || inStream == null) {
            closeInputStream(inStream)
            closeOutputStream(outStream)
            return false
        }

        try {
            var length: Int
            length = inStream!!.read(buff)
            while (length > 0) {
                outStream!!.write(buff, 0, length)
                length = inStream.read(buff)
            }
            outStream!!.flush()
        } catch (e: IOException) {
            e.printStackTrace()
            success = false
        }

        closeInputStream(inStream)
        closeOutputStream(outStream)

        return success
    }

    /**
     * Copies a caller-supplied stream to `dstPath`; the stream is closed here because closing its
     * buffered wrapper closes it too.
     */
    fun copyFile(inputStream: InputStream, dstPath: String): Boolean {
        var inStream: InputStream? = null
        var outStream: OutputStream? = null
        var success = true


        try {
            // Wrapping cannot throw this exception, so `inStream` is set whenever this line runs.
            inStream = BufferedInputStream(inputStream)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            success = false
        }

        try {
            outStream = BufferedOutputStream(FileOutputStream(dstPath, false))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            success = false
        }
        val buff = ByteArray(1024)

        if (outStream == null || inStream == null) {
            closeInputStream(inStream)
            closeOutputStream(outStream)
            return false
        }

        try {
            var length: Int
            length = inStream!!.read(buff)
            while (length > 0) {
                outStream!!.write(buff, 0, length)
                length = inStream.read(buff)
            }
            outStream!!.flush()
        } catch (e: IOException) {
            e.printStackTrace()
            success = false
        }

        closeInputStream(inStream)
        closeOutputStream(outStream)

        return success
    }

    /**
     * Close failures are only printed, so callers keep their own success result.
     */
    private fun closeInputStream(inputStream: InputStream?) {
        inputStream?.let {
            try {
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun closeOutputStream(outputStream: OutputStream?) {
        outputStream?.let {
            try {
                outputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A directory is valid when it is readable and writable and a child folder named
     * `testFolderName` can be created in it; any exception counts as invalid.
     */
    private fun isValidStorage(path: File): Boolean {
        try {
            if (path.isDirectory && path.canRead() && path.canWrite()) {
                val file = File(path, testFolderName)

                if (deleteTestingFolder)
                    file.delete()

                // `mkdir` fails when the folder already exists, which the per-run name makes
                // unlikely, and then the path is logged as invalid.
                val isCreationOk = file.mkdir()
                if (isCreationOk) {

                    if (deleteTestingFolder)
                        file.delete()
                    else {
                        // Kept for `init` to delete after the scan instead of right away.
                        testFoldersToBeErased.add(file)
                    }

                    return true
                } else
                    GEMLog.debug(this, "AppUtils.isValidStorage(): path ${path.absolutePath} is not valid")
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Returns a video thumbnail or null; any exception also gives null.
     */
    fun getThumbImage(path: String, size: Size?): Bitmap? {
        return try {
            // From API 29 the size-based call is used and a null size gives null; older versions
            // use the fixed mini thumbnail size.
            if (Build.VERSION.SDK_INT >= 29) {
                if (size != null)
                    ThumbnailUtils.createVideoThumbnail(File(path), size, null)
                else
                    null
            } else {
                @Suppress("DEPRECATION")
                ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND)
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns the duration truncated to whole seconds, for example 2999 ms gives 2; a missing
     * file, missing or non-numeric metadata, or any exception gives 0.
     */
    fun getMediaDurationInSeconds(path: String): Long {
        return try {
            val file = File(path)
            if (file.exists()) {
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(GEMApplication.applicationContext, Uri.parse(file.absolutePath))
                    val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    // The retriever is released in the finally block below even when reading
                    // metadata throws.
                    val timeInMilli = (time?.toLongOrNull() ?: 0)
                    timeInMilli / 1000L
                } finally {
                    retriever.release()
                }
            } else {
                0
            }
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Downloads a PDF into the app's "shared_pdf" folder and opens it in a viewer after a
     * successful download; a null URL or activity does nothing.
     */
    fun openPdf(fileUrl: String?, activity: GEMActivity?) {
        if (fileUrl == null || activity == null)
            return

        val path = File(activity.filesDir, "/shared_pdf")
        path.mkdir()

        val s = File.separator
        // The file name is the text after the last separator, for example "a/b/guide.pdf" gives
        // "guide.pdf"; a URL with no separator, or only a leading one, gives index 0 or -1 and
        // nothing is downloaded.
        var index = fileUrl.lastIndexOf(s)
        if (index > 0) {
            val filename: String = fileUrl.substring(index + 1)
            val file = File(path, filename)

            // Runs only for a successful status; the file is offered through the FileProvider with
            // read permission granted to the viewer.
            val downloadListener: (DownloadTask.TDownloadStatus) -> Unit = { status ->
                if (status == DownloadTask.TDownloadStatus.EDSSuccess) {
                    val uri = FileProvider.getUriForFile(
                        activity,
                        activity.packageName + ".provider", file
                    )
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(uri, "application/pdf")
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    try {
                        activity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                }
            }

            // An existing file with the same name at this path is the download target too.
            DownloadTask(activity, downloadListener, file.path, null, 0L).execute(fileUrl)
        }
    }

    //FUNCTIONS FROM UTILE
    fun getSystemLocale(): Locale {
        // From API 24 the first entry of the configuration's locale list is used, falling back to
        // the default locale when the list is empty; older versions read the single deprecated
        // locale.
        val configuration = GEMApplication.appResources.configuration

        return if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            val localeList = configuration.locales
            if (localeList.isEmpty) {
                Locale.getDefault()
            } else {
                localeList.get(0)
            }
        } else {
            @Suppress("DEPRECATION")
            configuration.locale
        }
    }

    /**
     * A null name is ignored; a second call for the same name replaces the earlier list.
     */
    fun addActivityReadyTasks(activityName: String?, tasks: ArrayList<Runnable>) {
        activityName?.let {
            activityReadyTasksMap[it] = tasks
        }
    }

    /**
     * Removes the list while returning it, so a second call for the same name gets a new empty
     * list.
     */
    fun getActivityReadyTasks(activityName: String?): ArrayList<Runnable> {
        if (activityName != null) {
            val list = AppUtils.activityReadyTasksMap[activityName]

            if (list != null) {
                AppUtils.activityReadyTasksMap.remove(activityName)
                return list
            }
        }

        return arrayListOf()
    }

    /**
     * Extracts a zip into `phonePath` and returns the absolute paths of extracted files; on any
     * error it logs and returns what was written so far, and by default deletes the archive even
     * then.
     */
    fun unzip(path: String, eraseFile: Boolean = true): ArrayList<String> {

        var source: ZipInputStream? = null
        val unzipedFiles = ArrayList<String>()
        try {

            source = ZipInputStream(BufferedInputStream(FileInputStream(path)))
            var entry: ZipEntry?
            var size: Int
            val buffer = ByteArray(8192)
            while (source.nextEntry.also { entry = it } != null) {

                val zipEntry = entry!!
                val name = zipEntry.name
                // The first path component of each entry is dropped: "top/Data/a.bin" becomes
                // "Data/a.bin"; a name without "/" gives index 0 and is kept whole.
                val startIndex = name.indexOf("/") + 1
                val relativePath = name.substring(startIndex)

                val currentFile = File(phonePath, relativePath)
                // Entries whose resolved path falls outside `phonePath`, such as names using
                // "../", are skipped.
                if (!isInsideFolder(File(phonePath, ""), currentFile)) {
                    GEMLog.error(this, "AppUtils.unzip(): skipping entry $name")
                    continue
                }
                // This local `path` shadows the archive path only inside the loop; the delete
                // after the loop uses the parameter.
                val path = if (zipEntry.isDirectory) currentFile else currentFile.parentFile
                if (!path.isDirectory && !path.mkdirs()) {
                    throw FileNotFoundException("Invalid path: " + path.absolutePath)
                }
                if (zipEntry.isDirectory) continue

                val outputStream = FileOutputStream(currentFile)
                try {
                    while (source.read(buffer).also { size = it } != -1) {
                        outputStream.write(buffer, 0, size)
                    }
                } finally {
                    // The path is recorded in the finally block, so a file whose write threw is
                    // listed before the exception ends extraction.
                    outputStream.close()
                    unzipedFiles.add(currentFile.absolutePath)
                }
            }

            // Closing here and nulling the reference keeps the finally block from closing the
            // stream twice.
            source.close()
            source = null
        } catch (e: Exception) {
            GEMLog.error(this, "AppUtils.unzip(): error = ${e.message}")
        } finally {
            try {
                source?.close()
            } catch (e: IOException) {
            }
        }

        if (eraseFile) {
            try {
                File(path).delete()
            } catch (e: Exception) {

            }
        }
        return unzipedFiles
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; the trailing separator
     * keeps "/a/bc" from counting as inside "/a/b".
     */
    private fun isInsideFolder(folder: File, file: File): Boolean {
        val folderPath = folder.canonicalPath
        val filePath = file.canonicalPath
        val prefix = if (folderPath.endsWith(File.separator)) folderPath else folderPath + File.separator
        return filePath == folderPath || filePath.startsWith(prefix)
    }

    /**
     * `showView` hides with GONE, freeing the layout space, while `hideView` uses INVISIBLE,
     * keeping it; both return `visible` so calls can be used in expressions.
     */
    fun showView(view: View, visible: Boolean): Boolean {
        view.visibility = if (visible) View.VISIBLE else View.GONE
        return visible
    }

    fun hideView(view: View, visible: Boolean): Boolean {
        view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        return visible
    }

    /**
     * Notification channels exist from API 26, so older devices skip this entirely.
     */
    fun createNotificationChanel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationChannelWasCreated)
                return

            // The flag is set before creation, so a later call returns early even if creation
            // below throws.
            notificationChannelWasCreated = true

            val notificationManager =
                GEMApplication.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val importance = NotificationManager.IMPORTANCE_LOW //Set the importance level
            val notificationChannel = NotificationChannel(
                notificationChannelId,
                notificationChannelId,
                importance
            )
            notificationChannel.description = notificationChannelId
            // Low importance and a null sound make notifications on this channel silent.
            notificationChannel.setSound(null, null)

            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Returns a tinted copy in which every pixel keeps its alpha but takes `newColor`, for example
     * a half-transparent pixel becomes half-transparent `newColor`; a null input or a bitmap with
     * no config gives null.
     */
    fun changeBitmapColor(oldBitmap: Bitmap?, newColor: Int): Bitmap? {
        var newBitmap: Bitmap? = null

        if (oldBitmap != null) {
            newBitmap = oldBitmap.config?.let { oldBitmap.copy(it, true) }
            val paint = Paint()
            // SRC_IN keeps the destination's alpha and replaces the colour with the filter colour.
            paint.colorFilter = PorterDuffColorFilter(newColor, PorterDuff.Mode.SRC_IN)

            newBitmap?.let {
                val c = Canvas(newBitmap)
                c.drawBitmap(newBitmap, 0f, 0f, paint)
            }
        }

        return newBitmap
    }

    /**
     * A result that is null or not a Boolean counts as day mode.
     */
    fun isNightThemeOn(): Boolean = (GEMSdkCall.execute { Native.isInNightMode() } as? Boolean ?: false)

    /**
     * Unzips an archive in the background with the default archive deletion, then reports at most
     * one extracted path to `callback`.
     */
    class AsyncUnzip(
        private val path: String,
        private val extensions: ArrayList<String>,
        private val callback: ((String) -> Unit)? = null
    ) :
        CustomAsyncTask<Unit, Unit, Unit>() {

        // Filled by `doInBackground` and read by `onPostExecute`; it stays null if the background
        // step did not run.
        private var unzipedFiles: ArrayList<String>? = null

        override fun doInBackground(vararg params: Unit?) {
            unzipedFiles = unzip(path)
        }

        // `forEach` is inline, so the `return` leaves `onPostExecute`: only the first path in
        // extraction order that ends with any listed extension, ignoring case, is reported.
        override fun onPostExecute(result: Unit?) {
            unzipedFiles?.forEach { path ->
                for (extension in extensions) {
                    if (path.endsWith(extension, true)) {
                        callback?.invoke(path)
                        return
                    }
                }
            }
        }
    }

    /**
     * Builds a multi-attachment feedback email in the background and opens a chooser for it in
     * `onPostExecute`.
     */
    private class SendFeedbackTask(val a: GEMActivity, val email: String, val subject: String) : CustomAsyncTask<Void, Void, Intent?>() {
        override fun doInBackground(vararg params: Void?): Intent? {

            var emails = arrayOf(email)

            // `subject` is used as a format pattern, with the fixed string filling its first
            // placeholder.
            val s = String.format(subject, "36A60BB6")

            val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            intent.type = "message/rfc822"

            intent.putExtra(Intent.EXTRA_EMAIL, emails)
            intent.putExtra(Intent.EXTRA_SUBJECT, s)
            intent.putExtra(Intent.EXTRA_TEXT, "\n\n$s")

            // The log is copied to the app's external files folder so it can be shared through the
            // FileProvider; if the copy fails the log is not attached.
            val logPath = GEMApplication.getLogFilePath()
            var destFilePath = ""

            if (logPath != null) {
                val publicLogPath = getApplicationPublicFilesAbsolutePath(PHONE_LOG_NAME)
                if (copyFile(logPath, publicLogPath)) {
                    destFilePath = publicLogPath
                }
            }

            val uris = ArrayList<Uri>()

            if (destFilePath.isNotEmpty()) {
                val publicLogFile = File(destFilePath)
                // The copy is removed only when the process exits normally, so the receiving app
                // can still read it after the chooser.
                publicLogFile.deleteOnExit()

                uris.add(
                    FileProvider.getUriForFile(
                        GEMApplication.applicationContext,
                        GEMApplication.applicationContext.packageName + ".provider", publicLogFile
                    )
                )
            }

            if (phonePath.isNotEmpty()) {

                // Every file in "GMcrashlogs/last" under `phonePath` is attached as well; if
                // `phonePath` is empty this step is skipped.
                val phoneLogFolderPath = phonePath + File.separator + "GMcrashlogs" + File.separator + "last"

                val phoneLogFolder = File(phoneLogFolderPath)
                if (phoneLogFolder.exists() && phoneLogFolder.isDirectory) {

                    val files = phoneLogFolder.listFiles()

                    files?.let {
                        for (file in it) {
                            uris.add(
                                FileProvider.getUriForFile(
                                    GEMApplication.applicationContext,
                                    GEMApplication.applicationContext.packageName + ".provider", file
                                )
                            )
                        }
                    }
                }
            }

            // An empty list is still attached when neither the log nor any crash file is
            // available.
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)

            return intent
        }

        /**
         * `doInBackground` as shown always returns an intent, so the null check only guards a
         * subclass or a failed run.
         */
        override fun onPostExecute(result: Intent?) {
            if (result == null)
                return

            a.startActivity(Intent.createChooser(result, getSelectString()))
        }

    }

    /**
     * True only when a speech recognition activity from one specific package is installed;
     * recognizers from other packages do not count.
     */
    val isSearchByVoiceEnabled: Boolean get() {
        val activities = GEMApplication.applicationContext.packageManager
            .queryIntentActivities(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0)
        return activities.isNotEmpty() &&
                activities.any { resolveInfo -> resolveInfo.activityInfo.packageName == "com.google.android.googlequicksearchbox" }
    }

    /**
     * Blank input is rejected before the platform email pattern is applied to the whole string.
     */
    fun isValidEmailAddress(email: String): Boolean {
        if (email.isBlank()) {
            return false
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Shows a bottom sheet with a warning icon, a message and one button that dismisses it, styled
     * for the current night or day theme.
     */
    fun showDialog(activity: GEMActivity, messageText: String, buttonText: String) {
        val binding = BottomSheetDialogBinding.inflate(activity.layoutInflater, null, false)
        val dialog = BottomSheetDialog(activity)
        dialog.setContentView(binding.root)

        binding.icon.setImageResource(R.drawable.ic_warning_blue_24dp)
        binding.message.text = messageText
        binding.positiveButton.text = buttonText
        binding.positiveButton.setOnClickListener {
            dialog.dismiss()
        }

        // The same text colour is applied to the message and to both buttons.
        val textColor = ContextCompat.getColor(
            activity,
            if (activity.isNightThemeOn) R.color.default_text_color_config_dark else R.color.default_text_color_config_light
        )

        binding.message.setTextColor(textColor)
        binding.positiveButton.setTextColor(textColor)
        binding.negativeButton.setTextColor(textColor)

        binding.icon.setColorFilter(
            if (activity.isNightThemeOn) Color.WHITE
            else ContextCompat.getColor(activity, R.color.color_primary)
        )

        binding.root.background = ContextCompat.getDrawable(
            activity,
            if (activity.isNightThemeOn) R.drawable.bottom_sheet_surface_dark
            else R.drawable.bottom_sheet_surface_light
        )

        // The peek height is set to the content's height once it is shown, so the whole sheet is
        // visible without dragging it up.
        dialog.setOnShowListener { di ->
            dialog.behavior.peekHeight = binding.rootView.height
        }

        dialog.show()
    }
}
