/*
 * Collects raw NMEA sentences from LocationManager and publishes them as GPNmeaChunk values.
 * Sentences that share a timestamp are gathered in nmeaMessageBuffer and flushed together on the
 * main thread about 100 ms after the latest one arrives. The listener thread adds to the buffer
 * while the main thread removes from it, which is why both a concurrent map and synchronized lists
 * are used. One listener is active at a time, tracked in listener.
 */
package com.lorvonex.sensors

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.location.OnNmeaMessageListener
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.lorvonex.datatypes.GPNmeaChunk
import com.lorvonex.sensors.core.BasicSensor
import com.lorvonex.sensors.core.EErrorCode
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * A sensor providing NMEA messages.
 */
class NmeaSensor(context: Context) : BasicSensor(context, arrayListOf(Manifest.permission.ACCESS_FINE_LOCATION)) {
    private val locationManager: LocationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var listener: OnNmeaMessageListener? = null
    private val executor = Executors.newSingleThreadExecutor()

    private val nmeaMessageBuffer = ConcurrentHashMap<Long, MutableList<String>>()
    private val handler = Handler(Looper.getMainLooper())

    override fun internalStart(preferences: Map<String, String>): EErrorCode {
        if (!hasPermissions(false)) {
            return EErrorCode.NoPermission
        }

        // A second start while a listener is registered is rejected.
        if (listener != null) {
            return EErrorCode.OperationFailed
        }

        // For example, two sentences stamped T that arrive 30 ms apart are sent as one chunk,
        // about 100 ms after the second.
        val nmeaListener = OnNmeaMessageListener { message, timestamp ->
            val list = nmeaMessageBuffer.getOrPut(timestamp) { Collections.synchronizedList(mutableListOf()) }
            list.add(message)

            // Each sentence removes callbacks tokened with its timestamp, then posts a fresh flush
            // under that token, which keeps pushing the flush back while sentences arrive.
            handler.removeCallbacksAndMessages(timestamp)
            handler.postAtTime({
                // Removing the entry before joining means a sentence arriving later with the same
                // timestamp starts a new list and a new chunk.
                val remaining = nmeaMessageBuffer.remove(timestamp)
                if (!remaining.isNullOrEmpty()) {
                    // The join iterates the list, so it holds the list's lock to keep out
                    // concurrent adds.
                    val mergedMsg = synchronized(remaining) {
                        remaining.joinToString(separator = "")
                    }
                    notifyNewData(GPNmeaChunk(timestamp, mergedMsg))
                }
            }, timestamp, SystemClock.uptimeMillis() + 100L)
        }

        try {
            // On API level R and above, callbacks run on the single-thread executor; older levels
            // use the deprecated overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                locationManager.addNmeaListener(executor, nmeaListener)
            } else {
                @Suppress("DEPRECATION")
                locationManager.addNmeaListener(nmeaListener)
            }
            listener = nmeaListener
            return EErrorCode.OperationSucceeded
        } catch (e: SecurityException) {
            Log.e("GEMSDK", "Missing location permission", e)
            return EErrorCode.NoPermission
        } catch(e: Exception) {
            Log.e("GEMSDK", "Error while adding NMEA listener: ${e.localizedMessage}")
            return EErrorCode.OperationFailed
        }

    }

    override fun internalStop() {
        listener?.let {
            try {
                locationManager.removeNmeaListener(it)
            } catch (e: Exception) {
                Log.e("GEMSDK", "Error removing NMEA listener", e)
            } finally {
                // The reference is cleared even when removal throws, so a later start can register
                // again.
                listener = null
            }
        }
    }
}
