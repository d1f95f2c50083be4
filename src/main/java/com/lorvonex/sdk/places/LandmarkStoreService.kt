package com.lorvonex.sdk.places

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Represents the area in which landmarks can be created.
 *
 * The content of the areas can be provided by the SDK built-in offline maps or it can be provided by the built-in native
 * Landmark manager.
 *
 * Default Landmark Stores built in into the SDK:
 * Predefined LandmarkStores. Can also be obtained using the LandmarkStoreService class. For more information see the LandmarkStoreService.
 * In order to load and start using a LandmarkStore the user must invoke the Open method or use OpenLandmarkStoreTask.
 */
class LandmarkStoreService : GemNativeObj {

    /**
     * Unlike LandmarkStore, this class can be created directly; the public constructor allocates
     * through this hook.
     */
    external override fun nativeAlloc() : Long
    external override fun releaseNative(nativeInstance : Long)
    /**
     * Nullable list; the stores it holds are native-backed LandmarkStore wrappers.
     */
    private external fun landmarkStores(): ArrayList<LandmarkStore>?
    private external fun mapPoisLandmarkStoreId(): Int
    /**
     * These built-in store ids can be compared with Landmark.getLandmarkStoreId to tell which
     * predefined store a landmark belongs to.
     */
    private external fun mapAddressLandmarkStoreId(): Int
    private external fun mapCitiesLandmarkStoreId(): Int
    private external fun overlaysLandmarkStoreId(): Int
    private external fun geofenceLandmarkStoreId(): Int

    /**
     * New service wrapper. createLandmarkStore defaults zoom to -1 and folder to an empty string;
     * handle a null Pair before reading its error code.
     */
    constructor() : super()

    /**
     * Wraps an existing native address instead of allocating.
     */
    private constructor(address: Long) : super(address)
    /**
     * Identifier of the LandmarkStore containing landmarks from the built-in map search service.
     */
    fun getMapPoisLandmarkStoreId() = mapPoisLandmarkStoreId()

    /**
     * Returns the id of the landmark store which contains the address search landmarks.
     */
    fun getMapAddressLandmarkStoreId() = mapAddressLandmarkStoreId()

    /**
     * Returns the id of the landmark store which contains the city map search landmarks.
     */
    fun getMapCitiesLandmarkStoreId() = mapCitiesLandmarkStoreId()

    /**
     * Returns the id of the landmark store which contains the overlays landmarks.
     */
    fun getOverlaysLandmarkStoreId() = overlaysLandmarkStoreId()

    /**
     * Returns the id of the landmark store which contains the geo fence landmarks.
     */
    fun getGeofenceLandmarkStoreId() = geofenceLandmarkStoreId()


    /**
     * Get one of the built-in LandmarkStores
     */
    external fun getLandmarkStoreById(landmarkStoreId: Int): LandmarkStore?

    /**
     * Return a LandmarkStore with the provided name if this exist.
     * @param name The name of the corresponded-object.
     */
    external fun getLandmarkStoreByName(name: String): LandmarkStore?

    /**
     * Getter for landmark stores.  The LandmarkStores of type eLST_ExternalMemory will be .dat files from the SD card.
     */
    fun getLandmarkStores() = landmarkStores()

    /**
     * Return the type of a landmark store using its identifier.
     * @param landmarkStoreId
     */
    external fun getLandmarkStoreType(landmarkStoreId: Int): Int

    /**
     * Registers an external landmark store.
     * @param name Given name of the external landmark store.
     * @param path Path of the external landmark store.
     * @return Error code.
     */
    external fun registerLandmarkStore(name: String, path: String): Int

    /**
     * Creates data structure in the memory.
     * @param name The name of the new LandmarkStore.
     * @param folder If a valid directory path is provided the landmark store is stored in the directory.
     * @return Error code. The second value of the pair.
     */
    external fun createLandmarkStore(
        name: String,
        zoom: Int = -1,
        folder: String = ""
    ): Pair<LandmarkStore, Int>?

    /**
     * Removes the LandmarkStore with the given id from the service.
     * @param landmarkStoreId
     * @return Error code.
     */
    external fun removeLandmarkStore(landmarkStoreId: Int): Int

    /**
     * Add a listener to get callback notifications from the Landmark Store Service
     * @param listener The object which will receive the callback notifications.
     */
    external fun addListener(listener: LandmarkStoreListener)

    /**
     * Remove a listener to get callback notifications from the Landmark Store Service
     * @param listener The object previously set to receive the callback notifications.
     */
    external fun removeListener(listener: LandmarkStoreListener)

    
}
