package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Base listener whose open callbacks all default to no-ops, so a subclass overrides only the
 * events it needs. The Int bridges at the bottom convert raw values with EnumHelp.fromInt before
 * calling the public overloads.
 */
open class OffboardListener : GemNativeObj() {


    /**
     * Method called when a worldwide roadmap support is enabled.
     */
    open fun onWorldwideRoadMapSupportEnabled() {
    }

    /**
     * Method called when an worldwide roadmap support is disabled.
     *
     * @param reason   Reason why worldwide roadmap support was disabled.
     */
    open fun onWorldwideRoadMapSupportDisabled(reason: EOffboardListenerReason) {
    }

    /**
     * Method called when an worldwide roadmap support status has changed.
     *
     * @param state   The new worldwide roadmap support status.
     * @param checkOnDemand   Whether the status was checked on demand.
     */
    open fun onWorldwideRoadMapSupportStatus (state: EOffboardListenerStatus,
                                              checkOnDemand: Boolean) {
    }

    /**
     * Method called when the worldwide roadmap version is updated.
     */
    open fun onWorldwideRoadMapVersionUpdated() {
    }

    /**
     * Method called when the worldwide roadmap has unsupported capabilities.
     */
    open fun onWorldwideRoadMapUnsupportedCapabilities() {
    }

    /**
     * Method called when resources ready to deploy.
     */
    open fun onResourcesReadyToDeploy() {
    }

    /**
     * Get information at the start of each resource update, to figure out
     * if the updates should be performed
     *
     * @return  If the updates should be performed
     */
    open  fun isResourcesUpdateAllowed(): Boolean {
        // Default true lets every resource update go ahead; a subclass returns false to stop one
        // at its start.
        return true
    }


    /**
     * Method called when the connection status is updated.
     *
     * @param connected  The new connection status.
     */
    open fun onConnectionStatusUpdated(connected: Boolean) {

    }

    /**
     * Method called when the handshaking is done with every service
     *
     * @param svc  The service that requested handshaking.
     * @param connected  The new connection status of the service.
     */
    open fun onConnectionStatusUpdated(svc: EServiceGroupType, connected: Boolean) {
    }

    /**
     * An api token is rejected from SDK, request to update it from the associated token
     *
     */
    open fun onApiTokenRejected() {
    }

    /**
     * An api token is updated
     *
     */
    open fun onApiTokenUpdated() {
    }

    /**
     * Called when all the offboard caches are updated (entire map, services etc.)
     *
     */
    open fun onAvailableContentUpdate(type: Int,
                                      state: EOffboardListenerStatus) {
    }

    open fun onOnlineCacheSizeChange(size: Int) {
    }


    external override fun nativeAlloc(): Long
    external override fun releaseNative(address: Long)
    /**
     * Takes the status as an Int and converts it to EOffboardListenerStatus, so overrides only
     * ever see the enum.
     */
    private fun onWorldwideRoadMapSupportStatusInt(
        state: Int,
        checkOnDemand: Boolean
    ) =
        onWorldwideRoadMapSupportStatus(EnumHelp.fromInt(state), checkOnDemand)

    /**
     * Shares its name with the public overload and differs only in an Int versus an enum second
     * parameter. Changing either parameter type could make the two clash or redirect the call.
     */
    private fun onAvailableContentUpdate(type: Int, state: Int) =
        onAvailableContentUpdate(type, EnumHelp.fromInt<EOffboardListenerStatus>(state))

    /**
     * Unlike the other bridges this one is protected, so subclasses can see it; the deprecation
     * marks it as not for outside use.
     */
    @Deprecated("Internal use only. Will be private/internal asap.")
    protected fun onWorldwideRoadMapSupportDisabledInt(reason: Int) =
        onWorldwideRoadMapSupportDisabled(EnumHelp.fromInt(reason))

    /**
     * Dispatches to the two-argument overload with the service group, not to the single-Boolean
     * one.
     */
    private fun onConnectionStatusUpdatedInt(
        svc: Int,
        connected: Boolean
    ) =
        onConnectionStatusUpdated(EnumHelp.fromInt(svc), connected)
}
