package com.lorvonex.sdk.d3scene

import android.util.Log
import com.lorvonex.sdk.core.DataBuffer
import com.lorvonex.sdk.core.RectangleGeographicArea
import com.lorvonex.sdk.util.GemNativeObj

/**
 * The other constructors are protected, so outside code creates a collection through the typed
 * constructor or through load.
 */
open class MarkerCollection : GemNativeObj {
    protected constructor() : super()
    protected constructor(address: Long) : super(address)
    protected constructor(address: Long, isRef: Boolean) : super(address, isRef)

    external fun getMarkerAt(index: Int): Marker?
    external fun add(marker: Marker = Marker(), index: Int = -1)
    external fun del(index: Int)
    external fun indexOf(value: Marker): Int
    external fun clear()
    /**
     * Passing ignore as null, the default, leaves out no marker from the hit test.
     */
    external fun hitTest(area: RectangleGeographicArea, ignore: Marker? = null): ArrayList<MarkerMatch>
    external fun getPointsGroupComponents(groupId: Long): ArrayList<Marker>
    external fun getPointsGroupHead(markerId: Long): Marker
    external fun getMarkerById(id: Long): Marker?

    private external fun nGetType(): Int
    private external fun size(): Int
    private external fun name(): String
    /**
     * Unlike Marker, a null name is passed to native unchanged.
     */
    private external fun nSetName(value: String?)
    private external fun area(): RectangleGeographicArea
    private external fun markers(): ArrayList<Marker>
    external override fun releaseNative(address: Long)

    /** Saves the collection to the data buffer. */
    external fun save(buffer: DataBuffer): Int

    /** Marker type. */
    val type: EMarkerType
        get() {
            val value = nGetType()
            // The enum entry whose string form equals the native value.
            val markerType = try {
                // An unmatched native type is logged and then throws a NullPointerException at the
                // assertion below, so type never yields null.
                EMarkerType.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EMarkerType::class}, value: $value  !!")
                null
            }
            return markerType!!
        }

    /** Marker collection name. */
    var name: String?
        get() = name()
        set(value) = nSetName(value)

    /** Number of markers found in the collection. */
    val size: Int
        get() = size()

    /** Rectangular geographic area. */
    val area: RectangleGeographicArea
        get() = area()

    /** List of markers. */
    val markers: ArrayList<Marker>
        get() = markers()

    /**
     * load returns a pair: the collection, which may be null, and an Int result from native.
     */
    companion object {
        /** Allocates a native marker collection of the given type and name. */
        internal external fun nativeAlloc(type: Int, name: String): Long

        /** Loads a marker collection. Can create a new MarkerCollection from a DataBuffer */
        external fun load(buffer: DataBuffer): Pair<MarkerCollection?, Int>
    }

    /**
     * The only public constructor. The base class receives a lambda that allocates through
     * nativeAlloc with the enum's numeric value and the given name.
     */
    constructor(type: EMarkerType, name: String): super({ nativeAlloc(type.value, name) }) {

    }
}
