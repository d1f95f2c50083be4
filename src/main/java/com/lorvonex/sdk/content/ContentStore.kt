package com.lorvonex.sdk.content

import com.lorvonex.sdk.core.GeographicArea
import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.core.TransferStatistics
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Helper class which contains methods for content management.
 */
class ContentStore : GemNativeObj {

    constructor() : super()

    /**
     * Wraps an existing native address instead of allocating a new object.
     */
    private constructor(address: Long) : super(address)

    /**
     * Returns a list containing all applied landmarks lists/maps/voices.
     *
     * @param type The content type. Can be any content type such as: MapUpdate, SpeedCamUpdate, VehicleIconsUpdate, LandmarkUpdate, RoadFeatureUpdate, PoiMapUpdate, MultiFileUpdate
     *
     * @return A list containing all applied landmarks lists/maps/voices.
     */
    fun getLocalContentList(type: EContentType): ArrayList<ContentStoreItem> =
        getLocalContentList(type.value)

    /**
     * Native form of getLocalContentList. It takes the raw EContentType value, which the public
     * overload supplies through type.value.
     */
    private external fun getLocalContentList(type: Int): ArrayList<ContentStoreItem>

    /**
     * Retrieves the contents list. Only the published landmarks lists/maps/voices are returned. If you do not have internet
     * access or your credentials are not set then this method returns the internal contents list.
     *
     * @param type The content type. Can be any content type such as: MapUpdate, SpeedCamUpdate, VehicleIconsUpdate, LandmarkUpdate, RoadFeatureUpdate, PoiMapUpdate, MultiFileUpdate
     *
     * @return The landmarks lists/maps/voices.
     */
    fun getStoreContentList(type: EContentType): Pair<ArrayList<ContentStoreItem>, Boolean> =
        getStoreContentList(type.value)

    /**
     * The Boolean in the pair is returned unchanged by the public overload. The callback-based
     * asyncGetStoreContentList drops it and keeps only the list.
     */
    private external fun getStoreContentList(type: Int): Pair<ArrayList<ContentStoreItem>, Boolean>

    /**
     * Retrieves a list which contains items which were previously filtered by {@link ContentStore#asyncGetStoreFilteredList}.
     *
     * @return A list of objects representing the current content store items based on the filtering made by {@link ContentStore#asyncGetStoreFilteredList}.
     */
    fun getStoreFilteredList(): ArrayList<ContentStoreItem> = storeFilteredList()

    /**
     * Returns the result of the last asyncGetStoreFilteredList request, not of a new query.
     */
    private external fun storeFilteredList(): ArrayList<ContentStoreItem>

    /**
     * Retrieves the contents list. Only the published landmarks lists/maps/voices are returned.
     *
     * @param type The content type. Can be any content type such as: MapUpdate, SpeedCamUpdate, VehicleIconsUpdate, LandmarkUpdate, RoadFeatureUpdate, PoiMapUpdate, MultiFileUpdate
     * @param listener The listener for the async operation.
     *
     * @return The status of the operation. Can be NoError or IncorrectOperation.
     * <ul><li>{@link com.lorvonex.sdk.core.GemError#NoError}</li>
     * <li>{@link com.lorvonex.sdk.core.GemError#IncorrectOperation}</li></ul>
     */
    fun asyncGetStoreContentList(
        type: EContentType,
        listener: ProgressListener
    ): Int {

        // Returns once the request is accepted or refused. Results are reported through the
        // listener, and the listener is also what cancel needs.
        return asyncGetStoreContentList(type.value, listener)
    }

    /**
     * Accepts a null listener, but both public overloads always pass one.
     */
    private external fun asyncGetStoreContentList(
        type: Int,
        listener: ProgressListener?
    ): Int

    /**
     * Retrieves the content list. Only the published landmarks maps/waves are returned.
     *
     * @param type The content type. Can be any content type such as: MapUpdate, SpeedCamUpdate, VehicleIconsUpdate, LandmarkUpdate, RoadFeatureUpdate, PoiMapUpdate, MultiFileUpdate
     * @param countries A list of ISO3 letter countries list.
     * @param area The filtering area. Any created area is supported. Will return only the items that at least partially cover the filtered area.
     * @param listener The listener for the async operation.
     *
     * @return The status of the operation. Can be NoError or IncorrectOperation.
     * <ul><li>{@link com.lorvonex.sdk.core.GemError#NoError}</li>
     * <li>{@link com.lorvonex.sdk.core.GemError#IncorrectOperation}</li></ul>
     */
    fun asyncGetStoreFilteredList(
        type: EContentType,
        countries: ArrayList<String>,
        area: GeographicArea?,
        listener: ProgressListener
    ): Int {

        // Only the type is converted here. The countries, the area and the listener are forwarded
        // unchanged, and a null area is allowed.
        return asyncGetStoreFilteredList(type.value, countries, area, listener)
    }

