package com.lorvonex.androidsphere.error

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object Logcat {
    private const val LOGCAT_COMMAND = "logcat"
    private const val LOGCAT_FILTER = "*:W GEMAndroidUI:V GEMLog:V GEM[JNIEngineWrapper]:V DEBUG:V"

    val log: String
        @Throws(IOException::class)
        get() {
            // -d dumps the current buffer and exits, so readText ends. The filter keeps warnings
            // and above from all tags plus every level from the listed tags.
            val process = Runtime.getRuntime().exec(arrayOf(LOGCAT_COMMAND, "-d", "-v", "time", LOGCAT_FILTER))
            return BufferedReader(InputStreamReader(process.inputStream)).use { it.readText() }
        }
}
