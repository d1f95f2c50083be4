package com.lorvonex.sdk.util

import android.util.Log
import com.lorvonex.sdk.LocationForecast
import com.lorvonex.sdk.core.GemString
import com.lorvonex.sdk.core.GeofenceArea
import com.lorvonex.sdk.core.Parameter
import com.lorvonex.sdk.d3scene.OverlayItemPosition
import com.lorvonex.sdk.driverbehaviour.DriverBehaviourAnalysis
import com.lorvonex.sdk.driverbehaviour.MappedDrivingEvent
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.places.LandmarkCategory
import com.lorvonex.sdk.places.LandmarkPosition
import com.lorvonex.sdk.routesandnavigation.RoadInfo
import com.lorvonex.sdk.routesandnavigation.Route
import com.lorvonex.sdk.routesandnavigation.RouteInstruction
import com.lorvonex.sdk.routesandnavigation.RouteSegment
import kotlin.reflect.KClass

/**
 * Provides a GemList bridge that is aware of its own type.
 */
public class GemList<T : GemNativeObj> : GemNativeObj {
    /**
     * The type of the list.
     */
    private var mMapping = EMappings.Unknown

    /**
     * Constructor for a GemList.
     * @param mapping integer representing the type of the list.
     * @param address the address of the array.
     */
    public constructor(mapping: Int, address: Long) : super(address) {
        // Looks up the mapping by its numeric value; an unknown value fails.
        mMapping = try {
            // EMappings.toString() returns the numeric value, so this matches by value and not by
            // name; for example, a mapping of 2 selects Route.
            EMappings.values().first { it.toString().toInt() == mapping }
        } catch (e: Exception) {
            // Because of the null and the !! below, an unmatched value still throws a
            // NullPointerException after this log line, so mMapping never becomes Unknown here.
            Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EMappings::class}, value: $mapping  !!")
            null
        }!!
    }

    /**
     * Constructor for a GemList.
     * @param mapping EMappings type.
     */
    public constructor(mapping: EMappings) : super() {
        // super() does not allocate, so mMapping is set before nativeAlloc() first reads it when
        // the address is accessed.
        mMapping = mapping
    }

    /**
     * Constructor for a GemList.
     * @param cls kClass of the GemNativeObj in the list.
     */
    public constructor(cls: KClass<T>) : this(getMapping(cls))

    /**
     * Natively allocates memory for a GemList.
     * @return address as a Long.
     */
    override fun nativeAlloc(): Long = nativeAlloc(mMapping.value)

    /**
     * Releases the native list at the given address.
     * @param address struct address
     */
    override fun releaseNative(address: Long) = releaseNative(address, mMapping.value)

    /**
     * Returns the GemList as an ArrayList of GemNativeObj objects.
     * @return ArrayList<T> - return type as ArrayList
     */
    public fun asArrayList(): ArrayList<T> = nAsArrayList(mMapping.value) ?: ArrayList()

    /**
     * Assigns the given list to this GemList.
     * @param value the list to assign.
     */
    public fun assignArrayList(value: ArrayList<T>) = nAssignArrayList(mMapping.value, value)

    /**
     * Assigns an empty list to this GemList.
     */
    public fun clear() = assignArrayList(arrayListOf())

    /**
     * Deletes the GemList natively.
     * @param address long address of the list.
     * @param type integer type.
     */
    private external fun releaseNative(address: Long, type: Int)

    /**
     * Natively retrieves the content of the GemList.
     * @param type integer type.
     * @return the elements of the list, or null
     */
    private external fun nAsArrayList(type: Int): ArrayList<T>?

    /**
     * Natively assigns the given list to the GemList.
     * @param type integer type.
     * @param arrayList arrayList
     */
    private external fun nAssignArrayList(type: Int, arrayList: ArrayList<T>)

    /**
     * Companion object holding the native allocator and the list type mappings.
     */
    public companion object {

        /**
         * Natively allocates memory for the GemList.
         * @param value integer value stored by the list.
         * @return address as a long.
         */
        private external fun nativeAlloc(value: Int): Long

        /**
         * Returns the specific EMappings type based on KClass of the GemList object.
         * @param cls KClass of GemNativeObj
         * @return Type as EMappings parameter
         */
        private fun <T : GemNativeObj> getMapping(cls: KClass<T>): EMappings = when (cls) {
            // KClass equality matches the exact class only; a subclass of any of these types falls
            // through to Unknown.
            Landmark::class -> EMappings.Landmark
            LandmarkCategory::class -> EMappings.LandmarkCategory
            Route::class -> EMappings.Route
            RouteSegment::class -> EMappings.RouteSegment
            RouteInstruction::class -> EMappings.RouteInstruction
            Int::class -> EMappings.IntList
            RoadInfo::class -> EMappings.RoadInfo
            GemString::class -> EMappings.String
            LandmarkPosition::class -> EMappings.LandmarkPosition
            OverlayItemPosition::class -> EMappings.OverlayItemPosition
            MappedDrivingEvent::class -> EMappings.MappedDrivingEvent
            DriverBehaviourAnalysis::class -> EMappings.DriverBehaviourAnalysis
            Parameter::class -> EMappings.Parameter
            LocationForecast ::class -> EMappings.LocationForecast
            GeofenceArea ::class -> EMappings.GeofenceArea
            else -> EMappings.Unknown
        }

        // Each value is the type id passed to every native call on this list, so renumbering
        // changes which native list type is allocated, read or released.
        public enum class EMappings(public val value: Int) {
            Unknown(-1),
            Landmark(0),
            LandmarkCategory(1),
            Route(2),
            RouteSegment(3),
            RouteInstruction(4),
            IntList(5),
            RoadInfo(6),
            String(7),
            LandmarkPosition(8),
            OverlayItemPosition(9),
            Parameter(10),
            MappedDrivingEvent(11),
            DriverBehaviourAnalysis(12),
            LocationForecast(13),
            GeofenceArea(14);

            /**
             * Overridden so the Int constructor can match by number; string templates of a mapping
             * also print the number.
             */
            override fun toString(): String = this.value.toString()
        }
    }
}
