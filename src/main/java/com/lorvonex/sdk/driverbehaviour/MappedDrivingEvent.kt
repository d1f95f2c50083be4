package com.lorvonex.sdk.driverbehaviour

import com.lorvonex.sdk.util.GemNativeObj

/**
 * The engine's one driving event (e.g. hard braking) placed on the map; it comes in a GemList.
 */
class MappedDrivingEvent private constructor(address: Long) : GemNativeObj(address) {
    override external fun releaseNative(address: Long)
}
