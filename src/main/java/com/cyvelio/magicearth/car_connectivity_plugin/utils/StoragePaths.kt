/*
 * Finds a writable folder for app files: getInternalPath walks the app's external Downloads
 * directories in order and returns a "MAGICEARTH" subfolder of the first one that isValidStorage
 * accepts, or an empty string if none passes or a call throws.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.utils

import android.content.Context
import android.os.Environment
import com.cyvelio.magicearth.car_connectivity_plugin.AndroidAutoSession
import com.lorvonex.sdk.util.GEMLog
import java.io.File

object StoragePaths {

    fun getInternalPath(context: Context): String {
        return try {
            val externalDirs: Array<File?>? = context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS)
            externalDirs?.forEachIndexed { index: Int, file ->
                if (file?.absolutePath?.isNotEmpty() == true && isValidStorage(externalDirs[index])) {
                    // This return exits getInternalPath from inside the forEachIndexed lambda, so
                    // later directories are never checked.
                    return File(externalDirs[index]?.absolutePath, "MAGICEARTH").absolutePath
                }
            }
             ""
        } catch (e: Throwable) {
            ""
        }
    }

    private fun isValidStorage(path: File?): Boolean {
        try {
            if (path?.isDirectory == true && path.canRead() && path.canWrite()) {
                val testFile = File(path, "qazxywqazwsx")
                // A leftover probe is removed first so mkdir truly tests writing; the path passes
                // only if the probe is both created and deleted.
                testFile.delete()
                if (testFile.mkdir()) {
                    return testFile.delete()
                } else {
                    GEMLog.debug(AndroidAutoSession::class.java, "AppUtils.isValidStorage(): path ${path.absolutePath} is not valid")
                }
            }
        } catch (e: Exception) {
        }
        return false
    }
}
