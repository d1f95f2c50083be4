/*
 * Provides a callback surface for alarm events, with a do-nothing default for every event, so a
 * subclass overrides only the events it handles. The companion factory builds one from optional
 * lambdas: each override passes its arguments unchanged to the matching lambda, and a lambda left
 * null turns that event into a no-op. The postOnMain flag is read once, at creation, and picks
 * between two anonymous subclasses: one calls the lambdas directly on the caller's thread, and one
 * hands each call to Util.postOnMain. The class extends GemNativeObj and declares nativeAlloc and
 * releaseNative as external functions implemented in native code.
 */
package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.util.GemNativeObj
import com.lorvonex.sdk.util.Util

/**
 * Listener for various alarms.
 */
open class AlarmListener : GemNativeObj() {
    /**
     * Every event method has an empty open body, so an event that a subclass does not override is
     * silently dropped rather than raising an error.
     */
    open fun onBoundaryCrossed() {}
    open fun onMonitoringStateChanged(isMonitoringActive: Boolean) {}
    open fun onTunnelEntered() {}
    open fun onTunnelLeft() {}
    open fun onLandmarkAlarmsUpdated() {}
    open fun onOverlayItemAlarmsUpdated() {}
    open fun onLandmarkAlarmsPassedOver() {}
    open fun onOverlayItemAlarmsPassedOver() {}
    /**
     * onHighSpeed and onNormalSpeed share the same parameter shape, a limit plus a city-area flag,
     * and the factory forwards both values in that order.
     */
    open fun onHighSpeed(limit: Double, insideCityArea: Boolean) {}
    open fun onNormalSpeed(limit: Double, insideCityArea: Boolean) {}
    /**
     * Unlike the two methods above, onSpeedLimit carries the current speed as its first argument,
     * before the limit. Both lambda variants keep the order (speed, limit, insideCityArea).
     */
    open fun onSpeedLimit(speed: Double, limit: Double, insideCityArea: Boolean) {}
    open fun onEnterDayMode() {}
    open fun onEnterNightMode() {}
    /**
     * The country code string is forwarded as received. Neither factory variant checks or changes
     * it, so an empty code reaches the lambda unchanged.
     */
    open fun onCountryLeft(code: String) {}
    open fun onCountryEntered(code: String) {}
    open fun onApproachingSpeedSectionAlarms() {}
    open fun onEnterSpeedSectionAlarms() {}
    open fun onTravelSpeedSectionAlarms() {}
    open fun onExitSpeedSectionAlarms() {}

