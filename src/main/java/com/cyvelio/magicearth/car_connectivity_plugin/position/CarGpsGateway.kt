package com.cyvelio.magicearth.car_connectivity_plugin.position

/**
 * The seam between [CarGpsSourceManager] and the SDK's position-source slot: source creation,
 * selection, start/stop, improved-position listening, position pushing and trip state.
 */
internal interface CarGpsGateway {
    // ---- Source lifecycle ----

    /** Create the external (car-fed) data source; returns null on failure. */
    fun createExternalPositionSource(): Any?

    /**
     * The currently selected position source (if any). Used to remember the *previous*
     * source so it can be restored on cancel / fallback.
     */
    fun captureSelectedSource(): Any?

    /** Select [source]. Returns 0 on success, <0 for codes (-5 == already exists). Null clears. */
    fun selectSource(source: Any?): Int

    /** Select the live GPS source as a last-resort fallback. */
    fun selectLiveSource(): Int

    /** Whether OUR selection currently owns the slot for [source]. */
    fun ownsSelection(source: Any?): Boolean

    /** Whether a source is currently selected in the slot at all. */
    fun hasSelectedSource(): Boolean

    /** Start/stop the source. */
    fun startSource(source: Any?): Int
    /**
     * Called from teardown after the improved listener is removed. The selection is not touched
     * here; callers of teardown decide separately whether to restore, reselect or leave it.
     * Nothing is returned, so a failed stop goes unnoticed and activeSource is dropped regardless.
     * A source is stopped only if it became active, meaning it was both selected and started.
     */
    fun stopSource(source: Any?)

    // ---- Improved listener ----

    /**
     * Subscribe to improved (map-matched) positions. [onImproved] receives `(latitude, longitude)`.
     * Returns a handle for [removeImprovedPositionListener], or null.
     */
    fun addImprovedPositionListener(onImproved: (Double, Double) -> Unit): Any?

    /** Remove a listener added with [addImprovedPositionListener]. */
    fun removeImprovedPositionListener(handle: Any)

    // ---- Feeding ----

    /** Push one raw car-GPS fix into the external source. */
    fun pushPosition(
        source: Any?, timestampMs: Long, latitude: Double, longitude: Double,
        altitude: Double?, speedMps: Double?, courseDegrees: Double?, horizontalAccuracyMeters: Double?
    )

    // ---- Trip / SDK-window state ----

    /** True while a navigation session (route/trip) is active in the SDK. */
    fun isTripActive(): Boolean

    /** Timestamp (ms) of the current source's most recent position, or null when none received yet. */
    fun lastPositionTimestampMs(): Long?
}