    /**
     * Countries and listener are nullable here, although the public overloads never pass null for
     * either.
     */
    private external fun asyncGetStoreFilteredList(
        type: Int,
        countries: ArrayList<String>?,
        area: GeographicArea?,
        listener: ProgressListener?
    ): Int

    /**
     * Sets the maximum number of the concurrent transfers between the item and it's updater.
     *
     * @param count The number of the concurrent transfers between the item and it's updater. Should be greater than 0.
     */
    external fun setParallelDownloadsLimit(count: Int)

    /**
     * Retrieves the internal content store item for the corresponding item content id.
     *
     * @param contentId The id of the desired content store item.
     *
     * @return The [ContentStoreItem] for the corresponding item content id.
     */
    external fun getItemById(contentId: Long): ContentStoreItem?

    /**
     * Cancels the asynchronous operation performed.
     *
     * @param listener The listener provided to methods [asyncGetStoreContentList] or [asyncGetStoreFilteredList].
     */
    external fun cancel(listener: ProgressListener)

    /**
     * Creates an updater for the specified content type.
     *
     * @param type The content type. Can be any content type such as: MapUpdate, SpeedCamUpdate, VehicleIconsUpdate, LandmarkUpdate, RoadFeatureUpdate, PoiMapUpdate, MultiFileUpdate
     *
     * @return The status of the operation. Can be NotInitialized, IncorrectOperation or NoError.
     * <ul><li>{@link com.lorvonex.sdk.core.GemError#NotInitialized}</li>
     * <li>{@link com.lorvonex.sdk.core.GemError#IncorrectOperation}</li>
     * <li>{@link com.lorvonex.sdk.core.GemError#NoError}</li></ul>
     */
    private external fun createContentUpdater(type: Int): Pair<ContentUpdater, Int>

    /**
     * Checks if an update for the specified content type is needed.
     *
     * @param type The content type. Can be any content type such as: MapUpdate, SpeedCamUpdate, VehicleIconsUpdate, LandmarkUpdate, RoadFeatureUpdate, PoiMapUpdate, MultiFileUpdate
     *
     * @return The number of needed update tasks.
     */
    private external fun checkForUpdate(type: Int): Int

    /**
     * Retrieves the transfer statistics for the updating operations.
     *
     * @return The content updater transfer statistics.
     */
    private external fun transferStatistics(): TransferStatistics?

    override external fun nativeAlloc(): Long

    /**
     * Receives the address that nativeAlloc returned. This object must not be used after the
     * address has been released.
     */
    override external fun releaseNative(address: Long)


    /**
     * Retrieves the contents list. Only the published landmarks lists/maps/voices are returned.
     *
     * @param type The content type. Can be any content type such as: MapUpdate, SpeedCamUpdate, VehicleIconsUpdate, LandmarkUpdate, RoadFeatureUpdate, PoiMapUpdate, MultiFileUpdate
     * @param onStarted The callback that will be called once the task begins.
     * @param onProgress The callback that will be called periodically to report the progress
     * percentage. The integer parameter represents the progress percentage.
     * @param onCompleted The callback that will be called once the task is complete. The callback
     * parameters represent the retrieved items, the operation error code and any hints text.
     * @param onStatusChanged The callback that will be called once the task status has changed. The
     * integer parameter represents the status.
     *
     * @return A [Pair] containing the status of the operation(a value from [com.lorvonex.sdk.core.GemError]) and the
     * [ProgressListener] object.
     * <br></br>Operation status can be NoError or IncorrectOperation.
     */
    fun asyncGetStoreContentList(
        type: EContentType,
        onStarted: ((Boolean) -> Unit)? = null,
        onProgress: ((Int) -> Unit)? = null,
        onCompleted: ((ArrayList<ContentStoreItem>, Int, String) -> Unit)? = null,
        onStatusChanged: ((Int) -> Unit)? = null,
    ): Pair<Int, ProgressListener> {

        // The native completion only hands over a status and a hint, so the list is fetched again
        // here. It is read through GemCall.execute and only the first element of the pair is kept.
        // If execute yields null, an empty list is passed on, so onCompleted never receives a null
        // list.
        val innerOnCompletedFun: ((Int, String) -> Unit) = { status: Int, hint: String ->
            val resultList =
                GemCall.execute { getStoreContentList(type) }?.first ?: ArrayList<ContentStoreItem>()

            onCompleted?.let { it(resultList, status, hint) }
        }

        // The listener has to exist before the native request starts, because it is passed into
        // that request. It wraps the caller's callbacks, with the inner completion function
        // replacing onCompleted.
        val progressListener = ProgressListener.create(
            onStarted, onProgress, innerOnCompletedFun, onStatusChanged, true
        )

        // This status only says whether the request was accepted. The items themselves arrive
        // later, through innerOnCompletedFun.
        val status = asyncGetStoreContentList(type, progressListener)

        // The listener is returned so the caller can pass it to cancel.
        return Pair(status, progressListener)
    }