    /**
     * The factory is an alternative to subclassing. Callers pass only the lambdas they need by
     * name. Every other parameter defaults to null, and that event is then ignored.
     */
    companion object {
        /**
         * Creates a [AlarmListener] object and returns it.
         */
        fun create(
            onBoundaryCrossed: (() -> Unit)? = null,
            onMonitoringStateChanged: ((Boolean) -> Unit)? = null,
            onTunnelEntered: (() -> Unit)? = null,
            onTunnelLeft: (() -> Unit)? = null,
            onLandmarkAlarmsUpdated: (() -> Unit)? = null,
            onOverlayItemAlarmsUpdated: (() -> Unit)? = null,
            onLandmarkAlarmsPassedOver: (() -> Unit)? = null,
            onOverlayItemAlarmsPassedOver: (() -> Unit)? = null,
            onHighSpeed: ((Double, Boolean) -> Unit)? = null,
            onNormalSpeed: ((Double, Boolean) -> Unit)? = null,
            onSpeedLimit: ((Double, Double, Boolean) -> Unit)? = null,
            onEnterDayMode: (() -> Unit)? = null,
            onEnterNightMode: (() -> Unit)? = null,
            onCountryLeft: ((String) -> Unit)? = null,
            onCountryEntered: ((String) -> Unit)? = null,
            onApproachingSpeedSectionAlarms: (() -> Unit)? = null,
            onEnterSpeedSectionAlarms: (() -> Unit)? = null,
            onTravelSpeedSectionAlarms: (() -> Unit)? = null,
            onExitSpeedSectionAlarms: (() -> Unit)? = null,
            postOnMain: Boolean = true
        ): AlarmListener {
            // This branch is taken only when postOnMain is false. The default of true sends the
            // result through the posting variant below.
            return if (!postOnMain) {
                // In this variant each override calls its lambda synchronously, on whatever thread
                // invoked the override, so the lambda has finished before the override returns.
                object : AlarmListener() {
                    override fun onBoundaryCrossed() {
                        // The safe call makes a null lambda a no-op. For example,
                        // create(onTunnelLeft = f, postOnMain = false) runs f on onTunnelLeft(),
                        // while onBoundaryCrossed() does nothing.
                        onBoundaryCrossed?.invoke()
                    }

                    /**
                     * Argument-taking events pass their parameters straight through, so
                     * onMonitoringStateChanged(true) calls the lambda with true.
                     */
                    override fun onMonitoringStateChanged(isMonitoringActive: Boolean) {
                        onMonitoringStateChanged?.invoke(isMonitoringActive)
                    }

                    override fun onTunnelEntered() {
                        onTunnelEntered?.invoke()
                    }

                    override fun onTunnelLeft() {
                        onTunnelLeft?.invoke()
                    }

                    override fun onLandmarkAlarmsUpdated() {
                        onLandmarkAlarmsUpdated?.invoke()
                    }

                    override fun onOverlayItemAlarmsUpdated() {
                        onOverlayItemAlarmsUpdated?.invoke()
                    }

                    override fun onLandmarkAlarmsPassedOver() {
                        onLandmarkAlarmsPassedOver?.invoke()
                    }

                    override fun onOverlayItemAlarmsPassedOver() {
                        onOverlayItemAlarmsPassedOver?.invoke()
                    }

                    override fun onHighSpeed(limit: Double, insideCityArea: Boolean) {
                        onHighSpeed?.invoke(limit, insideCityArea)
                    }

                    override fun onNormalSpeed(limit: Double, insideCityArea: Boolean) {
                        onNormalSpeed?.invoke(limit, insideCityArea)
                    }

                    override fun onSpeedLimit(speed: Double, limit: Double, insideCityArea: Boolean) {
                        onSpeedLimit?.invoke(speed, limit, insideCityArea)
                    }

                    override fun onEnterDayMode() {
                        onEnterDayMode?.invoke()
                    }

                    override fun onEnterNightMode() {
                        onEnterNightMode?.invoke()
                    }

                    override fun onCountryLeft(code: String) {
                        onCountryLeft?.invoke(code)
                    }

                    override fun onCountryEntered(code: String) {
                        onCountryEntered?.invoke(code)
                    }

                    override fun onApproachingSpeedSectionAlarms() {
                        onApproachingSpeedSectionAlarms?.invoke()
                    }

                    override fun onEnterSpeedSectionAlarms() {
                        onEnterSpeedSectionAlarms?.invoke()
                    }

                    override fun onTravelSpeedSectionAlarms() {
                        onTravelSpeedSectionAlarms?.invoke()
                    }

                    override fun onExitSpeedSectionAlarms() {
                        onExitSpeedSectionAlarms?.invoke()
                    }
                }
            } else {
                // In this variant no lambda is called inside the override itself. Each call is
                // passed to Util.postOnMain, so its timing and thread are whatever that helper
                // provides, not the caller's.
                object : AlarmListener() {
                    override fun onBoundaryCrossed() {
                        // The null check runs before posting, so an event without a lambda posts
                        // nothing at all. A no-argument lambda already has the () -> Unit shape,
                        // so it is passed to Util.postOnMain as-is.
                        onBoundaryCrossed?.let {
                            Util.postOnMain(it)
                        }
                    }

                    override fun onMonitoringStateChanged(isMonitoringActive: Boolean) {
                        onMonitoringStateChanged?.let {
                            // A lambda that takes arguments cannot be posted directly. It is
                            // wrapped in a closure that captures isMonitoringActive as it was when
                            // the event fired and applies it when the posted block runs.
                            Util.postOnMain {
                                it(isMonitoringActive)
                            }
                        }
                    }

                    override fun onTunnelEntered() {
                        onTunnelEntered?.let {
                            Util.postOnMain(it)
                        }
                    }

                    override fun onTunnelLeft() {
                        onTunnelLeft?.let {
                            Util.postOnMain(it)
                        }
                    }

                    override fun onLandmarkAlarmsUpdated() {
                        onLandmarkAlarmsUpdated?.let {
                            Util.postOnMain(it)
                        }
                    }

                    override fun onOverlayItemAlarmsUpdated() {
                        onOverlayItemAlarmsUpdated?.let {
                            Util.postOnMain(it)
                        }
                    }

                    override fun onLandmarkAlarmsPassedOver() {
                        onLandmarkAlarmsPassedOver?.let {
                            Util.postOnMain(it)
                        }
                    }

                    override fun onOverlayItemAlarmsPassedOver() {
                        onOverlayItemAlarmsPassedOver?.let {
                            Util.postOnMain(it)
                        }
                    }

                    override fun onHighSpeed(limit: Double, insideCityArea: Boolean) {
                        onHighSpeed?.let {
                            Util.postOnMain {
                                it(limit, insideCityArea)
                            }
                        }
                    }

                    override fun onNormalSpeed(limit: Double, insideCityArea: Boolean) {
                        onNormalSpeed?.let {
                            Util.postOnMain {
                                it(limit, insideCityArea)
                            }
                        }
                    }

                    override fun onSpeedLimit(speed: Double, limit: Double, insideCityArea: Boolean) {
                        onSpeedLimit?.let {
                            // All three values are captured when onSpeedLimit is called. A later
                            // event with new values posts its own separate closure and does not
                            // alter this one.
                            Util.postOnMain {
                                it(speed, limit, insideCityArea)
                            }
                        }
                    }

                    override fun onEnterDayMode() {
                        onEnterDayMode?.let {
                            Util.postOnMain(it)
                        }
                    }

                    override fun onEnterNightMode() {
                        onEnterNightMode?.let {
                            Util.postOnMain(it)
                        }
                    }

                    override fun onCountryLeft(code: String) {
                        // For example, with the default postOnMain, onCountryLeft(code) posts one
                        // closure. That closure later calls the lambda with that same code string.
                        onCountryLeft?.let {
                            Util.postOnMain {
                                it(code)
                            }
                        }
                    }

                    override fun onCountryEntered(code: String) {
                        onCountryEntered?.let {
                            Util.postOnMain {
                                it(code)
                            }
                        }
                    }

                    override fun onApproachingSpeedSectionAlarms() {
                        onApproachingSpeedSectionAlarms?.let {
                            Util.postOnMain(it)
                        }
                    }

                    override fun onEnterSpeedSectionAlarms() {
                        onEnterSpeedSectionAlarms?.let {
                            Util.postOnMain(it)
                        }
                    }

                    override fun onTravelSpeedSectionAlarms() {
                        onTravelSpeedSectionAlarms?.let {
                            Util.postOnMain(it)
                        }
                    }

                    override fun onExitSpeedSectionAlarms() {
                        onExitSpeedSectionAlarms?.let {
                            Util.postOnMain(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * This overrides GemNativeObj's allocation hook with a native implementation that returns a
     * Long address.
     */
    override external fun nativeAlloc(): Long

    /**
     * This overrides GemNativeObj's release hook. It receives the address to free, and the
     * implementation lives in native code.
     */
    override external fun releaseNative(address: Long)
}
