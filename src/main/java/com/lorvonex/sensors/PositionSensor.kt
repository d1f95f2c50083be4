/*
 * Reports device position as GPPositionData through notifyNewData, using Android's
 * LocationManager. Starting first emits a cached fix, then registers a continuous listener on GPS
 * and network and a one-time listener on passive and, from Android S, fused. Every live fix goes
 * through notifySensorPosition, which removes the one-time listener, saves the fix to
 * SharedPreferences and emits it, so the saved copy is always the latest fix. Missing permission
 * at start, or losing both GPS and network, emits an invalid sentinel position instead.
 */
package com.lorvonex.sensors

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.lorvonex.datatypes.GPPositionData
import com.lorvonex.sensors.core.BasicSensor
import com.lorvonex.sensors.core.EErrorCode

class PositionSensor(mContext: Context) :
    BasicSensor(mContext, arrayListOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {

    companion object {
        private const val SHARED_PREFS_NAME = "PositionSensor"

        private fun debugPrint(context: Context, location: Location) {
            val msg =
                "sensor: src=${location.provider}, lat=${location.latitude}, lon=${location.longitude}, spd=${location.speed * 3.6f}"
            Log.d("GEMSDK", "onLocationChanged: here, $msg")
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }

        private var lastLon = 0.0
        private fun simulateSpeed(location: Location) {
            if (lastLon == 0.0) {
                lastLon = location.longitude
            } else {
                lastLon += 0.00002
            }
            location.speed = (Math.random() * 20f).toFloat()
            location.longitude = lastLon
        }

        /**
         * Sentinel record: only the timestamp is real; fix time is Long.MAX_VALUE, every
         * coordinate and accuracy is Double.MAX_VALUE, and the provider code is -1 because
         * "unknown" matches no provider.
         */
        fun createInvalidPosition(): GPPositionData {
            val timestamp = System.currentTimeMillis()
            return GPPositionData(
                timestamp,
                Long.MAX_VALUE,
                locationProviderAsInt("unknown"),
                Double.MAX_VALUE,
                Double.MAX_VALUE,
                Double.MAX_VALUE,
                Double.MAX_VALUE,
                Double.MAX_VALUE,
                Double.MAX_VALUE,
                Double.MAX_VALUE,
                Double.MAX_VALUE,
                Double.MAX_VALUE
            )
        }

        /**
         * The first timestamp is the caller's delivery time, while location.time is the fix's own
         * time; float fields are widened to Double.
         */
        fun createData(timestamp: Long, location: Location): GPPositionData {
            return GPPositionData(
                timestamp,
                location.time,
                locationProviderAsInt(location.provider),
                location.latitude,
                location.longitude,
                location.altitude,
                location.bearing.toDouble(),
                location.speed.toDouble(),
                location.accuracy.toDouble(),
                location.verticalAccuracyMeters.toDouble(),
                location.speedAccuracyMetersPerSecond.toDouble(),
                location.bearingAccuracyDegrees.toDouble()
            )
        }

        /**
         * Fixed codes: GPS 2, network 1, passive 3, fused 4; null or any other name gives -1.
         */
        fun locationProviderAsInt(provider: String?): Int {
            return when (provider) {
                LocationManager.GPS_PROVIDER -> 2
                LocationManager.NETWORK_PROVIDER -> 1
                LocationManager.FUSED_PROVIDER -> 4
                LocationManager.PASSIVE_PROVIDER -> 3
                else -> -1
            }

        }
    }

    private val mLocationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Providers listened to for the whole session; providersCount checks only these when deciding
     * whether any live source remains.
     */
    private val providers = mutableListOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
    /**
     * Heard only until the first fix of the session, because notifySensorPosition removes their
     * listener; also the second tier searched for a cached fix.
     */
    private var oneTimeOnlyProviders = mutableListOf(LocationManager.PASSIVE_PROVIDER)

    init {
        // FUSED_PROVIDER exists only from API 31, so it is added only on those releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            oneTimeOnlyProviders.add(LocationManager.FUSED_PROVIDER)
        }
    }

    private val oneTimeListener = object : LocationListener {
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}

        override fun onLocationChanged(location: Location) {
            notifySensorPosition(location)
        }
        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    }

    private val posListener = object : LocationListener {
        // When GPS is switched back on, the cached fix is re-sent at once instead of waiting for
        // the next GPS update.
        override fun onProviderEnabled(provider: String) {
            if (provider == LocationManager.GPS_PROVIDER) {
                notifyLastKnownLocation()
            }
        }

        // Emits the sentinel only once neither GPS nor network is enabled; turning off one while
        // the other stays on emits nothing.
        override fun onProviderDisabled(provider: String) {
            if (providersCount() == 0) {
                notifyInvalidPosition()
            }
        }

        override fun onLocationChanged(location: Location) {
            notifySensorPosition(location)
        }
        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    }

    override fun internalStart(preferences: Map<String, String>): EErrorCode {
        if (!hasPermissions(false)) {
            notifyInvalidPosition()
            return EErrorCode.NoPermission
        }
        // minTime for requestLocationUpdates in milliseconds; a stored non-numeric value makes
        // toLong throw out of this method.
        var defFreq: Long = 1000 // 1 sec, set as default
        if (mConfig.containsKey("frequency")) {
            mConfig["frequency"]?.also { defFreq = it.toLong() }
        }

        var defDistance = 0.0f
        if (mConfig.containsKey("pos_distance")) {
            mConfig["pos_distance"]?.also { defDistance = it.toFloat() }
        }

        // Emits a position before any listener exists, so consumers need not wait for the first
        // update.
        notifyLastKnownLocation()

        // Updates arrive on the main looper; if registering one provider throws, the error is
        // printed and the remaining providers are still registered, so start still succeeds.
        fun registerForUpdates(providers: List<String>, listener: LocationListener) {
            for (provider in providers) {
                try {
                    val looper = Looper.getMainLooper()
                    mLocationManager.requestLocationUpdates(provider, defFreq, defDistance, listener, looper)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        registerForUpdates(providers, posListener)
        registerForUpdates(oneTimeOnlyProviders, oneTimeListener)

        //store used params so they can be reused if we re-start the data notification
        mConfig["frequency"] = defFreq.toString()
        mConfig["pos_distance"] = defDistance.toString()

        return EErrorCode.OperationSucceeded
    }

    @SuppressLint("MissingPermission")
    override fun internalStop() {
        if (!hasPermissions(false)) return
        stopOneTimeListener()
        try {
            mLocationManager.removeUpdates(posListener)
        } catch (_: Exception) {
        }
    }

    /**
     * Errors are swallowed, so the call can be repeated on every fix.
     */
    private fun stopOneTimeListener() {
        try {
            mLocationManager.removeUpdates(oneTimeListener)
        } catch (_: Exception) {
        }
    }

    @SuppressLint("MissingPermission")
    private fun providersCount(): Int {
        val providersList = mLocationManager.getProviders(true)
        return providers.count { providersList.contains(it) }
    }

    @SuppressLint("MissingPermission")
    private fun notifyLastKnownLocation() {
        if (hasPermissions(false)) {
            fun getLastKnownLocation(providers: List<String>): Location? {
                for (provider in providers) {
                    val location = mLocationManager.getLastKnownLocation(provider)
                    if (location != null)
                        return location
                }
                return null
            }

            var location: Location? = getLastKnownLocation(providers)
            if (location != null) {
                notifySensorPosition(location)
                return
            }

            location = getLastKnownLocation(oneTimeOnlyProviders)
            if (location != null) {
                notifySensorPosition(location)
                return
            }
        }
        // notify stored position - if any
        notifyLastStoredPosition()
    }

    private fun notifyInvalidPosition(): Boolean {
        Log.d("GEMSDK", "notifyInvalidPosition")
        this.notifyNewData(createInvalidPosition())
        return true
    }

    /**
     * The saved fix is stamped with the current time, not the saved write time; false when nothing
     * was ever saved.
     */
    private fun notifyLastStoredPosition(): Boolean {
        val lastKnownPosition = getStoredLastKnownPosition() ?: return false
        val currTime = System.currentTimeMillis()
        val locData = createData(currTime, lastKnownPosition.second)
        this.notifyNewData(locData)
        return true
    }

    private fun notifySensorPosition(location: Location) {
        // Any fix, from either listener, removes the one-time listener, so passive and fused stop
        // after the session's first fix.
        stopOneTimeListener()

        val currTime = System.currentTimeMillis()
        storeAsLastKnownPosition(currTime, location)
        val locData = createData(currTime, location)
        this.notifyNewData(locData)
    }

    /**
     * Doubles are stored as strings because SharedPreferences has no double type and a float would
     * lose precision; keys must match getStoredLastKnownPosition, and apply() writes
     * asynchronously.
     */
    private fun storeAsLastKnownPosition(timestamp: Long, location: Location) {
        val editor = this.mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
        editor.putLong("timestamp", timestamp)
        editor.putString("provider", location.provider)
        editor.putLong("time", location.time)
        editor.putString("latitude", location.latitude.toString())
        editor.putString("longitude", location.longitude.toString())
        editor.putString("altitude", location.altitude.toString())
        editor.putFloat("bearing", location.bearing)
        editor.putFloat("speed", location.speed)
        editor.putFloat("accuracy", location.accuracy)
        editor.putFloat("verticalAccuracyMeters", location.verticalAccuracyMeters)
        editor.putFloat("speedAccuracyMetersPerSecond", location.speedAccuracyMetersPerSecond)
        editor.putFloat("bearingAccuracyDegrees", location.bearingAccuracyDegrees)
        editor.apply()
    }

    private fun getStoredLastKnownPosition(): Pair<Long, Location>? {
        val pref = this.mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
        // The provider key acts as a presence marker: without it nothing was ever saved and null
        // is returned; other missing keys fall back to 0.
        val provider = pref.getString("provider", null) ?: return null

        val timestamp = pref.getLong("timestamp", 0)
        val location = Location(provider)
        location.time = pref.getLong("time", 0)
        location.latitude = pref.getString("latitude", "0.0")?.toDouble() ?: 0.0
        location.longitude = pref.getString("longitude", "0.0")?.toDouble() ?: 0.0
        location.altitude = pref.getString("altitude", "0.0")?.toDouble() ?: 0.0
        location.bearing = pref.getFloat("bearing", 0f)
        location.speed = pref.getFloat("speed", 0f)
        location.accuracy = pref.getFloat("accuracy", 0f)
        location.verticalAccuracyMeters = pref.getFloat("verticalAccuracyMeters", 0f)
        location.speedAccuracyMetersPerSecond = pref.getFloat("speedAccuracyMetersPerSecond", 0f)
        location.bearingAccuracyDegrees = pref.getFloat("bearingAccuracyDegrees", 0f)
        return Pair(timestamp, location)
    }
}
