package com.lorvonex.sdk.core

import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.routesandnavigation.RouteBookmarks
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.GemNativeObj
import java.io.InputStream

/**
 * Native-backed track made of coordinates plus waypoint indexes into that coordinate list.
 */
class Path : GemNativeObj {
    /**
     * Path class Constructor
     *
     */
    constructor() : super()

    // Used by native code
    private constructor(address: Long) : super(address)

    // Used by native code
    private constructor(address: Long, isRef: Boolean) : super(address, isRef)

    /**
     * Gets Path's list of coordinates
     *
     * @return Path's list of coordinates
     */
    val coordinates: ArrayList<Coordinates>
        get() = coordinates()


    /**
     * Get waypoints
     *
     * @return  Path's waypoints indexes
     */
    val waypoints: ArrayList<Int>
        get() = waypoints()


    /**
     * Gets path's geographic area
     *
     * @return Path's geographic area
     */
    val area: RectangleGeographicArea
        get() = area()

    /**
     * Set Path's name
     *
     * @param value Path's name
     */
    var name: String?
        get() = name()
        set(value) = nSetName(value ?: "")

    /**
     * Converts Path to Landmark
     *
     * @return Landmark
     */
    fun toLandmark(): Landmark? {
        // Returns the new Landmark itself. Inside apply, this is the Landmark and this@Path is the
        // path whose track data is written into it.
        return Landmark().apply {
            RouteBookmarks.setWaypointTrackData(this, this@Path)
        }
    }

    /**
     * Serialize path to buffer
     */
    fun exportAs(format: EPathFileFormat): DataBuffer? =
        GemCall.execute { exportAs(format.value) }

    /**
     * Clone path reversed
     *
     * @return Path
     */
    external fun cloneReverse(): Path


    /**
     * Constructs a path starting or ending with the given coordinates
     *
     * @return Path
     */
    external fun cloneStartEnd(start: Coordinates, end: Coordinates): Path

    /**
     * Obtains the coordinates position on the path at the given percentage
     *
     * @param coords path coordinates list
     * @param percent Percentage along the path
     *
     * @return Coordinates
     */
    external fun getCoordinatesAtPercent(coords: ArrayList<Coordinates>, percent: Double): Coordinates

    external override fun nativeAlloc(): Long
    external override fun releaseNative(address: Long)

    private external fun coordinates(): ArrayList<Coordinates>
    private external fun waypoints(): ArrayList<Int>
    private external fun area(): RectangleGeographicArea
    private external fun nSetName(name: String)
    private external fun name(): String
    /**
     * The public exportAs passes format.value and calls this through GemCall.execute, whose result
     * may be null.
     */
    private external fun exportAs(format: Int): DataBuffer?

    companion object {

        /**
         * Constructs a path from a list of coordinates
         *
         */
        external fun produceWithCoords(coords: ArrayList<Coordinates>): Path

        /**
         * Constructs a path from a list of coordinates and waypoint indices
         *
         */
        external fun produceWithWaypoints(coords: ArrayList<Coordinates>, waypoints: ArrayList<Int>): Path


        /**
         * Constructs a path from a data buffer
         *
         * @param data data buffer which holds the bytes to be processed
         * @param format path file format
         *
         * @return Path
         */
        fun produceWithDataBuffer(data: DataBuffer, format: EPathFileFormat): Path? {
            // Converts the enum to its Int value. The external returns a non-null Path, which is
            // widened to Path? here.
            return produceWithDataBuffer(data, format.value)
        }

        external fun produceWithDataBuffer(data: DataBuffer, format: Int): Path

        /**
         * Constructs a path from a gpx inputStream
         *
         */
        fun produceWithGpx(inputStream: InputStream): Path? {
            // Reads the whole stream into memory; the stream is not closed here, so the caller
            // still owns it.
            return produceWithGpx(data = inputStream.readBytes())
        }


        /**
         * Constructs a path from a gpx data array
         *
         */
        fun produceWithGpx(data: ByteArray): Path? {
            // Empty input returns null before any DataBuffer is built or native parsing runs.
            if (data.isEmpty())
                return null

            // Non-empty bytes are wrapped and parsed as GPX.
            return produceWithDataBuffer(DataBuffer(data), EPathFileFormat.Gpx)
        }

    }
}
