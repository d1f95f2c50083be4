package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.core.ISound
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj
import com.lorvonex.sdk.util.Util

/**
 * This is a listener that reports information about navigation events.
 */
@Suppress("LeakingThis", "RedundantSuspendModifier")
open class NavigationListener : GemNativeObj() {

    /**
     * Implemented in native code and frees the native object at the given address.
     */
    override external fun releaseNative(address: Long)
    /**
     * Implemented in native code and returns the address of a newly allocated native object.
     */
    override external fun nativeAlloc(): Long

    /**
     * Called when navigation has started.
     */
    open fun onNavigationStarted() {}

    /**
     * Called when the navigation instruction was updated.
     *
     * @param instr The current [NavigationInstruction]
     */
    open fun onNavigationInstructionUpdated(instr: NavigationInstruction) {}

    /**
     * Called when we reached a waypoint.
     *
     * @param landmark The current Waypoint [Landmark]
     */
    open fun onWaypointReached(landmark: Landmark) {}

    /**
     * Call when we arrived at the destination.
     *
     * @param landmark The current Destination [Landmark]
     */
    open fun onDestinationReached(landmark: Landmark) {}

    /**
     * Called when a navigation error occurred.
     * @param error A [ENavigationError] error code
     */
    open fun onNavigationError(error: @ENavigationError Int) {}

    /**
     * Triggered when a new calculation has been performed on the current route and the output is
     * different from the input.
     *
     * @param route An updated [Route]
     */
    open fun onRouteUpdated(route: Route) {}

    /**
     * Triggered when a new calculation has been performed on the current route and the output is
     * different from the input. Also includes an [ERouteUpdateDetails] value explaining the reason of
     * the update.
     *
     * @param route An updated [Route]
     * @param details An [ERouteUpdateDetails] value explaining the reason of the update
     */
    open fun onRouteUpdated(route: Route, details: @ERouteUpdateDetails Int) {
        // Subclasses that override only the single-argument onRouteUpdated are still notified when
        // the two-argument form is invoked. An override of this overload that doesn't call super
        // skips that forwarding.
        onRouteUpdated(route)
    }

    /**
     * Called with a navigation sound.
     *
     * @param sound The correspondent [ISound] object
     */
    open fun onNavigationSound(sound: ISound) {}

    /**
     * Called when a navigation status is changing.
     * @param status The new [ENavigationStatus]
     */
    open fun onNotifyStatusChange(status: ENavigationStatus) {}

    /**
     * This function is called when there is a better route detected during navigation.
     * @param route The better [Route]
     * @param travelTime The travel time of the better route
     * @param delay The delay on the current route
     * @param timeGain The time gained by taking the better route
     */
    open fun onBetterRouteDetected(
        route: Route,
        travelTime: Int,
        delay: Int,
        timeGain: Int
    ) {}

    /**
     * This function is called when the better route detection was rejected.
     * @param error An [ENavigationError]
     */
    open fun onBetterRouteRejected(error: @ENavigationError Int) {}

    /**
     * This function is called when the previously detected better route is no longer valid.
     */
    open fun onBetterRouteInvalidated() {}

    /**
     * This function is called when the current restrictions are updated.
     * @param exitRestrictions A [ERestrictions]
     * @param enterRestrictions A [ERestrictions]
     */
    open fun onRestrictionsUpdated(
        exitRestrictions: @ERestrictions Int,
        enterRestrictions: @ERestrictions Int
    ) {}

    @Deprecated("Internal use only. Will be private/internal asap.")
    protected fun onNavigationErrorInt(errorCode: Int) {
        // The error code is passed through unchanged as an Int. Unlike the status, it is not
        // converted or checked.
        onNavigationError(errorCode)
    }

    @Deprecated("Internal use only. Will be private/internal asap.")
    protected fun onNotifyStatusChangeInt(status: Int) {
        // The !! throws if status has no matching ENavigationStatus value, so the override is
        // never handed null.
        onNotifyStatusChange(EnumHelp.fromInt<ENavigationStatus>(status)!!)
    }

