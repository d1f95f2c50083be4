package com.lorvonex.sdk.driverbehaviour

import com.lorvonex.sdk.util.GemNativeObj

/**
 * The engine's the analysis of one recorded drive (its driving events and scores); it comes in a GemList.
 */
class DriverBehaviourAnalysis private constructor(address: Long) : GemNativeObj(address) {
    override external fun releaseNative(address: Long)
}
