/*
 * Wraps a native traffic service object that exposes traffic preferences, transfer statistics and
 * the management of persistent roadblocks. The properties keep no backing fields, so each read
 * calls its private native getter again. The area-based add overload and the id-based remove
 * overload are plain Kotlin functions that forward to differently named private externals, while
 * the other overloads are external themselves.
 */
package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.core.GeographicArea
import com.lorvonex.sdk.core.Time
import com.lorvonex.sdk.core.TransferStatistics
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.util.GemNativeObj

class Traffic : GemNativeObj() {
    external override fun nativeAlloc(): Long
    external override fun releaseNative(address: Long)

    external fun getOnlineServiceRestrictions(position: Coordinates): Int
    val preferences: TrafficPreferences?
        get() = preferences()
    val transferStatistics: TransferStatistics?
        get() = transferStatistics()
    external fun setPersistentRoadblockListener(listener: PersistentRoadblockListener?)
    external fun addPersistentRoadblock(
        coords: ArrayList<Coordinates>,
        startUTC: Time,
        expireUTC: Time,
        transportMode: Int,
        id: String? = ""
    ): TrafficEvent?

    fun addPersistentRoadblock(
        area: GeographicArea,
        startUTC: Time,
        expireUTC: Time,
        transportMode: Int,
        id: String = ""
    ): TrafficEvent? {
        // Forwards to a separately named native entry point, so the area variant does not share a
        // name with the coordinate-list external above.
        return addPersistentRoadblockByArea(area, startUTC, expireUTC, transportMode, id)
    }

    external fun getPersistentRoadblockPathPreview(
        from: Coordinates,
        to: Coordinates,
        transportMode: Int
    ): ArrayList<Coordinates>?

    external fun removePersistentRoadblock(coords: Coordinates): Int
    fun removePersistentRoadblock(id: String): Int {
        // Uses the same forwarding pattern as the area overload; the coordinates overload above
        // binds to native directly.
        return removePersistentRoadblockById(id)
    }
    external fun removeAllPersistentRoadblocks()
    /**
     * Each read calls the native getter again, and nothing is stored on the Kotlin side.
     */
    val persistentRoadblocks: ArrayList<RouteTrafficEvent>?
        get() = persistentRoadblocks()
    external fun removeUserRoadblock(ev: TrafficEvent?)
    private external fun preferences(): TrafficPreferences?
    private external fun transferStatistics(): TransferStatistics?
    private external fun addPersistentRoadblockByArea(
        area: GeographicArea,
        startUTC: Time,
        expireUTC: Time,
        transportMode: Int,
        id: String? = ""
    ): TrafficEvent?

    private external fun removePersistentRoadblockById(id: String): Int
    private external fun persistentRoadblocks(): ArrayList<RouteTrafficEvent>?
}
