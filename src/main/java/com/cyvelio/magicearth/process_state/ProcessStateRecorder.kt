package com.cyvelio.magicearth.process_state

import android.app.ActivityManager
import android.app.Application
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.os.SystemClock
import android.util.Log
import io.flutter.plugin.common.StandardMessageCodec
import java.nio.ByteBuffer

/**
 * Holds the ProcessState under lock and persists copies of it from the writer thread. Below R,
 * init never creates a writer and every public setter returns early.
 */
object ProcessStateRecorder {
    private const val TAG = "ProcessState"
    private var activityManager: ActivityManager? = null

    // Monotonic UI session id for dart bundles. Bumped on every engine
    // attach and detach; bundles tagged with an older id are dropped.
    private var flutterSession = 0

    private var writeFailureLogged = false
    /**
     * Collapses bursts of changes into one pending writeTask. write() clears it before copying, so
     * a change made after the copy schedules another write.
     */
    private var writeScheduled = false
    private var writer: Handler? = null

    // Whether anything will actually be persisted on this platform.
    private val enabled: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    private val startElapsedMs = Process.getStartElapsedRealtime()
    private val lock = Any()
    private val state = ProcessState()
    private val snapshot = ByteArray(40)
    private val writeTask = Runnable { write() }

    // Writes are performed on a dedicated handler thread; observers are
    // registered on main first and then on the writer thread.
    fun init(app: Application) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return
        }
        val thread = HandlerThread(TAG)
        thread.start()
        val handler = Handler(thread.looper)
        synchronized(lock) {
            writer = handler
        }
        val observers = ProcessStateObservers(app, handler)
        observers.registerOnMain()

        handler.post {
            activityManager = app.getSystemService(ActivityManager::class.java)

            val uptimeMs = SystemClock.elapsedRealtime() - startElapsedMs
            // Wall-clock time minus uptime gives the process start. For example, 1,700,000,100,000
            // ms now with 100,000 ms uptime gives 1,700,000,000 s.
            val coldStartUnixSeconds = (System.currentTimeMillis() - uptimeMs) / 1000L

            synchronized(lock) {
                state.set(ProcessStateField.BUILD, ProcessState.buildHash("7.1.26.47.015A35DD.EB1E568B5"))
                state.set(ProcessStateField.PROCESS_START, coldStartUnixSeconds.toInt())
                scheduleWriteLocked()
            }

            observers.registerOnWriter()
        }
    }

    fun set(field: ProcessStateField, value: Int) {
        if (!enabled) {
            return
        }
        synchronized(lock) { setLocked(field, value) }
    }

    // Only write if the value isn't set
    fun setOnce(field: ProcessStateField, value: Int) {
        if (!enabled) {
            return
        }
        synchronized(lock) {
            val currentValue = state.get(field)
            // Zero counts as unset, so a field still holding 0 can be overwritten here.
            if (currentValue == 0) {
                setLocked(field, value)
            }
        }
    }

    fun onFlutterAttached(): Int = synchronized(lock) {
        // Returned session id is passed back to applyFromDart and
        // onFlutterDetached; bundles whose session no longer matches
        // flutterSession are dropped.
        ++flutterSession
    }

    // Applies a dart bundle of ProcessState field updates; FLUTTER_ATTACHED is always set.
    fun applyFromDart(session: Int, message: ByteBuffer) {
        if (!enabled) {
            return
        }
        @Suppress("UNCHECKED_CAST")
        val fields = StandardMessageCodec.INSTANCE.decodeMessage(message) as? Map<String, Int> ?: return
        synchronized(lock) {
            if (session != flutterSession) {
                return
            }
            // Dart is by definition attached once it calls in.
            val changedFlag = state.set(ProcessStateField.FLUTTER_ATTACHED, 1)
            // applyDart comes first so short-circuiting never skips it when the attach flag
            // changed.
            if (state.applyDart(fields) || changedFlag) {
                stampLocked()
                scheduleWriteLocked()
            }
        }
    }

    fun onFlutterDetached(session: Int) {
        if (!enabled) {
            return
        }
        synchronized(lock) {
            if (session != flutterSession) {
                return
            }
            // Invalidate the current session; no bundle from this engine
            // instance is valid anymore.
            ++flutterSession
            if (state.clearDartFields())  {
                stampLocked()
                scheduleWriteLocked()
            }
        }
    }

    private fun setLocked(field: ProcessStateField, value: Int) {
        if (!state.set(field, value)) {
            return
        }
        // Only fields flagged stampsUptime refresh UPTIME_AT_LAST_CHANGE. Dart bundles and
        // detaches always stamp.
        if (field.stampsUptime) {
            stampLocked()
        }
        scheduleWriteLocked()
    }

    // Stamps UPTIME_AT_LAST_CHANGE with the seconds since process start.
    // Saturates at Int.MAX_VALUE.
    private fun stampLocked() {
        val elapsedMs = SystemClock.elapsedRealtime() - startElapsedMs
        val seconds = (elapsedMs / 1000L).coerceAtMost(Int.MAX_VALUE.toLong())
        state.set(ProcessStateField.UPTIME_AT_LAST_CHANGE, seconds.toInt())
    }

    private fun scheduleWriteLocked() {
        if (writeScheduled) {
            return
        }
        // Before init sets writer nothing is posted and writeScheduled stays false. The init
        // task's own write picks up those changes.
        val handler = writer ?: return
        writeScheduled = true
        handler.post(writeTask)
    }

    private fun write() {
        synchronized(lock) {
            writeScheduled = false
            // The copy is taken under lock so the system call runs outside it. snapshot is only
            // touched on the writer thread.
            state.copyInto(snapshot)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                // A write that runs before the init task finds activityManager null and is
                // skipped. The init task schedules another write.
                activityManager?.setProcessStateSummary(snapshot)
            } catch (e: RuntimeException) {
                // Only the first failure is logged.
                if (!writeFailureLogged) {
                    writeFailureLogged = true
                    Log.w(TAG, "setProcessStateSummary failed", e)
                }
            }
        }

    }
}
