/*
 * Extends a geofence area with proximity data: a border position, a distance and an inside flag.
 * Each value is kept on the native side, so every read calls a private external getter and every
 * write calls a native setter. Nothing is cached in Kotlin.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.places.Coordinates

class GeofenceProximityArea : GeofenceArea {
    constructor(): super()
    private constructor(address: Long): super(address)
    /**
     * Copies area, id and meta from the given area into a newly allocated object. It then writes
     * the three proximity values through their setters, which default to Coordinates(), 0 and
     * false.
     */
    constructor(geofenceArea: GeofenceArea, borderPos: Coordinates = Coordinates(), distance: Int = 0,
        inside: Boolean = false) : super() {
        this.area = geofenceArea.area
        this.id = geofenceArea.id
        this.meta = geofenceArea.meta
        this.borderPos = borderPos
        this.distance = distance
        this.inside = inside
    }
    private external fun borderPos(): com.lorvonex.sdk.places.Coordinates
    private external fun distance(): Int
    private external fun inside(): Boolean
    var borderPos: Coordinates
        get() = borderPos()
        set(value) { nSetBorderPos(value) }
    var distance: Int
        get() = distance()
        set(value) { nSetDistance(value) }
    var inside: Boolean
        get() = inside()
        set(value) { nSetInside(value) }
    private external fun nSetBorderPos(borderPos: Coordinates)
    private external fun nSetDistance(distance: Int)
    private external fun nSetInside(inside: Boolean)
    override external fun nativeAlloc(): Long
    override external fun releaseNative(address: Long)
}
