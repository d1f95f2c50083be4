package com.lorvonex.sdk.places

import android.util.Log
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Holds the locations of entrance types of a landmark
 */
class EntranceLocations : com.lorvonex.sdk.util.GemNativeObj {

    constructor() : super()

    private constructor(address: Long) : super(address)

    private constructor(address: Long, isRef: Boolean) : super(address, isRef)

    protected external override fun nativeAlloc(): Long
    protected external override fun releaseNative(address: Long)

    // Private methods
    private external fun count(): Int
    private external fun nGetType(index: Int): Int
    /**
     * Returns the index of the new entry, passed through by addEntranceLocation.
     */
    private external fun nAddEntranceLocation(type: Int, coords: Coordinates): Int

    /**
     * Gets the entrance locations number
     *
     * @return the entrance locations number
     */
    fun getCount(): Int {
        return count()
    }

    /**
     * Gets the entrance type for a specified index
     *
     * @param index the index of the entrance type
     * @return the entrance type for a specified index
     */
    fun getType(index: Int): EEntranceLocationType {
        val entranceLocationType = nGetType(index)
        // Match the native value against the numeric string form of each entry
        val type = try {
            // If no entry matches, first throws NoSuchElementException. A non-numeric toString
            // throws NumberFormatException. Both are caught below.
            EEntranceLocationType.values().first { it.toString().toInt() == entranceLocationType }
        } catch (e: Exception) {
            Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EEntranceLocationType::class}, value: $entranceLocationType  !!")
            null
        }
        // An unknown native type is only logged. The !! then throws NullPointerException instead
        // of returning null.
        return type!!
    }

    /**
     * Gets the entrance type coordinates for a specified index
     *
     * @param index the index of the entrance type
     * @return the entrance type coordinates for a specified index
     */
    external fun getCoordinates(index: Int): Coordinates?

    /**
     * Adds an entrance location
     *
     * @param type The entrance location type
     * @param coords The entrance location coordinates
     * @return the index of the entrance location
     */
    fun addEntranceLocation(type: EEntranceLocationType, coords: Coordinates): Int{
        // The type is sent as its number. The returned Int is the index to use with getType and
        // getCoordinates.
        return nAddEntranceLocation(type.value, coords)
    }

    /**
     * Make a copy of an external EntranceLocations object
     *
     * @param entrances the EntranceLocations object to be assigned
     */
    external fun assign(entrances: EntranceLocations)
}
