package com.cyvelio.magicearth.car_connectivity_plugin.position

/**
 * Owns ALL car-GPS data-source-switch state and behavior: probation, fix promotion, selection-theft
 * detection, monotonic pushing, previous-source capture/restore, stall fallback, the trip gate, and
 * the phone-playback suppression gate.
 *
 * It is platform-free: the SDK is reached only through [CarGpsGateway], time through [CarGpsClock],
 * and watchdog scheduling through [CarGpsScheduler].
 */
internal class CarGpsSourceManager(
    private val gateway: CarGpsGateway,
    private val scheduler: CarGpsScheduler,
    private val clock: CarGpsClock,
    private val onSourceFallback: () -> Unit,
    private val log: CarGpsLogger
) {
    companion object {
        private const val LOG_PREFIX = "[CarGPS][Source]"
        /** Delay before the probation warning; FIX_TIMEOUT_MS is the car-feed stall timeout. */
        const val PROBE_WARN_AFTER_MS = 10_000L
        /**
         * Also the watchdog delay. It equals PROBE_WARN_AFTER_MS in value only; the two are
         * independent.
         */
        const val FIX_TIMEOUT_MS = 10_000L
        /** Consecutive valid fixes required before switching. */
        const val CONFIRM_FIXES = 2
        /** Min ms between "Fix in" detail logs. */
        const val FIX_IN_LOG_INTERVAL_MS = 10_000L
        /**
         * Throttles the improved-position log independently of the fix-in log.
         */
        const val IMPROVED_LOG_INTERVAL_MS = 10_000L
        /** While the switch is deferred, re-log the "still deferred" line at most this often. */
        const val DEFERRED_LOG_EVERY_MS = 30_000L
        /** Trip gate: when the current source has produced no position for at least this long
         *  while a confirmed car feed is deferred, switch anyway. */
        const val DEAD_SOURCE_OVERRIDE_MS = 10_000L

        /**
         * A car GPS fix is usable only if it is a real, non-degenerate coordinate: within valid
         * latitude/longitude ranges and not the null island (0,0). Invalid fixes must not count as
         * probe evidence for switching the app onto the car source. 0-0 is in range, so it is
         * rejected explicitly.
         */
        fun isValidCarFix(latitude: Double, longitude: Double): Boolean {
            // NaN fails every comparison, so the range check below would let it through.
            if (latitude.isNaN() || longitude.isNaN()) return false
            // Bounds are inclusive, so latitude ±90 and longitude ±180 pass. Infinities fail.
            if (kotlin.math.abs(latitude) > 90.0 || kotlin.math.abs(longitude) > 180.0) return false
            // Reject the null-island degenerate fix (real coords are essentially never exactly 0,0).
            if (latitude == 0.0 && longitude == 0.0) return false
            return true
        }

        /**
         * Pure, testable monotonic-timestamp rule for a pushed car fix:
         *  - use the car-supplied fix time if present, else the phone's receive time;
         *  - if that time is NOT strictly after the last pushed timestamp, advance it.
         *
         * Prefer the phone receive time when it is ahead of the last push; clamp to `last + 1`
         * only when even the receive time has not advanced past last.
         * Returns the timestamp to push.
         */
        fun nextMonotonicPushTime(fixTimeMs: Long?, lastPushedMs: Long?, nowMs: Long): Long {
            // Example with last pushed 1000: fix 1000 received at now 1200 gives 1200; fix 1000 at
            // now 900 gives 1001; fix 1500 gives 1500. With no earlier push, the fix time is used
            // unchanged even if it lags now.
            var ts = fixTimeMs ?: nowMs
            // Ties count as not advancing, so the same timestamp is never pushed twice in a row.
            if (lastPushedMs != null && ts <= lastPushedMs) {
                ts = if (nowMs > lastPushedMs) nowMs else (lastPushedMs + 1L)
            }
            return ts
        }
    }

    // --------------------------- Controller state ---------------------------

    /** The external (car-fed) injectable source, non-null while we feed car positions. */
    private var activeSource: Any? = null

    /** Whether car-GPS promotion is ARMED (probation or already feeding). While false, car fixes
     *  are ignored. */
    private var desired: Boolean = false

    /** True while still on the previous source, counting consecutive valid car fixes (pre-switch). */
    private var probing: Boolean = false

    /** Consecutive valid car fixes seen during probing (reset on an invalid fix / when probation starts). */
    private var probeConsecutive: Int = 0

    /** Cancel handle for the probation follow-up warning (fires if we are still probing at 10s). */
    private var cancelProbeWarn: (() -> Unit)? = null

    /** Handle of the improved-position listener while it is registered. */
    private var improvedListenerHandle: Any? = null

    /** Cancels the currently-armed car-source stall watchdog, if any. */
    private var cancelWatchdog: (() -> Unit)? = null

    /** Arrival time of the most recent fix; drives the stall check. */
    private var lastFixArrivalMs: Long = 0L

    /** Fix counter (drives the throttled "Fix in" detail log + the end-of-use summary). */
    private var fixCount: Int = 0

    /** Last-logged time for the throttled detail logs (~10s intervals). */
    private var lastFixInLogMs: Long = 0L
    private var lastImprovedLogMs: Long = 0L

    /** Whether the car↔phone clock offset has been logged for the active source. */
    private var clockOffsetLogged: Boolean = false

    /** Previously-selected data source captured at switch time, restored on cancel (may be null). */
    private var previousSource: Any? = null

    /** True once the SDK confirmed our external source owns the selection (ownsSelection true);
     *  enables selection-theft detection. */
    private var theftDetectionUsable: Boolean = false

    /** True while phone playback owns positioning ([beginProbation] does nothing). */
    private var suppressed: Boolean = false

    /** Last timestamp pushed into the external source (keeps pushed timestamps strictly
     *  increasing). */
    private var lastPushedTsMs: Long? = null

    /** A car fix has confirmed, but [activateCarSource] is deferred by the trip gate (an active
     *  navigation session owns the SDK). Promotion completes on a car fix after trip end. */
    private var switchPending: Boolean = false
    /**
     * Throttle clock for the still-deferred log, seeded when the switch first defers.
     */
    private var lastDeferredLogMs: Long = 0L

    /** When the promotion switch first deferred at the trip gate (reset on successful activation). */
    private var deferredSinceMs: Long = 0L

    // --------------------------- Queries ---------------------------

    /** True while positions are currently being fed to the car source. False during probation
     *  (still on the previous source). */
    fun isActive(): Boolean = activeSource != null
    /** True while car-GPS promotion is armed (probation or feeding; false = never started, cancelled,
     *  or suppressed). */
    fun isDesired(): Boolean = desired

    // --------------------------- Lifecycle ---------------------------

    /**
     * Start probation: keep the current source and count consecutive valid car fixes; the switch
     * to the car source happens once [CONFIRM_FIXES] have been seen.
     */
    fun beginProbation() {
        // Checked first, so a suppressed call returns before the duplicate-start check.
        if (suppressed) {
            log.info("$LOG_PREFIX Probation not started — phone playback owns positioning (suppressed)")
            return
        }
        // Ignore a duplicate start while already probing, deferred or active.
        if (desired && (probing || switchPending || activeSource != null)) {
            val describedState = when {
                activeSource != null -> "active"
                switchPending -> "confirmed (switch deferred)"
                else -> "probing"
            }
            log.info("$LOG_PREFIX Car GPS already $describedState — ignoring duplicate start")
            return
        }
        // a fresh probation starts with an empty streak
        log.info("$LOG_PREFIX Begin probation — keeping the current source; need $CONFIRM_FIXES consecutive valid car fixes to switch")
        desired = true
        probing = true
        probeConsecutive = 0
        // session-scoped counters
        fixCount = 0
        lastFixInLogMs = 0L
        // Make sure some source is selected while probing.
        if (!gateway.hasSelectedSource()) {
            val code = gateway.selectLiveSource()
            log.warning("$LOG_PREFIX No source was selected at probation start — selected live GPS (err=$code)")
        }
        // Warn if we're still on the previous source (only probe fix(es), or none) after ~10s,
        // without blocking on a fix. Purely cosmetic — we keep probing regardless.
        armProbeWarnTimer()
    }

    /**
     * A raw car GPS fix arrived. While probing, count consecutive valid fixes toward the 2-fix
     * confirmation; once confirmed, switch to the car source. Once active, push each fix into the
     * selected external source.
     */
    fun onCarFix(
        latitude: Double,
        longitude: Double,
        altitude: Double?,
        speedMps: Double?,
        courseDegrees: Double?,
        horizontalAccuracyMeters: Double?,
        timestampMs: Long?
    ) {
        // Only react to car GPS while promotion is armed.
        if (!desired) {
            log.warning("$LOG_PREFIX Fix ignored — car GPS not active (desired=false)")
            return
        }

        // Promotion stage (while not yet active). A fix only counts toward the 2-fix confirmation
        // if it is a VALID coordinate; an invalid fix resets the probe streak, and is ignored while
        // the switch is deferred.
        if (activeSource == null) {
            if (switchPending) {
                // While deferred, an invalid fix neither counts nor resets anything; confirmation
                // already happened.
                if (!isValidCarFix(latitude, longitude)) return
                val tSwitch = clock.nowMs()
                if (tSwitch - lastDeferredLogMs >= DEFERRED_LOG_EVERY_MS) {
                    lastDeferredLogMs = tSwitch
                    log.info("$LOG_PREFIX Switch still deferred (trip active) for " +
                        "${(tSwitch - deferredSinceMs) / 1000L}s — car fixes remain valid; current-source " +
                        "last position ts=${gateway.lastPositionTimestampMs()}")
                }
                if (shouldOverrideTripGate(tSwitch)) {
                    log.warning("$LOG_PREFIX Trip gate override: the protected source has produced no position " +
                        "for ≥${DEAD_SOURCE_OVERRIDE_MS / 1000}s while a confirmed car feed streams — " +
                        "no positions at all is worse than a mid-trip swap; switching now")
                    // This skips only the trip check. Creation, selection or start can still fail,
                    // so activeSource is checked before notifying.
                    activateCarSource(overrideTripGate = true)
                    // Notify the plugin of the forced switch.
                    if (activeSource != null) onSourceFallback()
                } else {
                    // Re-check on every valid car fix whether the trip has ended.
                    activateCarSource()
                }
                // Fall through and forward this very streamed fix only when the swap actually landed.
                if (activeSource == null) return
            } else {
            // Plain probing: build the streak toward CONFIRM_FIXES.
            val sampleCount = probeConsecutive
            if (!isValidCarFix(latitude, longitude)) {
                if (sampleCount != 0) log.info("$LOG_PREFIX Probe fix invalid (lat=$latitude, lon=$longitude) — resetting streak")
                probeConsecutive = 0
                return
            }
            probeConsecutive = sampleCount + 1
            log.info("$LOG_PREFIX Probe fix ${probeConsecutive}/$CONFIRM_FIXES (valid): lat=$latitude, lon=$longitude, speedMps=$speedMps")
            // With CONFIRM_FIXES = 2, the first valid fix returns here and the second triggers the
            // switch.
            if (probeConsecutive < CONFIRM_FIXES) return
            activateCarSource()
            // Null means either a failure, where resumeProbation already reset the streak to 0, or
            // a trip deferral, where switchPending is set.
            if (activeSource == null) {
                // Keep the current source and continue observing future car fixes.
                if (!switchPending) {
                    log.warning("$LOG_PREFIX Switch failed — external DS unavailable; keeping the current source")
                    return
                }
                // switchPending=true means trip-deferred: the switch is retried on later fixes.
            }
            }
            // JUST-ACTIVATED: fall through to push THIS fix into the source (otherwise the first
            // confirming fix would be dropped).
        }

        // Selection-theft detection: if our source lost the selection, re-assert it; fall back
        // and resume probation if that fails.
        val source = activeSource ?: return
        // An invalid fix is neither pushed nor counted, so it cannot hold off the stall watchdog.
        if (!isValidCarFix(latitude, longitude)) return
        fixCount += 1
        lastFixArrivalMs = clock.nowMs()
        // Each call cancels the prior timer and schedules a fresh FIX_TIMEOUT_MS one, so the
        // deadline trails the latest fix.
        armWatchdog()
        // Checked only when ownership was confirmed at activation. Otherwise ownsSelection is
        // false from the start and every fix would look like theft.
        if (theftDetectionUsable && !gateway.ownsSelection(source)) {
            log.warning("$LOG_PREFIX Selected source changed under us (phone app boot?) — re-asserting the car source")
            var assertErr = gateway.selectSource(source)
            // -5 means the source already exists in the slot. Deselect and retry once; the retry's
            // code is final.
            if (assertErr == -5) {
                // Already selected: deselect, then re-select.
                gateway.selectSource(null)
                assertErr = gateway.selectSource(source)
            }
            // A zero code is not enough; ownership must hold again after the re-assert.
            if (assertErr != 0 || !gateway.ownsSelection(source)) {
                log.error("$LOG_PREFIX Re-asserting the car source failed (err=$assertErr) — falling back and resuming probation")
                // Teardown leaves the selection alone and previousSource is dropped without a
                // restore, so the slot stays with whichever source took it.
                teardownCarSource()
                previousSource = null
                if (desired) {
                    probing = true
                    probeConsecutive = 0
                    armProbeWarnTimer()
                }
                return
            }
        }

        // THROTTLE the per-fix detail log (the hot path) to ~every 10s; fix 1 always.
        val tNow = clock.nowMs()
        // fixCount was reset in beginProbation, so the first pushed fix after it always logs.
        if ((fixCount == 1) || (tNow - lastFixInLogMs >= FIX_IN_LOG_INTERVAL_MS)) {
            lastFixInLogMs = tNow
            log.info(
                "$LOG_PREFIX Fix in #$fixCount: lat=$latitude, lon=$longitude, alt=$altitude, speedMps=$speedMps, course=$courseDegrees, accH=$horizontalAccuracyMeters (logged at most every ${FIX_IN_LOG_INTERVAL_MS / 1000}s)"
            )
        }
        // One-time car↔phone clock-offset log: the car's fix time (its clock) against OUR receive
        // time `tNow` (phone ms).
        if (!clockOffsetLogged && timestampMs != null) {
            clockOffsetLogged = true
            // Positive when the car's fix time is earlier than the phone receive time.
            val offsetMs = tNow - timestampMs
            log.info("$LOG_PREFIX Car↔phone clock offset: $offsetMs ms (positive = car clock behind phone)")
        }
        // Always push with a strictly-increasing timestamp: if the car fix has none (null → tNow)
        // or it does not advance past the last pushed fix, prefer the phone receive time when it
        // is ahead and fall back to last+1 otherwise.
        val tsMs = nextMonotonicPushTime(timestampMs, lastPushedTsMs, tNow)
        // Stored before the push so the next fix is compared against exactly what was sent.
        lastPushedTsMs = tsMs
        gateway.pushPosition(
            source,
            tsMs,
            latitude, longitude, altitude, speedMps, courseDegrees, horizontalAccuracyMeters
        )
    }

    /**
     * Cancel car-GPS mode. Clears desired, probing and any deferred switch, tears down any active
     * source, and restores the previous selection when [restoreSelection] is true and a source was
     * active. Returns whether an active source was torn down.
     */
    fun cancel(restoreSelection: Boolean): Boolean {
        // Read before teardown, which nulls activeSource.
        val wasActive = activeSource != null
        desired = false
        probing = false
        switchPending = false    // a pending trip-gated promotion is dropped with the rest
        deferredSinceMs = 0L
        probeConsecutive = 0
        cancelProbeWarn?.invoke()
        cancelProbeWarn = null
        teardownCarSource()
        // Only an active session changed the selection. Probing and deferred states never did, so
        // nothing is restored for them.
        if (wasActive && restoreSelection) restorePreviousSource("cancel")
        // Always cleared so a later session cannot restore a stale capture.
        previousSource = null
        return wasActive
    }

    /**
     * Suppress/unsuppress car-GPS positioning around phone playback. ON: cancel car-GPS mode
     * without restoring the selection; while suppressed, [beginProbation] does nothing.
     * OFF: only clears the flag.
     */
    fun setSuppressed(value: Boolean) {
        if (suppressed == value) return
        suppressed = value
        log.info("$LOG_PREFIX Phone playback suppression ${if (value) "ON" else "OFF"}")
        // Turning suppression off does not restart probation; beginProbation must be called again.
        if (value) cancel(restoreSelection = false)
    }
    /** While true, probation is not started — see [setSuppressed]. */
    fun isSuppressed(): Boolean = suppressed

    // --------------------------- Internals ---------------------------

    private fun activateCarSource(overrideTripGate: Boolean = false) {
        // Trip gate: keep the CURRENT source while navigation owns the SDK.
        if (!overrideTripGate && gateway.isTripActive()) {
            // Only the first deferral logs and stamps deferredSinceMs, so the override's silence
            // clock starts at the original deferral.
            if (!switchPending) {
                log.info("$LOG_PREFIX Car GPS confirmed but a navigation session is active " +
                    "— deferring the source switch until navigation ends (keeping the current source)")
                lastDeferredLogMs = clock.nowMs(); deferredSinceMs = lastDeferredLogMs
            }
            // With probing false, later fixes take the switchPending branch and the probe warning
            // stays silent.
            switchPending = true; probing = false
            cancelProbeWarn?.invoke(); cancelProbeWarn = null
            return
        }
        // Cleared before any failure return, so a failed override drops back to plain probing
        // rather than deferral.
        switchPending = false; deferredSinceMs = 0L
        // probeConsecutive still holds the confirming streak here, including on the override path.
        log.info("$LOG_PREFIX Confirmed live car GPS ($probeConsecutive consecutive fixes) — switching data source to the car")
        cancelProbeWarn?.invoke(); cancelProbeWarn = null
        probing = false

        // Create the external source.
        val source = gateway.createExternalPositionSource()
        // Nothing has been selected yet, so no restore is needed.
        if (source == null) {
            log.error("$LOG_PREFIX Failed to create external car data source — keeping the current source, staying in probation")
            resumeProbation()
            return
        }
        // Captured before our select so a restore returns to the pre-switch source. It may be
        // null.
        previousSource = gateway.captureSelectedSource()
        var err = gateway.selectSource(source)
        if (err == -5) {
            // Already-selected short-circuit — deselect then re-select.
            log.warning("$LOG_PREFIX selectSource returned Exist — deselecting the current source and retrying")
            gateway.selectSource(null)
            err = gateway.selectSource(source)
        }
        if (err != 0) {
            log.error("$LOG_PREFIX selectSource failed (err=$err) — restoring the previous source, staying in probation")
            restorePreviousSource("select failed")
            previousSource = null
            resumeProbation()
            return
        }
        val startErr = gateway.startSource(source)
        if (startErr != 0) {
            log.error("$LOG_PREFIX Failed to start external car data source (err=$startErr) — restoring the previous source, staying in probation")
            // Our source is selected but not started, so it is cleared before restoring.
            gateway.selectSource(null)
            restorePreviousSource("start failed")
            previousSource = null
            resumeProbation()
            return
        }
        // Set only after select and start both succeed; onCarFix treats non-null as feeding.
        activeSource = source
        // This process-wide flag mirrors activeSource; teardown clears it.
        CarGpsSourceState.setActive(true)
        theftDetectionUsable = gateway.ownsSelection(source)
        if (!theftDetectionUsable) {
            log.warning("$LOG_PREFIX ownsSelection is false right after selecting our own source — selection-theft detection disabled for this session")
        }

        // The listener only logs, at most every IMPROVED_LOG_INTERVAL_MS, and never changes
        // selection.
        improvedListenerHandle = gateway.addImprovedPositionListener { latitude, longitude ->
            val tNowImp = clock.nowMs()
            if (tNowImp - lastImprovedLogMs >= IMPROVED_LOG_INTERVAL_MS) {
                lastImprovedLogMs = tNowImp
                log.info("$LOG_PREFIX Improved (map-matched) fix out: lat=$latitude, lon=$longitude (logged at most every ${IMPROVED_LOG_INTERVAL_MS / 1000}s)")
            }
        }
        // Baseline so the first watchdog window is measured from activation, not from the last
        // probe fix.
        lastFixArrivalMs = clock.nowMs()
        armWatchdog()
        log.info("$LOG_PREFIX Car data source active; stall watchdog armed for ${FIX_TIMEOUT_MS / 1000}s")
    }

    /**
     * Trip-gate override: true once the current source has been silent for
     * ≥[DEAD_SOURCE_OVERRIDE_MS], measured from the later of its last position timestamp and the
     * moment the switch was first deferred.
     */
    private fun shouldOverrideTripGate(nowMs: Long): Boolean {
        val lastCarMs = gateway.lastPositionTimestampMs()
        // The later anchor wins, so an old or missing last position cannot trigger the override
        // before the deferral itself is 10s old. Example: deferred at 50000, last position 45000,
        // now 60000 gives 10000 ms of silence, which switches.
        val silenceAnchorMs = maxOf(lastCarMs ?: 0L, deferredSinceMs)
        // This subtracts the gateway's position timestamp from clock.nowMs(), so both must be in
        // the same millisecond base.
        return nowMs - silenceAnchorMs >= DEAD_SOURCE_OVERRIDE_MS
    }

    /** Re-arm the probation state after an activation attempt fails before the car source is live. */
    private fun resumeProbation() {
        // Observation resumes with an empty streak and waits for a fresh confirmation.
        probing = desired
        probeConsecutive = 0
        if (probing) armProbeWarnTimer()
    }

    /**
     * Stop the fix stall watchdog + improved-position listener, stop our active external
     * source, drop `activeSource`, CLEAR the source-active flag, and reset the push-timestamp +
     * clock-offset baseline. Selection is NOT touched by teardown.
     */
    private fun teardownCarSource() {
        // The watchdog is cancelled first so it cannot act on a half-torn-down source.
        cancelWatchdog?.invoke(); cancelWatchdog = null
        improvedListenerHandle?.let {
            gateway.removeImprovedPositionListener(it)
            log.info("$LOG_PREFIX Improved-position listener removed (fixes seen: $fixCount)")
        }
        improvedListenerHandle = null
        activeSource?.let { gateway.stopSource(it) }
        activeSource = null
        CarGpsSourceState.setActive(false)
        // The next source starts with no push baseline, so its first fix keeps its own time and
        // the offset is logged again.
        lastPushedTsMs = null; clockOffsetLogged = false
    }

    /** Restore the previously-selected source; falls back to the phone's live GPS if there is no
     *  previous source or re-selecting it fails. */
    private fun restorePreviousSource(reason: String) {
        // Null when nothing was captured, which falls through to live GPS.
        val code = previousSource?.let { gateway.selectSource(it) }
        // -5 (already exists) counts as restored.
        if (code == -5 || code == 0) {
            log.info("$LOG_PREFIX Restored the pre-switch source ($reason, err=$code)")
            return
        }
        if (previousSource != null) {
            log.warning("$LOG_PREFIX Re-selecting the pre-switch source failed (err=$code) — selecting live GPS")
        }
        val liveErr = gateway.selectLiveSource()
        log.info("$LOG_PREFIX Selected live GPS ($reason, err=$liveErr)")
    }

    /**
     * Arm (or re-arm) the car-source stall watchdog. Each fix calls this to push the deadline
     * forward; if no fix arrives within [FIX_TIMEOUT_MS], fall back to the previous source and
     * resume probation.
     */
    private fun armWatchdog() {
        cancelWatchdog?.invoke()
        // Replaces any pending timer, so at most one watchdog is armed.
        cancelWatchdog = scheduler.schedule(FIX_TIMEOUT_MS) {
            // Stale-fire guard: stand down if teardown/cancel dropped activeSource.
            if (activeSource == null) return@schedule
            // A fix within the timeout means the feed is not stalled.
            val sinceLastFixMs = clock.nowMs() - lastFixArrivalMs
            // Elapsed time is re-checked rather than treating any fire as a stall.
            if (sinceLastFixMs < FIX_TIMEOUT_MS) return@schedule
            log.warning("$LOG_PREFIX Car feed stalled: no fix within ${FIX_TIMEOUT_MS / 1000}s after switching (received $fixCount so far) — falling back to the previous source and resuming probation")
            teardownCarSource()
            restorePreviousSource("stall fallback")
            // Already restored above. Clearing it prevents a second restore on a later cancel.
            previousSource = null            // don't restore the same source twice
            if (desired) {
                probing = true
                probeConsecutive = 0
                armProbeWarnTimer()
            }
            // Notify the plugin of the fallback.
            onSourceFallback()
        }
    }

    /**
     * Probation follow-up: ~10s after arming, if still probing (fewer than 2 consecutive valid
     * fixes), warn that the car may not be producing GPS. Purely cosmetic — probing continues.
     */
    private fun armProbeWarnTimer() {
        cancelProbeWarn?.invoke()
        cancelProbeWarn = scheduler.schedule(PROBE_WARN_AFTER_MS) {
            // probing is false once active, deferred or cancelled, so the warning stays silent
            // then.
            if (!probing) return@schedule
            log.warning("$LOG_PREFIX Still on the previous source after ${PROBE_WARN_AFTER_MS / 1000}s — only $probeConsecutive/$CONFIRM_FIXES consecutive valid car fixes seen; the car may not be producing GPS. Continuing to probe.")
        }
    }

}
