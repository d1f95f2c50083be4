package com.lorvonex.sdk.routesandnavigation

import android.util.Log

import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.core.Parameter
import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.core.RectangleGeographicArea
import com.lorvonex.sdk.core.Time
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.util.GemList
import com.lorvonex.sdk.util.GemNativeObj

/** Maps a native integer to the enum entry whose string form equals it; logs and throws if none matches. */
private inline fun <reified T : Enum<T>> enumFromInt(value: Int): T {
    // The numeric codes for impactZone, eventClass and eventSeverity are matched against each enum
    // entry's toString().
    val result: T? = try {
        enumValues<T>().first { it.toString().toInt() == value }
    } catch (e: Exception) {
        Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${T::class}, value: $value  !!")
        null
    }
    // Throws after logging if the native code has no matching enum entry. Reading those three
    // properties can therefore throw.
    return result!!
}

/**
 * The TrafficEvent class represents an event, with a certain impact zone, that disturbs the normal
 * traffic flow. It can be attached on a [Route]. Besides the static event data, a list of parameters
 * provide services specific information like calculated delay etc.
 */
open class TrafficEvent : GemNativeObj {
    constructor() : super()

    /**
     * Protected so that subclasses can wrap an existing native address.
     */
    protected constructor(address: Long) : super(address)

    /**@return Returns true if the traffic event is a road blocker; otherwise false.*/
    val isRoadblock: Boolean
        get() = roadblock()

    /**@return Returns true if an anti area is associated with the traffic event, otherwise false.*/
    val isAntiArea: Boolean
        get() = antiArea()

    /**@return Returns true if the traffic event did already start, otherwise false.*/
    val isActive: Boolean
        get() = active()

    /**@return Returns true if the traffic event has expired, otherwise false.*/
    val isExpired: Boolean
        get() = expired()

    /**@return Returns the zone separator cost (m/s) or delay in seconds.*/
    val delay: Int
        get() = delay()

    /**@return Returns the traffic event length in m.*/
    val length: Int
        get() = length()

    /**@return Returns an [ETrafficEventImpactZone] enum value expressing the impact zone.*/
    val impactZone: ETrafficEventImpactZone
        get() = enumFromInt(impactZone())

    /**@return The reference point of the event.*/
    val referencePoint: Coordinates?
        get() = referencePoint()

    /**@return The bounding box covering the traffic event.*/
    val boundingBox: RectangleGeographicArea?
        get() = boundingBox()

    /**@return The description of the traffic event.*/
    val description: String?
        get() = description()

    /**
     * @return An [ETrafficEventClass] enum expressing the traffic event class the current object belongs to.
     * */
    val eventClass: ETrafficEventClass
        get() = enumFromInt(nEventClass())

    /**@return The severity of the traffic event.*/
    val eventSeverity: ETrafficEventSeverity
        get() = enumFromInt(nEventSeverity())


    /**@return The image of the traffic event.*/
    val image: Image?
        get() = image()

    /**@return The preview URL of the traffic event or null if not available.*/
    val previewUrl: String?
        get() = previewUrl()

    /**@return True if the traffic event is a user roadblock, otherwise false.*/
    val isUserRoadblock: Boolean
        get() = userRoadblock()

    /**@return The transport mode for which the traffic event is active.*/
    val affectedTransportMode: Int
        get() = affectedTransportMode()

    /**@return The start time of the traffic event or null if not available.*/
    val startTime: Time?
        get() = startTime()

    /**@return The end time of the traffic event or null if not available.*/
    val endTime: Time?
        get() = endTime()

    /**@return Returns true if a Traffic Event has a sibling located on the opposite side of the road.*/
    val hasOppositeSibling: Boolean
        get() = hasOppositeSibling()

    /**
     * Gets the preview data of the traffic event.
     * @param params: The parameters that can be used during preview.
     * @param listener: Progress listener for tracking the progress of the download.
     * @return Returns the request status.
     */
    external fun getPreviewData(
        params: GemList<Parameter>,
        listener: ProgressListener?
    ): Int

    /**
     * Cancels the get preview request.
     * @param listener: Progress listener that will be cancelled.
     */
    external fun cancelGetPreviewData(listener: ProgressListener?)

    /**
     * Allocates the native object used by the no-argument constructor path.
     */
    external override fun nativeAlloc(): Long

    /**Release the unmanaged resources used by the object.*/
    external override fun releaseNative(address: Long)

    /**
     * Every public property re-queries native on each read. Values are not cached between calls.
     */
    private external fun roadblock(): Boolean
    private external fun antiArea(): Boolean
    private external fun active(): Boolean
    private external fun expired(): Boolean
    /**
     * Depending on the event, this is a zone separator cost in m/s or a delay in seconds, so its
     * unit is not fixed.
     */
    private external fun delay(): Int
    private external fun length(): Int
    /**
     * Raw code. Only the impactZone property converts it to ETrafficEventImpactZone.
     */
    private external fun impactZone(): Int
    private external fun referencePoint(): Coordinates?
    private external fun boundingBox(): RectangleGeographicArea?
    private external fun userRoadblock(): Boolean
    private external fun description(): String?
    private external fun previewUrl(): String?
    private external fun affectedTransportMode(): Int
    /**
     * Both times may be null when not available, so callers must not assume an event has a time
     * window.
     */
    private external fun startTime(): Time?
    private external fun endTime(): Time?
    private external fun hasOppositeSibling(): Boolean
    /**
     * Raw class and severity codes. An unknown value makes eventClass or eventSeverity throw.
     */
    private external fun nEventClass(): Int
    private external fun nEventSeverity(): Int
    private external fun image(): Image?
}