    @Deprecated("Internal use only. Will be private/internal asap.")
    protected fun onBetterRouteRejectedInt(errorCode: Int) {
        onBetterRouteRejected(errorCode)
    }

    /**
     * Whether navigation sounds may be played.
     * Set to true in order to be notified about the current navigation sound
     */
    var canPlayNavigationSound: Boolean = false

    /**
     * Returns the property's current value, so later changes to canPlayNavigationSound are
     * reflected here.
     */
    private fun canPlayNavigationSound(): Boolean {
        return canPlayNavigationSound
    }

    companion object {
        /**
         * Builds a listener from optional lambdas, and any event whose lambda is null is ignored.
         * canPlayNavigationSound is copied into the property at construction and defaults to
         * false.
         */
        fun create(
            onNavigationStarted: (() -> Unit)? = null,
            onNavigationInstructionUpdated: ((NavigationInstruction) -> Unit)? = null,
            onWaypointReached: ((Landmark) -> Unit)? = null,
            onDestinationReached: ((Landmark) -> Unit)? = null,
            onNavigationError: ((@ENavigationError Int) -> Unit)? = null,
            onRouteUpdated: ((Route) -> Unit)? = null,
            onRouteUpdatedDetails: ((Route, @ERouteUpdateDetails Int) -> Unit)? = null,
            onNavigationSound: ((ISound) -> Unit)? = null,
            canPlayNavigationSound: Boolean = false,
            onNotifyStatusChange: ((ENavigationStatus) -> Unit)? = null,
            onBetterRouteDetected: ((Route, Int, Int, Int) -> Unit)? = null,
            onBetterRouteRejected: ((@ENavigationError Int) -> Unit)? = null,
            onBetterRouteInvalidated: (() -> Unit)? = null,
            onRestrictionsUpdated: ((@ERestrictions Int, @ERestrictions Int) -> Unit)? = null,
            postOnMain: Boolean = true
        ): NavigationListener {

            // When postOnMain is false, each callback runs on whatever thread calls the listener
            // method. When it is true, each callback is handed to Util.postOnMain along with the
            // arguments captured at call time.
            return if (!postOnMain) {
                object : NavigationListener() {
                    init {
                        // The explicit this is required because the create parameter of the same
                        // name shadows the property inside this object.
                        this.canPlayNavigationSound = canPlayNavigationSound
                    }

                    override fun onNavigationStarted() {
                        onNavigationStarted?.invoke()
                    }

                    override fun onNavigationInstructionUpdated(instr: NavigationInstruction) {
                        onNavigationInstructionUpdated?.invoke(instr)
                    }

                    override fun onWaypointReached(landmark: Landmark) {
                        onWaypointReached?.invoke(landmark)
                    }

                    override fun onDestinationReached(landmark: Landmark) {
                        onDestinationReached?.invoke(landmark)
                    }

                    override fun onNavigationError(error: @ENavigationError Int) {
                        onNavigationError?.invoke(error)
                    }

                    override fun onRouteUpdated(route: Route) {
                        onRouteUpdated?.invoke(route)
                    }

                    override fun onRouteUpdated(
                        route: Route,
                        details: @ERouteUpdateDetails Int
                    ) {
                        // Both callbacks fire for a detailed update, the plain one first. The
                        // listeners from create don't call super, so forwarding through the base
                        // class can't cause a second plain call.
                        onRouteUpdated?.invoke(route)
                        onRouteUpdatedDetails?.invoke(route, details)
                    }

                    override fun onNavigationSound(sound: ISound) {
                        onNavigationSound?.invoke(sound)
                    }

                    override fun onNotifyStatusChange(status: ENavigationStatus) {
                        onNotifyStatusChange?.invoke(status)
                    }

                    override fun onBetterRouteDetected(
                        route: Route,
                        travelTime: Int,
                        delay: Int,
                        timeGain: Int
                    ) {
                        // The arguments are forwarded in declaration order: route, travelTime,
                        // delay, timeGain.
                        onBetterRouteDetected?.invoke(
                            route, travelTime, delay, timeGain
                        )
                    }

                    override fun onBetterRouteRejected(error: @ENavigationError Int) {
                        onBetterRouteRejected?.invoke(error)
                    }

                    override fun onBetterRouteInvalidated() {
                        onBetterRouteInvalidated?.invoke()
                    }

                    override fun onRestrictionsUpdated(
                        exitRestrictions: @ERestrictions Int,
                        enterRestrictions: @ERestrictions Int
                    ) {
                        // The exit restrictions are passed first and the enter restrictions
                        // second, matching the overridden signature.
                        onRestrictionsUpdated?.invoke(exitRestrictions, enterRestrictions)
                    }
                }
            } else {
                object : NavigationListener() {
                    init {
                        // The explicit this is required because the create parameter of the same
                        // name shadows the property inside this object.
                        this.canPlayNavigationSound = canPlayNavigationSound
                    }

                    override fun onNavigationStarted() {
                        // A null callback means nothing is posted at all, so unused events cost no
                        // main-thread work.
                        onNavigationStarted?.let { Util.postOnMain { it.invoke() } }
                    }

                    override fun onNavigationInstructionUpdated(instr: NavigationInstruction) {
                        onNavigationInstructionUpdated?.let { Util.postOnMain { it.invoke(instr) } }
                    }

                    override fun onWaypointReached(landmark: Landmark) {
                        onWaypointReached?.let { Util.postOnMain { it.invoke(landmark) } }
                    }

                    override fun onDestinationReached(landmark: Landmark) {
                        onDestinationReached?.let { Util.postOnMain { it.invoke(landmark) } }
                    }

                    override fun onNavigationError(error: @ENavigationError Int) {
                        onNavigationError?.let { Util.postOnMain { it.invoke(error) } }
                    }

                    override fun onRouteUpdated(route: Route) {
                        onRouteUpdated?.let { Util.postOnMain { it.invoke(route) } }
                    }

                    override fun onRouteUpdated(
                        route: Route,
                        details: @ERouteUpdateDetails Int
                    ) {
                        // The plain and detailed callbacks are posted as two separate tasks, not
                        // one combined task.
                        onRouteUpdated?.let { Util.postOnMain { it.invoke(route) } }
                        onRouteUpdatedDetails?.let {
                            Util.postOnMain {
                                it.invoke(
                                    route, details
                                )
                            }
                        }
                    }

                    override fun onNavigationSound(sound: ISound) {
                        onNavigationSound?.let { Util.postOnMain { it.invoke(sound) } }
                    }

                    override fun onNotifyStatusChange(status: ENavigationStatus) {
                        onNotifyStatusChange?.let { Util.postOnMain { it.invoke(status) } }
                    }

                    override fun onBetterRouteDetected(
                        route: Route,
                        travelTime: Int,
                        delay: Int,
                        timeGain: Int
                    ) {
                        onBetterRouteDetected?.let {
                            Util.postOnMain {
                                it.invoke(
                                    route, travelTime, delay, timeGain
                                )
                            }
                        }
                    }

                    override fun onBetterRouteRejected(error: @ENavigationError Int) {
                        onBetterRouteRejected?.let { Util.postOnMain { it.invoke(error) } }
                    }

                    override fun onBetterRouteInvalidated() {
                        onBetterRouteInvalidated?.let { Util.postOnMain { it.invoke() } }
                    }

                    override fun onRestrictionsUpdated(
                        exitRestrictions: @ERestrictions Int,
                        enterRestrictions: @ERestrictions Int
                    ) {
                        onRestrictionsUpdated?.let {
                            Util.postOnMain { it.invoke(exitRestrictions, enterRestrictions) }
                        }
                    }
                }
            }
        }
    }
}
