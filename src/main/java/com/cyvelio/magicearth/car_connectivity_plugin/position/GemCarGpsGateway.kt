/*
 * Adapts the SDK's position and navigation services to CarGpsGateway, passing sources as untyped
 * Any values that each method casts back to DataSource or ExternalDataSource. An external source
 * is created, selected into PositionService, started, fed through pushPosition and later stopped,
 * while selectLiveSource switches back to the SDK's live source. Selection goes through the
 * reflected nSetDataSource when it resolves, so a result code can be returned. Otherwise the plain
 * dataSource setter is used and 0 is reported. Most SDK failures are caught, logged and turned
 * into null, -1 or a default value instead of being thrown.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.position

import com.lorvonex.sdk.routesandnavigation.NavigationService
import com.lorvonex.sdk.sensordatasource.DataSource
import com.lorvonex.sdk.sensordatasource.DataSourceFactory
import com.lorvonex.sdk.sensordatasource.ExternalDataSource
import com.lorvonex.sdk.sensordatasource.PositionData
import com.lorvonex.sdk.sensordatasource.PositionListener
import com.lorvonex.sdk.sensordatasource.PositionService
import com.lorvonex.sdk.sensordatasource.enums.EDataType
import com.lorvonex.sdk.util.GEMLog
import java.lang.reflect.Method

/**
 * Production [CarGpsGateway] backed by Magic Earth SDK services.
 */
internal class GemCarGpsGateway : CarGpsGateway {

    private companion object {
        const val TAG = "GemCarGpsGateway"
    }

    /**
     * Used only to answer isTripActive.
     */
    private val navigationService = NavigationService()

    /** Hidden SDK entry point that reports the selection result code; null when it can't be reflected. */
    private val nSetDataSource: Method? by lazy {
        // The lazy delegate resolves the method once, on the first selectSource call; a failed
        // lookup caches null, so every later selection uses the setter path.
        try {
            PositionService::class.java
                .getDeclaredMethod("nSetDataSource", DataSource::class.java)
                .apply { isAccessible = true }
        } catch (t: Throwable) {
            GEMLog.warn(
                TAG,
                "nSetDataSource not reflectable ($t) — falling back to code-blind setDataSource"
            )
            null
        }
    }

    override fun isTripActive(): Boolean = navigationService.isTripActive()

    override fun hasSelectedSource(): Boolean = PositionService.dataSource != null

    /** Returns the SDK's currently-selected position source as an opaque capture object. */
    override fun captureSelectedSource(): Any? = PositionService.dataSource

    override fun createExternalPositionSource(): Any? =
        try {
            DataSourceFactory.produceExternal(arrayListOf(EDataType.Position))
        } catch (t: Throwable) {
            GEMLog.error(TAG, "produceExternal failed: $t")
            null
        }

    override fun selectSource(source: Any?): Int {
        // The nullable cast lets selectSource(null) clear the selection; a non-DataSource argument
        // throws ClassCastException here, outside the try.
        val dataSource = source as DataSource?
        val reflective = nSetDataSource
        return if (reflective != null) {
            try {
                // Invoked on the PositionService object itself; any failure during the call,
                // including the Int cast, becomes -1.
                reflective.invoke(PositionService, dataSource) as Int
            } catch (t: Throwable) {
                GEMLog.error(TAG, "nSetDataSource invoke failed: $t")
                -1
            }
        } else {
            // The setter reports no outcome, so success is assumed.
            PositionService.dataSource = dataSource
            0
        }
    }

    override fun startSource(source: Any?): Int {
        val dataSource = source as DataSource
        val code = dataSource.start()
        if (code == 0) return 0
        // A nonzero start code is rechecked against the source's state; if isStopped throws, the
        // source counts as stopped and the code is returned.
        val stopped = try {
            dataSource.isStopped()
        } catch (_: Throwable) {
            true
        }
        if (!stopped) {
            // For example, start() returning 3 while isStopped() is false yields 0.
            GEMLog.info(TAG, "start() returned $code but the source reports running — treating as started")
            return 0
        }
        return code
    }

    override fun stopSource(source: Any?) {
        (source as DataSource).stop()
    }

    override fun selectLiveSource(): Int {
        val live = try {
            DataSourceFactory.produceLive()
        } catch (t: Throwable) {
            GEMLog.error(TAG, "produceLive failed: $t")
            null
        } ?: return -1

        var code = selectSource(live)
        // Only -5 triggers a clear-and-retry, and only once; the second result is final.
        if (code == -5) {
            // Clear the current selection, then retry selecting the live source.
            selectSource(null)
            code = selectSource(live)
        }
        if (code != 0) return code
        // The live source's start code is logged but never changes the result once selection
        // returned 0.
        val start = live.start()
        if (start != 0) {
            GEMLog.info(TAG, "Live source start() returned $start (selection succeeded; usually benign)")
        }
        return 0
    }

    /**
     * Yields null when there is no position, when reading it throws, or when satelliteTime is zero
     * or negative.
     */
    override fun lastPositionTimestampMs(): Long? =
        try {
            PositionService.position?.satelliteTime
        } catch (_: Throwable) {
            null
        }?.takeIf { it > 0L }

    /**
     * Sources are matched by address, not by reference.
     */
    override fun ownsSelection(source: Any?): Boolean =
        try {
            val selected = PositionService.dataSource
            selected != null && selected.address == (source as DataSource).address
        } catch (_: Throwable) {
            // If the check throws, ownership is assumed rather than denied.
            true
        }

    override fun pushPosition(
        source: Any?,
        timestampMs: Long,
        latitude: Double,
        longitude: Double,
        altitude: Double?,
        speedMps: Double?,
        courseDegrees: Double?,
        horizontalAccuracyMeters: Double?
    ) {
        // Missing optional values are passed as -1.0, and the three unnamed arguments are fixed at
        // 0.0; source must be an ExternalDataSource.
        val position = PositionData.produce(
            timestampMs,
            latitude,
            longitude,
            altitude ?: -1.0,
            courseDegrees ?: -1.0,
            speedMps ?: -1.0,
            0.0,
            horizontalAccuracyMeters ?: -1.0,
            0.0,
            0.0
        )
        // A null result drops this sample with a warning instead of pushing it.
        if (position == null) {
            GEMLog.warn(TAG, "PositionData.produce returned null — fix dropped")
            return
        }
        (source as ExternalDataSource).pushData(position)
    }

    override fun addImprovedPositionListener(onImproved: (Double, Double) -> Unit): Any {
        val listener = object : PositionListener() {
            override fun onNewPosition(value: PositionData) {
                // Invalid positions never reach the callback.
                if (!value.isValid()) return
                onImproved(value.latitude, value.longitude)
            }
        }
        PositionService.addListener(listener, EDataType.ImprovedPosition)
        // The listener doubles as the handle that removeImprovedPositionListener casts back and
        // unregisters.
        return listener
    }

    override fun removeImprovedPositionListener(handle: Any) {
        PositionService.removeListener(handle as PositionListener)
    }
}
