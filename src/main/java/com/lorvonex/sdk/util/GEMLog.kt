/*
 * Writes log messages to Android logcat under one shared tag and, when an app log path is set,
 * copies each entry to a file. Every public level method funnels into log, which drops messages
 * below logLevel, formats the arguments, treats a trailing Throwable argument as the exception,
 * and sends the text to both outputs. The file writer is opened only once, when the object is
 * first used, so appLogPath must already be set by then.
 */
package com.lorvonex.sdk.util

import android.util.Log
import com.lorvonex.sdk.core.GemSdk
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.PrintWriter
import java.text.MessageFormat
import java.util.Date

object GEMLog
{
    enum class Level(val priority: Int) {
        VERBOSE(0),
        DEBUG(1),
        INFO(2),
        WARN(3),
        ERROR(4),
        FATAL(5),
        NONE(6)
    }

    var TAG = "GEMSDK"
    var logLevel = Level.DEBUG

    private var writer: PrintWriter? = null

    init {
        GemSdk.appLogPath?.let {
            try {
                val file = File(it)
                // Integer division floors the size, so a file of up to about 15.99 MiB is appended
                // to; at 16 MiB or more it is overwritten from the start.
                val appendToFile = !file.exists() || file.length() / 1024 / 1024 <= 15
                writer = PrintWriter(FileOutputStream(it, appendToFile))
            } catch (ex: FileNotFoundException) {
                ex.printStackTrace()
            }
        }
    }

    private fun format(msg: String?, args: Array<out Any>): String {
        // With no arguments the message is used unformatted, and a null message becomes the text
        // "null".
        if (args.isEmpty()) return msg.toString()
        return try {
            MessageFormat.format(msg, *args)
        } catch (e: RuntimeException) {
            "$msg ${args.joinToString(prefix = "[", postfix = "]")}"
        }
    }

    private fun log(level: Level, source: Class<*>, msg: String?, args: Array<out Any>) {
        // For example, with logLevel DEBUG (1), VERBOSE (0) is dropped, while NONE (6) drops every
        // level.
        if (logLevel.priority > level.priority) return
        val tag = "[${source.simpleName}]"
        val message = format(msg, args)
        val text = "$tag $message"
        // A trailing Throwable is also passed to the formatter, so it may appear in the message
        // text as well as in the stack trace.
        val exception = args.lastOrNull() as? Throwable
        val filePrefix = when (level) {
            Level.VERBOSE -> { Log.v(TAG, text, exception); "V" }
            Level.DEBUG -> { Log.d(TAG, text, exception); "D" }
            Level.INFO -> { Log.i(TAG, text, exception); "I" }
            Level.WARN -> { Log.w(TAG, text, exception); "W" }
            else -> { Log.e(TAG, text, exception); "E" }
        }
        val stackTrace = exception?.let { "\n${Log.getStackTraceString(it)}" } ?: ""
        writeLog("$filePrefix ${Date()} <$TAG> $text$stackTrace")
    }

    // Does nothing when no file was opened; each entry is flushed at once so it is not lost if the
    // process dies.
    fun writeLog(logEntry: String){
        if (writer != null) {
            writer?.println(logEntry)
            writer?.flush()
        }
    }

    private fun verbose(source: Class<*>, msg: String?, vararg args: Any) = log(Level.VERBOSE, source, msg, args)
    fun verbose(source: Any, msg: String?, vararg args: Any) = verbose(source::class.java, msg, *args)

    fun info(source: Class<*>, msg: String?, vararg args: Any) = log(Level.INFO, source, msg, args)
    fun info(source: Any, msg: String?, vararg args: Any) = info(source::class.java, msg, *args)

    fun debug(source: Class<*>, msg: String?, vararg args: Any) = log(Level.DEBUG, source, msg, args)
    fun debug(source: Any, msg: String?, vararg args: Any) = debug(source::class.java, msg, *args)

    fun warn(source: Class<*>, msg: String?, vararg args: Any) = log(Level.WARN, source, msg, args)
    fun warn(source: Any, msg: String?, vararg args: Any) = warn(source::class.java, msg, *args)

    fun error(source: Class<*>, msg: String?, vararg args: Any) = log(Level.ERROR, source, msg, args)
    fun error(source: Any, msg: String?, vararg args: Any) = error(source::class.java, msg, *args)
}
