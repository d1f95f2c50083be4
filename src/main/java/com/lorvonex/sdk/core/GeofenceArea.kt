/*
 * Describes one geofence area as a native object with an area, an id and a list of parameters.
 * Each property reads and writes native state through external getters and setters, so values are
 * never held on the Kotlin side.
 */
package com.lorvonex.sdk.core

import androidx.annotation.Keep
import com.lorvonex.sdk.util.GemNativeObj

open class GeofenceArea : GemNativeObj {

    @Keep
    constructor()

    /**
     * After the base no-arg constructor allocates, the three values are pushed through the native
     * setters; meta defaults to an empty list rather than null.
     */
    constructor(area: GeographicArea, id: String, meta: ArrayList<Parameter> = arrayListOf()) {
        nSetArea(area)
        nSetId(id)
        nSetMeta(meta)
    }

    /**
     * Protected so subclasses can wrap an existing native address.
     */
    @Keep
    protected constructor(address: Long) : super(address)

    private external fun area(): GeographicArea?

    var area: GeographicArea?
        get() = area()
        set(value) = nSetArea(value)

    private external fun meta(): ArrayList<Parameter>?

    var meta: ArrayList<Parameter>?
        get() = meta()
        set(value) = nSetMeta(value)

    private external fun id(): String?

    var id: String?
        get() = id()
        set(value) = nSetId(value)

    private external fun nSetArea(value: GeographicArea?)

    private external fun nSetId(value: String?)

    private external fun nSetMeta(value: ArrayList<Parameter>?)

    @Keep
    override external fun nativeAlloc(): Long

    @Keep
    override external fun releaseNative(addr: Long)
}
