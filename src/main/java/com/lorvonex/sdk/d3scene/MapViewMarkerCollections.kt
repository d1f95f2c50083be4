package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.core.DataBuffer
import com.lorvonex.sdk.core.RectangleGeographicArea
import com.lorvonex.sdk.util.GemNativeObj

import java.util.ArrayList

/**
 *
*  The MarkerCollections interface can be used to extract the collections created and controlled by the user,
* add new ones by using the add() method, or use the DataBuffers to load them from or save them to file.
* Can be thought of as a container storing and managing sets of MarkerCollections.
*/
class MapViewMarkerCollections private constructor (address: Long, isRef: Boolean) : GemNativeObj(address, isRef) {
    external override fun releaseNative(address: Long)

    /**
     * Both size and collections make a native call on every read. A count or list taken before
     * add, remove, removeCollection, clear or load should be read again afterwards.
     */
    @get:JvmName("getSize") val size: Int get() = size()
    private external fun size(): Int
    /**
     * indexOf returns -1 for a collection that is not present. Check that value before passing it
     * as an index to getCollectionAt or remove.
     */
    @get:JvmName("getCollections") val collections: ArrayList<MarkerCollection> get() = collections()
    private external fun collections(): ArrayList<MarkerCollection>
    /**
     * Gets the sketches map
    @return The requested sketches map (a handle)
     */
    fun sketches(type: EMarkerType) = getSketches(type.value)
    /**
     * Takes the integer code of the marker type; sketches() passes type.value. Its Kotlin return
     * type is non-null, unlike getCollectionAt and hitTest.
     */
    private external fun getSketches(type: Int): MarkerSketches

    /**
     * Checks if a collection is used as sketches or not
    @param collection The collection to check
    @return If the collection is used as sketches or not
     */
    @JvmName("isSketches") external fun isSketches(collection: MarkerCollection): Boolean

    /**
    Save the native MapViewMarkerCollections object associated with this object into the provided DataBuffer.
    @return ErrorCode_Success in case of success or an ErrorCode_Ex in case of failure
     */
    external fun save(buffer: DataBuffer): Int

    /**
    Load the native MapViewMarkerCollections object associated with this object from the provided DataBuffer.
    @return ErrorCode_Success in case of success or an ErrorCode_Ex in case of failure
     */
    external fun load(buffer: DataBuffer): Int

    /**
    Searches the collections for any markers in the provided area and it returns a list of all the matches found. Optionally, a particular 'Marker' object can be ignored while running the test.
    @return A list of matches representing the hits found
     */
    @JvmName("hitTest") external fun hitTest(area: RectangleGeographicArea, ignore: Marker? = null): ArrayList<MarkerMatch>?

    /**
    Remove all added collections.
    @return void
     */
    external fun clear()

    /**
    Adds a new collection to the MapViewMarkerCollections object.
    @param value The collection to be added
    @return void
     */
    external fun add(value: MarkerCollection, settings: MarkerCollectionRenderSettings? = null)

    /**
    Checks if a collection is contained in the MapViewMarkerCollections object.
    @param value The requested collection
    @return If the collection is found
     */
    external fun contains(value: MarkerCollection): Boolean

    /**
    Gets the index of a collection within the MapViewMarkerCollections object
    @param value The requested collection
    @return The index of the collection or -1 if it's not found
     */
    external fun indexOf(value: MarkerCollection): Int

    /**
    Removes a collection
    @param value The collection to be removed
    @return void
     */
    external fun removeCollection(value: MarkerCollection)

    /**
    Gets the collection found at a given position
    @param index The position of the desired collection
    @return The collection at the given position or null if the operation fails
     */
    external fun getCollectionAt(index: Int): MarkerCollection?

    /**
    Removes a collection at a given position
    @param index The position of the requested collection
    @return void
     */
    external fun remove(index: Int)
}
