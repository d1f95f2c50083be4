/*
 * Exposes a native geometry's items, its left and right intermediate turn counts, its drive side
 * and its anchor type as read-only properties. Each property access calls into native code again.
 * The two enum values come from native integers converted by EnumHelp.fromInt.
 */
package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

class AbstractGeometry : GemNativeObj {
    constructor() : super()

    private constructor(address: Long, isRef: Boolean) : super(address, isRef)

    override external fun nativeAlloc(): Long
    override external fun releaseNative(address: Long)

    private external fun items(): ArrayList<AbstractGeometryItem>

    /**
     * The list is fetched again on every access, so when iterating it more than once, keep it in a
     * local.
     */
    val items get() = items()

    private external fun rightIntermediateTurns(): Int

    val rightIntermediateTurns get() = rightIntermediateTurns()

    private external fun leftIntermediateTurns(): Int

    val leftIntermediateTurns get() = leftIntermediateTurns()

    private external fun nGetDriveSide(): Int

    /**
     * The native Int becomes an EDriveSide through EnumHelp.fromInt, and any value it does not
     * know is handled there.
     */
    val driveSide get() = EnumHelp.fromInt<EDriveSide>(nGetDriveSide())

    private external fun nGetAnchorType(): Int

    val anchorType get() = EnumHelp.fromInt<EAnchorType>(nGetAnchorType())
}
