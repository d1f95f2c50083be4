package com.lorvonex.sdk.util

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.Display
import android.view.Surface
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.channels.FileChannel
import java.util.concurrent.Executor
import kotlin.math.min

object Util {

    fun isInternetConnected(context: Context): Boolean {
        // Without ACCESS_NETWORK_STATE the answer is false rather than a SecurityException.
        if (!hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE))
            return false

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val networkCapabilities = connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
        networkCapabilities?.let {
            // Only the transport type of the active network is checked; any other transport gives
            // false.
            if (it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            )
                return true
        }
        return false
    }

    fun getMainExecutor(context: Context): Executor {
        return context.mainExecutor
    }

    fun getMainDisplay(context: Context): Display? {
        // On API 30+ context.display throws for contexts not tied to a display, so the
        // WindowManager default display is used instead.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) try {
            context.display
        } catch (e: Exception) {
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        }
        else
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
    }

    internal fun getDisplayRotationDegree(context: Context): Int {
        // For this manufacturer the rotation is always reported as 0.
        if(Build.MANUFACTURER == "MiTAC") return 0
        // Degrees are offset from the Surface rotation: ROTATION_0 maps to 90, 90 to 0, 180 to
        // 270, 270 to 180; an unknown or null rotation counts as ROTATION_0.
        return when (getMainDisplay(context)?.rotation) {
            Surface.ROTATION_0 -> 90
            Surface.ROTATION_90 -> 0
            Surface.ROTATION_180 -> 270
            Surface.ROTATION_270 -> 180
            else -> 90
        }
    }

    fun levenshtein(lhs: CharSequence, rhs: CharSequence): Int {
        val lhsLength = lhs.length
        val rhsLength = rhs.length

        // Only two rows of the edit-distance table are kept, so memory grows with lhs alone. Row 0
        // is 0..lhsLength, so an empty rhs returns lhs.length.
        var cost = IntArray(lhsLength + 1) { it }
        var newCost = IntArray(lhsLength + 1) { 0 }

        for (i in 1..rhsLength) {
            newCost[0] = i

            for (j in 1..lhsLength) {
                val match = if (lhs[j - 1] == rhs[i - 1]) 0 else 1

                val costReplace = cost[j - 1] + match
                val costInsert = cost[j] + 1
                val costDelete = newCost[j - 1] + 1

                newCost[j] = min(min(costInsert, costDelete), costReplace)
            }

            // Swapping reuses the old row instead of allocating; after the loop the latest row is
            // in cost.
            val swap = cost
            cost = newCost
            newCost = swap
        }

        // Example: "kitten" against "sitting" gives 3.
        return cost[lhsLength]
    }

    /// Check the provided [permission] has already been granted or not.
    fun hasPermission(context: Context, permission: String): Boolean{
        return hasPermissions(context, arrayOf(permission))
    }

    /// Check the provided permissions have already been granted or not.
    /** @param mustHaveAll if it sets to `true` we check if the user granted/denied all the given permissions.
    * if it sets to `false` we check if the user granted/denied any of the permissions. */
    fun hasPermissions(context: Context, permissions: Array<String>, mustHaveAll: Boolean = true): Boolean {
        // Folds into (all granted, any granted), starting from (true, false); an empty array gives
        // true when mustHaveAll is set and false otherwise.
        return permissions.fold(Pair(true, false)) { acc, permission ->
            val permissionGranted =
                ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            Pair(
                acc.first && permissionGranted,
                acc.second || permissionGranted
            )
        }.let { (hasAllPermission, hasAnyPermission) ->
            if (mustHaveAll)
                hasAllPermission
            else
                hasAnyPermission
        }
    }

    /** Ask the user to give permission. We don't ask if the
     * permissions have been already granted.
     *
     * @return true if the permissions are not granted and it will ask (on screen) for them using the [activity],
     * false if permissions are already granted. */
    fun requestPermissions(requestCode: Int, activity: Activity, permissions: Array<String>): Boolean {
        // Every permission must already be granted to skip the prompt; if any one is missing, the
        // whole array is requested. Activity.requestPermissions needs API 23.
        if (!hasPermissions(activity, permissions)) {
            activity.requestPermissions(permissions, requestCode)
            return true
        }
        return false
    }

    /** Check if the application is running on an emulator or not.*/
    fun isRunningOnEmulator(context: Context): Boolean {
        // A heuristic over build fields; one matching clause is enough. && binds tighter than ||,
        // so each run of && forms a single clause.
        return ((Build.MANUFACTURER == "Google" && Build.BRAND == "google" && ((Build.FINGERPRINT.startsWith("google/sdk_gphone_")
                && Build.FINGERPRINT.endsWith(":user/release-keys")
                && Build.PRODUCT.startsWith("sdk_gphone_"))
                || (Build.FINGERPRINT.startsWith("google/sdk_gcar_")) && Build.FINGERPRINT.endsWith(":user/release-keys")
                && Build.PRODUCT.startsWith("sdk_gcar_")
                || Build.FINGERPRINT.startsWith("google/sdk_gphone64_") && (Build.FINGERPRINT.endsWith(":userdebug/dev-keys") || Build.FINGERPRINT.endsWith(":user/release-keys") && Build.PRODUCT.startsWith(
            "sdk_gphone64_"
        ) && Build.MODEL.startsWith("sdk_gphone64_"))
                || Build.MODEL == "HPE device" && Build.FINGERPRINT.startsWith("google/kiwi_") && Build.FINGERPRINT.endsWith(
            ":user/release-keys"
        ) && Build.BOARD == "kiwi" && Build.PRODUCT.startsWith("kiwi_")))
                || Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") || Build.MODEL.contains(
            "google_sdk"
        ) || Build.MODEL.contains("Emulator") || Build.MODEL.contains("emulator") || Build.MODEL.contains("Android SDK built for x86")
                || Build.MODEL.contains("Android SDK built for x86_64") || "QC_Reference_Phone" == Build.BOARD && !"Xiaomi".equals(
            Build.MANUFACTURER,
            ignoreCase = true
        )
                || Build.MANUFACTURER.contains("Genymotion") || Build.HOST.startsWith("Build")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") || "google_sdk" == Build.PRODUCT) || Build.MANUFACTURER.contains(
            "Honda"
        ) && Build.FINGERPRINT.contains("emu_pub_honda") && Build.FINGERPRINT.endsWith(":user/release-keys")
                && Build.PRODUCT.startsWith("emu_pub_honda") || System.getProperties()
            .getProperty("ro.kernel.qemu") == "1"
    }

    fun postOnMainDelayed(task: Runnable, delay: Long = 0L) {
        // A new Handler on the main Looper is made on each call; a zero delay posts without
        // waiting.
        Handler(Looper.getMainLooper()).run {
            if(delay == 0L)
                post(task)
            else
                postDelayed(task, delay)
        }
    }

    fun postOnMain(task: Runnable) = postOnMainDelayed(task)

    /**
     * The lambda is wrapped in a Runnable so both overloads share one path.
     */
    fun postOnMain(task: () -> Unit) = postOnMainDelayed(Runnable { task() })

    fun getApplicationName(context: Context?): String{
        // A null context gives an empty name.
        if(context == null)
            return ""
        val applicationInfo: ApplicationInfo = context.applicationInfo
        val stringId = applicationInfo.labelRes
        // A labelRes of 0 means the label is stored as plain text, not as a string resource.
        return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(stringId)
    }

    fun getAppDirInternal(context: Context?): File? {
        // Index 0 of getExternalFilesDirs is the primary shared-storage volume; a null context or
        // empty result gives null.
        val externalFilesDirs = context?.getExternalFilesDirs("")
        if(externalFilesDirs.isNullOrEmpty())
            return null
        return externalFilesDirs[0]
    }

    fun getAppDirInternalPath(context: Context?): String {
        return getAppDirInternal(context)?.absolutePath ?: ""
    }

    fun getAppFilesDirExternal(context: Context?): File? {
        val externalFilesDirs = context?.getExternalFilesDirs("")
        // Index 1 exists only when a secondary volume, such as a removable card, is mounted.
        if(externalFilesDirs.isNullOrEmpty() || externalFilesDirs.size <= 1)
            return null
        return externalFilesDirs[1]
    }

    fun getAppFilesDirExternalPath(context: Context?): String {
        return getAppFilesDirExternal(context)?.absolutePath ?: ""
    }

    fun exportVideoForExplorers(context: Context, videoFile: File?, albumName: String?): Boolean {
        // A missing file, or an insert or copy that throws, gives false.
        if (videoFile == null || !videoFile.exists() || videoFile.isDirectory)
            return false

        val fileTitle = videoFile.name

        val intentValues = ContentValues()
        intentValues.put(MediaStore.Video.Media.TITLE, fileTitle)
        intentValues.put(MediaStore.Video.Media.DISPLAY_NAME, fileTitle)
        intentValues.put(MediaStore.Video.Media.SIZE, videoFile.length())
        intentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        // DATE_TAKEN is in milliseconds, while DATE_MODIFIED and DATE_ADDED are in seconds.
        intentValues.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis())
        intentValues.put(MediaStore.Video.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000)
        intentValues.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000)

        var fileToExportUri: Uri? = null

        try {
            // On API 29+ the row is inserted with IS_PENDING set to 1 so other apps don't see it
            // while bytes are copied; it is reset to 0 below once the copy succeeded.
            fileToExportUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (albumName != null)
                    intentValues.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/$albumName")
                intentValues.put(MediaStore.Video.Media.IS_PENDING, 1)
                // Picks the first non-primary volume whose name appears inside the file's path
                // (case-insensitive, not at position 0); otherwise the primary volume.
                val volumeName = MediaStore.getExternalVolumeNames(context).run {
                    var volume = MediaStore.VOLUME_EXTERNAL_PRIMARY
                    for (name in iterator()) {
                        if (name != MediaStore.VOLUME_EXTERNAL_PRIMARY &&
                            videoFile.absolutePath.indexOf(name, 0, true) > 0
                        ) {
                            volume = name
                            break
                        }
                    }
                    volume
                }
                val collection = MediaStore.Video.Media.getContentUri(volumeName)
                // Save the Uri in a local variable, later you use it to save data to this file.
                context.contentResolver.insert(collection, intentValues)
            } else {
                context.contentResolver.insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    intentValues
                )
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            return false
        }

        if (fileToExportUri != null) {
            try {
                context.contentResolver.openFileDescriptor(fileToExportUri, "w")!!.use { descriptor ->
                    FileOutputStream(descriptor.fileDescriptor).use { out ->
                        FileInputStream(videoFile).use { input ->
                            val buffer = ByteArray(1024 * 16)
                            while (true) {
                                // read returns -1 at end of stream; the copy moves up to 16 KiB
                                // per step.
                                val bytesReaded = input.read(buffer) // read into buffer
                                if (bytesReaded <= 0)
                                    break // we reach the EOF
                                out.write(buffer, 0, bytesReaded) // write the data
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                runCatching { context.contentResolver.delete(fileToExportUri, null, null) }
                return false
            }
        }

        // IS_PENDING is applicable since API level 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intentValues.clear()
            intentValues.put(MediaStore.Video.Media.IS_PENDING, 0)
            fileToExportUri?.let { uri -> context.contentResolver.update(uri, intentValues, null, null) }
        }

        return true
    }

    fun moveToPublicMovies(context: Context, videoFile: File): String? {
        return try {
            // Three outcomes: "" when external storage is unavailable or the rename fails; null
            // when the folder can't be created, the file is missing or an exception occurs;
            // otherwise the new path.
            val publicMoviesDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: return ""
            if (!publicMoviesDir.exists() && !publicMoviesDir.mkdirs())
                return null
            if(!videoFile.exists())
                return null
            moveByRenaming(videoFile, publicMoviesDir)?.absolutePath ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @Throws(IOException::class)
    fun moveFilePhysically(file: File, dir: File): File? {
        var fileInChannel: FileChannel? = null
        var fileOutChannel: FileChannel? = null
        try {
            if (!file.exists())
                return null

            if (dir.exists()) {
                if (!dir.isDirectory)
                    return null
            }
            else if (!dir.mkdirs())
                return null

            val newFile = File(dir, file.name)

            fileOutChannel = FileOutputStream(newFile).channel
            fileInChannel = FileInputStream(file).channel

            // Copies the whole file through the channels, then deletes the source. A file of the
            // same name in dir is overwritten. Exceptions are caught and give null despite
            // @Throws.
            val totalSize = fileInChannel.size()
            var position = 0L
            while (position < totalSize)
                position += fileInChannel.transferTo(position, totalSize - position, fileOutChannel)
            fileInChannel.close()
            file.delete()
            return newFile
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closing the input channel a second time has no effect.
            fileInChannel?.close()
            fileOutChannel?.close()
        }
        return null
    }

    @Throws(IOException::class)
    fun streamToFile(input: InputStream, dest: File) {
        if (!dest.exists()) {
            dest.parentFile?.mkdirs()
            dest.createNewFile()
        }
        // An existing dest is truncated.
        // The input stream is closed here, so callers must not reuse it.
        input.use {
            FileOutputStream(dest).use { output ->
                val buffer = ByteArray(8192)
                while (true) {
                    val bytesReaded = input.read(buffer)
                    if (bytesReaded <= 0)
                        break
                    output.write(buffer, 0, bytesReaded)
                }
            }
        }
    }

    fun moveByRenaming(file: File, dir: File): File? {
        try {
            if (!file.exists())
                return null

            if (dir.exists()) {
                if (!dir.isDirectory)
                    return null
            }
            else if (!dir.mkdirs())
                return null

            val newFile = File(dir, file.name)

            // renameTo fails across filesystems; moveFilePhysically copies instead.
            val renameWorked = file.renameTo(newFile)
            if(!renameWorked)
                return null

            return newFile
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun hexaToString(hexaText: String): String {
        // Only text longer than two chars that starts with "0x" or "0X" is decoded; anything else
        // comes back unchanged. Digits are read as 0-9 and lowercase a-f.
        val isHexaValue = hexaText.length > 2 && hexaText[0] == '0' && (hexaText[1] == 'x' || hexaText[1] == 'X')

        if (isHexaValue) {
            // Defines the pencil that will draw the result on paper
            val resultString = CharArray(hexaText.length / 2 - 1) { '\n' }

            // Reads each couple of two digits from the hexadecimal value
            // and interpretes them as an ascii value
            for (i in 1..resultString.size) {
                // One char per pair of digits after "0x"; an odd last digit is left out. Example:
                // "0x4142" (length 6) gives "AB".
                var h = hexaText[2 * i].code
                var l = hexaText[2 * i + 1].code
                h = if ('a'.code <= h) (h - 'a'.code + 10) else h - '0'.code
                l = if ('a'.code <= l) (l - 'a'.code + 10) else l - '0'.code
                resultString[i - 1] = (h * 16 + l).toChar()
            }
            return String(resultString)
        }
        return hexaText
    }

    fun stringToHexa(str: String): String {
        // Defines is there for converting a value between 0 and 15 into an hexadcimal ASCII value
        val ascii = CharArray(2) { '\n' }

        // Two chars for "0x" and two per input char. Example: "AB" becomes "0x4142".
        val resultStrLengh = 2 + str.length * 2
        val resultString = CharArray(resultStrLengh) { '\n' } // Defines the pencil that will draw the result on paper

        resultString[0] = '0'
        resultString[1] = 'x'

        var startIndex = 2
        // Reads each character of the string and interpretes it as an ascii hexadecimal value
        for (i in str.indices) {
            // Each char needs a code below 256 for the quotient to stay a single hex digit.
            ascii[0] = (str[i].code / 16).toChar()
            ascii[1] = (str[i].code % 16).toChar()

            ascii[0] = (if (ascii[0].code >= 10) (ascii[0] + 'a'.code - 10) else ascii[0] + '0'.code)
            ascii[1] = (if (ascii[1].code >= 10) (ascii[1] + 'a'.code - 10) else ascii[1] + '0'.code)

            resultString[startIndex++] = ascii[0]
            resultString[startIndex++] = ascii[1]
        }

        return String(resultString)
    }

    fun getColor(gemSdkColor: Int): Int {

        val a = (gemSdkColor shr 24) and 0xff

        val b = (gemSdkColor shr 16) and 0xff

        val g = (gemSdkColor shr 8) and 0xff

        val r = gemSdkColor and 0xff

        // The input keeps red in the low byte and alpha in the high byte, so red and blue trade
        // places. Example: 0xFF0000FF gives a=0xFF, r=0xFF, b=0 and comes back as opaque red
        // 0xFFFF0000.
        return Color.argb(a, r, g, b)

    }
}
