/*
 * Wraps a native geofence service: areas are added, fetched, removed and queried by proximity
 * through external calls, which mostly return an Int result and report through the given
 * ProgressListener. Monitoring is started per area ids or per user with a GeofenceListener and
 * ended with stopMonitoring.
 */
package com.lorvonex.sdk.core

import androidx.annotation.Keep
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.util.GemList
import com.lorvonex.sdk.util.GemNativeObj

class Geofence : GemNativeObj {

    @Keep
    constructor()

    @Keep
    private constructor(address: Long) : super(address)

    external fun addArea(
        area: GeographicArea?,
        id: String?,
        meta: ArrayList<Parameter>?,
        listener: ProgressListener?
    ): Int

    external fun addAreas(areas: ArrayList<GeofenceArea>?, listener: ProgressListener?): Int

    external fun cancel(listener: ProgressListener?)

    external fun getAreas(
        areas: GemList<GeofenceArea>?,
        ids: ArrayList<String>?,
        listener: ProgressListener?,
        meta: ArrayList<Parameter>?
    ): Int

    /**
     * The first element of the pair is the Int result and the second the matched areas, which may
     * be null; details defaults to 0 when omitted.
     */
    external fun getProximityAreas(
        coords: Coordinates?,
        radius: Int,
        listener: ProgressListener?,
        details: Int = 0
    ): Pair<Int, ArrayList<GeofenceProximityArea>?>

    @Keep
    override external fun nativeAlloc(): Long

    @Keep
    override external fun releaseNative(addr: Long)

    external fun removeAreas(ids: ArrayList<String>?, listener: ProgressListener?, meta: ArrayList<Parameter>?): Int

    /**
     * Without ids the default is an empty list passed through to native code.
     */
    external fun startMonitoringAreas(listener: GeofenceListener?, ids: ArrayList<String> = arrayListOf()): Int

    external fun startMonitoringUser(listener: GeofenceListener?, userId: Long): Int

    external fun stopMonitoring(listener: GeofenceListener?): Int
}