    /**
     * Retrieves the content list. Only the published landmarks maps/waves are returned.
     *
     * @param type The content type. Can be any content type such as: MapUpdate, SpeedCamUpdate, VehicleIconsUpdate, LandmarkUpdate, RoadFeatureUpdate, PoiMapUpdate, MultiFileUpdate
     * @param countries A list of ISO3 letter countries list.
     * @param area The filtering area. Any created area is supported. Will return only the items that at least partially cover the filtered area.
     * @param onStarted The callback that will be called once the task begins.
     * @param onProgress The callback that will be called periodically to report the progress
     * percentage. The integer parameter represents the progress percentage.
     * @param onCompleted The callback that will be called once the task is complete. The callback
     * parameters represent the retrieved items, the operation error code and any hints text.
     * @param onStatusChanged The callback that will be called once the task status has changed. The
     * integer parameter represents the status.
     *
     * @return A [Pair] containing the status of the operation(a value from [com.lorvonex.sdk.core.GemError]) and the
     * [ProgressListener] object.
     * <br></br>Operation status can be NoError or IncorrectOperation.
     */
    fun asyncGetStoreFilteredList(
        type: EContentType,
        countries: ArrayList<String>,
        area: GeographicArea?,
        onStarted: ((Boolean) -> Unit)? = null,
        onProgress: ((Int) -> Unit)? = null,
        onCompleted: ((ArrayList<ContentStoreItem>, Int, String) -> Unit)? = null,
        onStatusChanged: ((Int) -> Unit)? = null,
    ): Pair<Int, ProgressListener> {

        // The native completion does not carry the list, so this reads the list the store holds
        // when the callback runs, the same list getStoreFilteredList returns. If GemCall.execute
        // yields null, an empty list is used instead.
        val innerOnCompletedFun: ((Int, String) -> Unit) = { status: Int, hint: String ->
            val filteredList =
                GemCall.execute { getStoreFilteredList() } ?: ArrayList<ContentStoreItem>()

            onCompleted?.let { it(filteredList, status, hint) }
        }

        // Built before the request so the native side receives this listener. The caller's
        // onCompleted is reached only through innerOnCompletedFun.
        val progressListener = ProgressListener.create(
            onStarted, onProgress, innerOnCompletedFun, onStatusChanged, true
        )

        // The native side takes a nullable list, but this overload always passes a non-null one.
        val status = asyncGetStoreFilteredList(
            type,
            countries,
            area,
            progressListener
        )

        // The listener is handed back so the caller can cancel the request with cancel.
        return Pair(status, progressListener)
    }

    /**
     * Creates an updater for the specified content type.
     *
     * @param type The content type. Can be any content type such as: MapUpdate, SpeedCamUpdate, VehicleIconsUpdate, LandmarkUpdate, RoadFeatureUpdate, PoiMapUpdate, MultiFileUpdate
     *
     * @return A [Pair] containing the [ContentUpdater] and the status of the operation.
     * Operation status can be NotInitialized, IncorrectOperation or NoError.
     */
    fun createContentUpdater(type: EContentType): Pair<ContentUpdater, Int> =
        createContentUpdater(type.value)

    /**
     * Checks if an update for the specified content type is needed.
     *
     * @param type The content type. Can be any content type such as: MapUpdate, SpeedCamUpdate, VehicleIconsUpdate, LandmarkUpdate, RoadFeatureUpdate, PoiMapUpdate, MultiFileUpdate
     *
     * @return The number of needed update tasks.
     */
    fun checkForUpdate(type: EContentType): Int = checkForUpdate(type.value)

    /**
     * Retrieves the transfer statistics for the updating operations.
     *
     * @return The content updater transfer statistics.
     */
    fun getTransferStatistics(): TransferStatistics? = transferStatistics()

}
