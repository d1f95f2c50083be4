package com.lorvonex.sdk.routesandnavigation

import androidx.annotation.IntRange
import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

/** Used to obtain information about a turn along a [Route]. Acts as a container for several useful fields enumerated below:
 *  - The event for the current turn.
 *  - The index of an exit in a roundabout.
 *  - The abstract geometry of the turn.
 *  - The abstract geometry image of the turn.
 *  - The restrictions of the turn.
 */
class TurnDetails private constructor(address: Long, isRef: Boolean) : GemNativeObj(address, isRef) {

    val roundaboutExitNumber: Int
        @IntRange(from = 0) get() = roundaboutExitNumber()

    /**
     * The native integer code is mapped to ETurnEvent, so the enum's values must match the native
     * numbering.
     */
    val event: ETurnEvent
        get() = EnumHelp.fromInt(nGetEvent())

    val abstractGeometry: AbstractGeometry
        get() = abstractGeometry()

    val abstractGeometryImage: AbstractGeometryImage
        get() = abstractGeometryImage()

    /**
     * Returned as the raw native integer, without mapping to any enum.
     */
    val restrictions: Int
        get() = nGetRestrictions()

    /**
     * Only release is overridden, and the sole constructor is private, so instances wrap native
     * objects that already exist.
     */
    override external fun releaseNative(address: Long)

    private external fun roundaboutExitNumber(): Int
    private external fun nGetEvent(): Int
    private external fun abstractGeometry(): AbstractGeometry
    private external fun abstractGeometryImage(): AbstractGeometryImage
    private external fun nGetRestrictions(): Int
}
