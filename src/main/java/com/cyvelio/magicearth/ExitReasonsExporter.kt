/*
 * Collects this app's recorded process exits from ActivityManager, keeps the newest ones, and
 * writes them as one indented JSON document to a fixed file name inside a caller-chosen directory.
 * write drives the flow: it fetches and sorts the records, turns each into JSON through toJson,
 * which hands the trace stream to putTrace, and formats every timestamp with localTime. Nothing is
 * kept between calls, and each call replaces the file written by the previous one.
 */
package com.cyvelio.magicearth

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import android.util.Base64
import androidx.annotation.RequiresApi
import java.io.File
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONObject

/**
 * Writes the app's most recent process-exit records -- with the trace text
 * (crash / ANR stack or native tombstone) and timestamps in local time --
 * to a small JSON file.
 */
object ExitReasonsExporter {
    private const val FILE_NAME = "exit_reasons.json"
    /**
     * Upper bound, not a target: with fewer records all of them are kept, and an empty history
     * still produces a file whose "records" array is empty.
     */
    private const val MAX_RECORDS = 10

    /** Writes the JSON file into [dir]; returns its path, or null pre-API 30. */
    fun write(context: Context, dir: String): String? {
        // The exit-info API exists only from API 30 (R), so older devices get no file and a null
        // path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return null
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Null package, pid 0 and max 0 ask for this package's records from any pid with no count
        // limit. Sorting newest-first before take keeps the ten most recent whatever order the
        // system returns.
        val records = activityManager.getHistoricalProcessExitReasons(null, 0, 0)
            .sortedByDescending { it.timestamp }
            .take(MAX_RECORDS)
        val array = JSONArray()
        records.forEach { array.put(it.toJson()) }
        val root = JSONObject()
            .put("generated", localTime(System.currentTimeMillis()))
            .put("apiLevel", Build.VERSION.SDK_INT)
            .put("records", array)
        val out = File(dir, FILE_NAME)
        // Two-space indentation; writeText overwrites the file, and an I/O failure is thrown to
        // the caller.
        out.writeText(root.toString(2))
        return out.path
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun ApplicationExitInfo.toJson(): JSONObject {
        val json = JSONObject()
            .put("time", localTime(timestamp))
            .put("reason", reason)
            .put("summary", toString())
            .put("status", status)
            .put("description", description ?: JSONObject.NULL)
            .put("processName", processName)
            .put("pid", pid)
            .put("importance", importance)
            .put("pssKb", pss)
            .put("rssKb", rss)
        // The app-set state bytes become two uppercase hex digits each, so {0x0A, 0xFF} turns into
        // "0AFF"; no "state" key is written when the summary is null.
        processStateSummary?.let { state ->
            val hex = state.joinToString("") { "%02X".format(it) }
            json.put("state", JSONObject().put("hex", hex))
        }
        putTrace(json, this)
        return json
    }

    /** Tombstones from debuggerd are binary protobuf (API 31+): ship Base64. */
    @RequiresApi(Build.VERSION_CODES.R)
    private fun putTrace(json: JSONObject, info: ApplicationExitInfo) {
        // Any failure while reading or converting the trace is stored as "traceError" so that one
        // bad record does not abort the whole export.
        try {
            // A null stream means the record has no trace; the early return leaves the object
            // without any trace key, and use closes the stream after reading.
            val bytes = info.traceInputStream?.use { it.readBytes() } ?: return
            // Only native crashes on API 31 or later are Base64-encoded on one line; every other
            // trace is decoded as UTF-8 text.
            if (info.reason == ApplicationExitInfo.REASON_CRASH_NATIVE
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                json.put("tombstoneBase64",
                    Base64.encodeToString(bytes, Base64.NO_WRAP))
            } else {
                json.put("trace", String(bytes, Charsets.UTF_8))
            }
        } catch (e: Exception) {
            json.put("traceError", e.toString())
        }
    }

    /**
     * Renders epoch milliseconds as ISO-8601 with the device's current zone offset appended, so
     * records from different zones stay unambiguous.
     */
    private fun localTime(epochMillis: Long): String =
        OffsetDateTime.ofInstant(
            Instant.ofEpochMilli(epochMillis), ZoneId.systemDefault()).toString()
}
