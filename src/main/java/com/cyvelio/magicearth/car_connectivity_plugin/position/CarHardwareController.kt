package com.cyvelio.magicearth.car_connectivity_plugin.position

import android.location.Location
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.car.app.CarContext
import androidx.car.app.OnRequestPermissionsListener
import androidx.car.app.hardware.CarHardwareManager
import androidx.car.app.hardware.common.CarValue
import androidx.car.app.hardware.common.OnCarDataAvailableListener
import androidx.car.app.hardware.info.CarHardwareLocation
import androidx.car.app.hardware.info.CarSensors
import androidx.car.app.hardware.info.Speed
import androidx.core.content.ContextCompat
import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.AppBroadcastHandler
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.NavigationRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppUtils
import com.cyvelio.magicearth.car_connectivity_plugin.utils.LocationUtils
import com.lorvonex.sdk.util.GEMLog
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.PermissionsHelper

/**
 * Controls the Android Auto [CarHardwareManager] for the car GPS feed.
 *
 * Registers the [CarHardwareLocation] fix stream and the CarInfo speed stream, starts and stops
 * them with the toggle, subscription, permission and playback-suppression state, and passes each
 * received fix to [CarGpsSourceManager.onCarFix] through [GemCall.postAsync].
 */
class CarHardwareController(
    private val carContext: CarContext,
) {

    companion object {
        private const val CAR_SPEED_PERMISSION = "com.google.android.gms.permission.CAR_SPEED"

        /** Throttle for the per-fix diagnostic log (ms). */
        private const val FIX_LOG_INTERVAL_MS = 10_000L
    }

    // Resolved lazily; null if the car service is unavailable.
    private val carHardwareManager: CarHardwareManager? by lazy {
        try {
            // `lazy` caches the null result, so a failed lookup is never retried for this
            // controller.
            carContext.getCarService(CarHardwareManager::class.java)
        } catch (e: Throwable) {
            GEMLog.error("AndroidAutoSession", "[CarGPS] CarHardwareManager unavailable: $e")
            null
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    private val carGpsGateway: GemCarGpsGateway by lazy { GemCarGpsGateway() }

    private val carGpsManager: CarGpsSourceManager by lazy {
        CarGpsSourceManager(
            carGpsGateway,
            { delayMs, action ->
                val r = Runnable { GemCall.postAsync { action() } }
                mainHandler.postDelayed(r, delayMs)
                // The cancel handle removes this same `r` instance. Once `r` has fired and posted
                // `action`, cancelling no longer stops it.
                val cancel = Runnable { mainHandler.removeCallbacks(r) }
                cancel::run
            },
            { System.currentTimeMillis() },
            { handleCarGpsSourceFallback() },
            GemLogCarGpsLogger,
        )
    }

    /** Whether the car location listener is registered. */
    @Volatile
    private var carGpsStreaming = false

    /** Set by [setPlaybackSuppressed]; blocks streaming while true. */
    @Volatile
    private var carGpsPlaybackSuppressed = false

    /** Fix count and last log time for throttled logging. */
    private var carFixCount = 0
    private var lastCarFixLogMs = 0L

    /** Whether the CarInfo speed listener is registered. */
    @Volatile
    private var carSpeedStreaming = false

    /** Latest raw CarInfo speed (m/s) — written on the speed-listener (main) thread, read by [freshCarInfoSpeed]. */
    @Volatile
    private var latestCarSpeedMps: Double? = null

    @Volatile
    private var latestCarSpeedAtMs = 0L

    /** Max age before a CarInfo speed sample stops being passed to [onCarFix] (2s). */
    private val carSpeedMaxAgeMs = 2_000L

    private var hasRequestedCarSpeedPermission = false

    // null = unknown; availability changes are logged once.
    private var carLocationAvailable: Boolean? = null
    private var carSpeedAvailable: Boolean? = null

    /**
     * CarInfo speed listener (preferred speed source — see [freshCarInfoSpeed]). Kept as a field
     * so the same instance can be removed again.
     */
    private val carSpeedListener = OnCarDataAvailableListener<Speed> { speed ->
        val raw = speed.rawSpeedMetersPerSecond
        // Only STATUS_SUCCESS readings count as a speed; any other status is treated as
        // unavailable.
        val validMps: Float? = if (raw.status == CarValue.STATUS_SUCCESS) raw.value else null

        // Failed samples leave the last good value in place; [freshCarInfoSpeed] ages it out after
        // 2s instead.
        validMps?.let {
            latestCarSpeedMps = it.toDouble()
            latestCarSpeedAtMs = SystemClock.elapsedRealtime()
        }

        // Logs only on transitions, so a steady feed does not flood the log.
        val available = validMps != null
        if (available != carSpeedAvailable) {
            carSpeedAvailable = available
            if (available) {
                GEMLog.info("AndroidAutoSession", "[CarGPS] CarInfo speed available ($validMps m/s)")
            } else {
                GEMLog.warn(
                    "AndroidAutoSession",
                    "[CarGPS] CarInfo speed unavailable (status=${raw.status})",
                )
            }
        }
    }

    private fun freshCarInfoSpeed(): Double? {
        val latest = latestCarSpeedMps ?: return null
        // Uses the monotonic clock. A sample taken at 10_000 is still returned at 12_000 but
        // dropped at 12_001, so exactly 2s old still counts as fresh.
        if (SystemClock.elapsedRealtime() - latestCarSpeedAtMs > carSpeedMaxAgeMs) return null
        return latest
    }

    /**
     * Car location listener. Fixes whose location value is not available are skipped; otherwise
     * the fix, enriched with a fresh CarInfo speed when present, is passed to the source manager.
     * Kept as a field so the same instance can be removed again.
     */
    private val carLocationListener = OnCarDataAvailableListener<CarHardwareLocation> { data ->
        val carLocation = data.location
        val location: Location? = if (carLocation.status == CarValue.STATUS_SUCCESS) {
            carLocation.value
        } else {
            null
        }

        if (location == null) {
            // `!= false` logs the first failure both from the unknown state and after a live
            // period, but only once per transition.
            if (carLocationAvailable != false) {
                carLocationAvailable = false
                GEMLog.warn(
                    "AndroidAutoSession",
                    "[CarGPS] Car location feed produced no usable fix " +
                        "(status=${carLocation.status}) after $carFixCount fixes",
                )
            }
            return@OnCarDataAvailableListener
        }

        val infoSpeed = freshCarInfoSpeed()
        // Only fixes with STATUS_SUCCESS are counted; skipped fixes leave the count unchanged.
        carFixCount++
        if (carLocationAvailable != true) {
            carLocationAvailable = true
            GEMLog.info(
                "AndroidAutoSession",
                "[CarGPS] Car location feed live at fix #$carFixCount: " +
                    "lat=${location.latitude}, lon=${location.longitude}, " +
                    "hasSpeed=${location.hasSpeed()}, infoSpeed=$infoSpeed",
            )
        }
        val nowRealtime = SystemClock.elapsedRealtime()
        // The first fix after a start is always logged because the counter restarts at 1. After
        // that, a fix logged at 5_000 is followed by the next log no earlier than 15_000.
        if (carFixCount == 1 || nowRealtime - lastCarFixLogMs >= FIX_LOG_INTERVAL_MS) {
            lastCarFixLogMs = nowRealtime
            GEMLog.info(
                "AndroidAutoSession",
                "[CarGPS] Fix #$carFixCount from car: " +
                    "lat=${location.latitude}, lon=${location.longitude}, " +
                    "hasSpeed=${location.hasSpeed()}, " +
                    "locSpeed=${if (location.hasSpeed()) location.speed else null}, " +
                    "infoSpeed=$infoSpeed, time=${location.time} → feeding the source manager " +
                    "(logged at most every ${FIX_LOG_INTERVAL_MS / 1000}s)",
            )
        }
        // Hand the fix to the source manager. CarInfo speed (preferred) enriches the fix;
        // CarHardwareLocation speed is the fallback.
        val latitude = location.latitude
        // Fields are read here on the listener thread, so the posted block captures only plain
        // values. Each field is null when the fix lacks it.
        val longitude = location.longitude
        val altitude = if (location.hasAltitude()) location.altitude else null
        // A fresh CarInfo speed wins even when the fix carries its own speed.
        val speed = infoSpeed ?: if (location.hasSpeed()) location.speed.toDouble() else null
        val bearing = if (location.hasBearing()) location.bearing.toDouble() else null
        val hAccuracy = if (location.hasAccuracy()) location.accuracy.toDouble() else null
        // A fix time of 0 or below is passed as null rather than as an epoch timestamp.
        val time = location.time.takeIf { it > 0L }
        GemCall.postAsync {
            carGpsManager.onCarFix(
                latitude,
                longitude,
                altitude,
                speed,
                bearing,
                hAccuracy,
                time,
            )
        }
    }

    /**
     * Starts or stops the car GPS feed based on the current toggle, location permission,
     * subscription status and playback-suppression state.
     *
     * Preconditions for streaming:
     * - the "use car gps on android auto" setting is enabled
     * - `LocationUtils.checkLocationPermission(carContext)` — session has location permission
     * - subscription check passes
     * - not suppressed by playback
     */
    fun refreshCarGpsStreaming(reason: String) {
        // A toggle read that throws counts as disabled.
        val enabled = try {
            SettingsRepository.getBooleanValue("use car gps on android auto", false)
        } catch (e: Throwable) {
            GEMLog.error("AndroidAutoSession", "[CarGPS] Failed reading toggle: $e")
            false
        }
        val hasPermission = LocationUtils.checkLocationPermission(carContext)
        val hasSubscription = AppUtils.checkSubscriptionStatus(carContext)
        val suppressed = carGpsPlaybackSuppressed
        val shouldStream = enabled && hasPermission && hasSubscription && !suppressed

        // Only a change in `shouldStream` acts, so repeated refreshes in the same state register
        // nothing twice.
        if (shouldStream && !carGpsStreaming) {
            val manager = carHardwareManager
            if (manager == null) {
                GEMLog.error("AndroidAutoSession", "[CarGPS] Cannot start — CarHardwareManager unavailable")
                return
            }
            try {
                val executor = ContextCompat.getMainExecutor(carContext)
                // UPDATE_RATE_FASTEST: fastest update rate the car reports.
                manager.carSensors.addCarHardwareLocationListener(
                    CarSensors.UPDATE_RATE_FASTEST,
                    executor,
                    carLocationListener,
                )
                // State is reset only after registration succeeds. If registration throws,
                // `carGpsStreaming` stays false and the next refresh tries again.
                carGpsStreaming = true
                carFixCount = 0
                lastCarFixLogMs = 0L
                carLocationAvailable = null
                carSpeedAvailable = null
                GEMLog.info(
                    "AndroidAutoSession",
                    "[CarGPS] Streaming started (reason=$reason) — carHardwareLocation listener " +
                        "registered (UPDATE_RATE_FASTEST). Awaiting first fix from the car.",
                )
            } catch (e: Throwable) {
                GEMLog.error("AndroidAutoSession", "[CarGPS] Failed to start streaming: $e")
                // Returning here also skips the probation window and the speed listener.
                return
            }
            // Open the probation window for the new feed.
            GemCall.postAsync { carGpsManager.beginProbation() }
            // Start the CarInfo speed stream after the feed.
            startCarSpeedListener()
        } else if (!shouldStream && carGpsStreaming) {
            GEMLog.info(
                "AndroidAutoSession",
                "[CarGPS] Stopping stream (reason=$reason) — preconditions no longer met: " +
                    "enabled=$enabled, hasLocationPermission=$hasPermission, " +
                    "hasSubscription=$hasSubscription, playbackSuppressed=$suppressed",
            )
            stopCarGpsStreaming()
        } else if (enabled && !shouldStream) {
            GEMLog.warn(
                "AndroidAutoSession",
                "[CarGPS] Car GPS is enabled but blocked (reason=$reason): " +
                    "hasLocationPermission=$hasPermission, hasSubscription=$hasSubscription, " +
                    "playbackSuppressed=$suppressed",
            )
        }
    }

    private fun startCarSpeedListener() {
        // Prevents a second registration of the same speed listener.
        if (carSpeedStreaming) return

        val manager = carHardwareManager ?: return
        // Without the permission, a single request is made. The listener then starts from the
        // grant callback instead.
        if (!PermissionsHelper.hasPermission(carContext, CAR_SPEED_PERMISSION)) {
            requestCarSpeedPermission()
            return
        }
        try {
            val executor = ContextCompat.getMainExecutor(carContext)
            manager.carInfo.addSpeedListener(executor, carSpeedListener)
            carSpeedStreaming = true
            GEMLog.info("AndroidAutoSession", "[CarGPS] Car speed listener started")
        } catch (e: Throwable) {
            GEMLog.error("AndroidAutoSession", "[CarGPS] Failed to start car speed listener: $e")
        }
    }

    private fun requestCarSpeedPermission() {
        // Asked at most once per controller; after a denial, it is not asked again.
        if (hasRequestedCarSpeedPermission) return

        hasRequestedCarSpeedPermission = true

        try {
            carContext.requestPermissions(
                listOf(CAR_SPEED_PERMISSION),
                OnRequestPermissionsListener { granted, rejected ->
                    PermissionsHelper.onRequestPermissionsResult(granted, rejected)

                    // The stream may have stopped before the grant arrived, so the speed listener
                    // starts only if the location feed is still streaming.
                    if (granted.contains(CAR_SPEED_PERMISSION) && carGpsStreaming) {
                        startCarSpeedListener()
                    }
                }
            )
        } catch (e: Throwable) {
            GEMLog.error("AndroidAutoSession", "[CarGPS] Failed to request CAR_SPEED permission: $e")
        }
    }

    private fun stopCarGpsStreaming() {
        val wasStreaming = carGpsStreaming
        val manager = carHardwareManager
        if (manager != null) {
            try {
                manager.carSensors.removeCarHardwareLocationListener(carLocationListener)
                // If removing the location listener throws, the speed listener removal is skipped,
                // but both flags are still cleared below.
                if (carSpeedStreaming) {
                    manager.carInfo.removeSpeedListener(carSpeedListener)
                }
            } catch (e: Throwable) {
                GEMLog.error("AndroidAutoSession", "[CarGPS] Failed to stop streaming: $e")
            }
        }
        // Cleared even when removal failed, so the next refresh will register again.
        carGpsStreaming = false
        carSpeedStreaming = false
        // Drops the last speed so a restarted feed cannot enrich fixes with a sample from the
        // previous session.
        latestCarSpeedMps = null
        latestCarSpeedAtMs = 0L
        // Reset so the next session logs exactly one availability transition.
        carLocationAvailable = null
        carSpeedAvailable = null
        if (wasStreaming) {
            GEMLog.info("AndroidAutoSession", "[CarGPS] Streaming stopped after $carFixCount fixes")
        }
        // Cancel the source manager and run the source-ended fallback flow when the feed is
        // stopped during an active trip. No-op between trips.
        GemCall.postAsync {
            // The fallback runs only when `cancel` reports true and a trip is active.
            if (carGpsManager.cancel(true) && carGpsGateway.isTripActive()) {
                handleCarGpsSourceFallback()
            }
        }
    }

    /**
     * Source-ended flow. If AA owns the live navigation, the live route is re-attached;
     * otherwise the phone app is notified. Runs on the main thread.
     */
    internal fun handleCarGpsSourceFallback() {
        // Posted to the main thread because callers include the GemCall thread.
        mainHandler.post {
            val nav = NavigationRepository.getInstance()
            val activeRoute = nav.currentRoute
            if (activeRoute != null && nav.isNavigationActive()) {
                // AA owns the navigation — re-attach the live route.
                GEMLog.warn(
                    "AndroidAutoSession",
                    "[CarGPS] Source fallback while AA owns navigation — re-attaching the live route",
                )
                nav.attachToActiveNavigation(activeRoute)
            } else {
                // Phone owns navigation — notify the phone app.
                GEMLog.warn(
                    "AndroidAutoSession",
                    "[CarGPS] Source fallback during phone-owned navigation — notifying the phone app",
                )
                AppBroadcastHandler.notifyCarGpsSourceFallback(carContext)
            }
        }
    }

    /**
     * Updates playback-suppression state and forwards it to the source manager. Streaming is
     * re-evaluated on the next [refreshCarGpsStreaming].
     */
    fun setPlaybackSuppressed(suppressed: Boolean) {
        // Streaming itself is not stopped here; the flag takes effect on the next
        // [refreshCarGpsStreaming].
        carGpsPlaybackSuppressed = suppressed
        GemCall.postAsync { carGpsManager.setSuppressed(suppressed) }
    }

    /**
     * Tears down the stream.
     */
    fun stop() {
        // Runs the full stop path even when not streaming, including the posted cancel of the
        // source manager.
        stopCarGpsStreaming()
    }
}
