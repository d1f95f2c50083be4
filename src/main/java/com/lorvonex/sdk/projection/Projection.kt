/*
 * Wraps a native projection object through GemNativeObj; each subclass supplies getType, while the
 * equality, default, empty and reset checks run in native code.
 */
package com.lorvonex.sdk.projection

import com.lorvonex.sdk.util.GemNativeObj

/** Base class of coordinate projections. */
@Suppress("UNUSED")
abstract class Projection : GemNativeObj {
    constructor() : super()

    protected constructor(address: Long) : super(address)

    external fun equalsTo(other: Projection): Boolean

    abstract fun getType(): EProjectionType

    external fun isDefault(): Boolean

    external fun isEmpty(): Boolean

    external fun reset()
}
