package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

/**
 * A listener which receives onTimer calls.
 */
open class ITimerListener protected constructor(address: Long): GemNativeObj(address) {
    /**
     * Instances are built only from an existing native address passed by a subclass.
     */
    external fun onTimer()
    override external fun releaseNative(address: Long)
}
