package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Represents a Map overlay service object, providing handling mechanisms of different kind of overlays.
 */
class OverlayService : GemNativeObj() 
{
    override external fun nativeAlloc(): Long

    /**
     * Returns the list of available overlays.
     *
     * @param onCompleted method called when the operation is finished. Returns the error code (0 if no error) and a hint.
     * @return (ArrayList<OverlayInfo>, Boolean) a Pair of ([ArrayList] of [OverlayInfo], [Boolean]) with the [OverlayInfo] objects.
     */
    fun getAvailableOverlays(onCompleted: (status: Int, hint: String) -> Unit) = getAvailableOverlays(ProgressListener.create(onCompleted = onCompleted))

    /**
     * Gets Overlays based on their unique ids.
     *
     * @param ids a set of [ECommonOverlayId] that identify the items.
     * @param onCompleted Callback called when the operation is finished. Returns the error code (0 if no error) and a hint.
     * @return (ArrayList<OverlayInfo>, Boolean) a Pair of ([List] of [OverlayInfo], [Boolean] success) with the [OverlayInfo] objects.
     */
    fun getOverlaysById(ids: ArrayList<ECommonOverlayId>, onCompleted: ((status: Int, hint: String) -> Unit)? = null): Pair<ArrayList<OverlayInfo>, Boolean> {
        // Without a callback, the listener-free native call is used.
        val availableOverlays = if (onCompleted != null) getAvailableOverlays(onCompleted) else getAvailableOverlays()
        // A null result or a null list gives an empty list and false.
        if (availableOverlays != null) {
            availableOverlays.first?.let { overlays ->
                val categories = ArrayList<OverlayInfo>()
                // The result follows the order of ids. Unknown ids are skipped, and a repeated id
                // adds the same overlay again. For example, ids [A, X, A] with only A available
                // give [A, A].
                for (item in ids) {
                    for (c in overlays) {
                        if (c.uid == item.value) {
                            categories.add(c)
                            break
                        }
                    }
                }
                // The Boolean comes straight from the native result, even if some ids were not
                // found.
                return Pair(categories, availableOverlays.second)
            }
        }
        return Pair(ArrayList(), false)
    }

    /**
     * Gets Overlays based on their unique ids.
     *
     * @param ids a list of overlay uids that identify the items.
     * @param onCompleted Callback called when the operation is finished. Returns the error code (0 if no error) and a hint.
     * @return (ArrayList<OverlayInfo>, Boolean) a Pair of ([ArrayList] of [OverlayInfo], [Boolean] success) with the [OverlayInfo] objects.
     */
    fun getOverlaysById(ids: List<Int>, onCompleted: ((status: Int, hint: String) -> Unit)? = null): Pair<ArrayList<OverlayInfo>, Boolean> {
        // This is the same lookup as the ECommonOverlayId overload, but with raw uids.
        val availableOverlays = if (onCompleted != null) getAvailableOverlays(onCompleted) else getAvailableOverlays()
        if (availableOverlays != null) {
            availableOverlays.first?.let { overlays ->
                val categories = ArrayList<OverlayInfo>()
                for (item in ids) {
                    for (c in overlays) {
                        if (c.uid == item) {
                            categories.add(c)
                            break
                        }
                    }
                }
                return Pair(categories, availableOverlays.second)
            }
        }
        return Pair(ArrayList(), false)
    }

    /**
     * Gets an overlay based on its unique id.
     *
     * @param id a [ECommonOverlayId] that identifies the item.
     * @param onCompleted Callback called when the operation is finished. Returns the error code (0 if no error) and a hint.
     * @return (OverlayInfo, Boolean) a Pair of ([OverlayInfo], [Boolean] success), or (null, false) if the overlay was not found.
     */
    fun getOverlayById(id: ECommonOverlayId, onCompleted: ((status: Int, hint: String) -> Unit)? = null): Pair<OverlayInfo?, Boolean> {
        // Only the first match is used. A missing overlay gives (null, false) even when the native
        // request succeeded.
        val retVal = this.getOverlaysById(arrayListOf(id), onCompleted)
        if (retVal.first.size > 0) return Pair(retVal.first[0], retVal.second)
        return Pair(null, false)
    }

    /**
     * Checks whether an Overlay is enabled and displayed above the map.
     *
     * @param uid : The id of the overlay to be checked.
     * @param categoryId : The category id of the overlay , by default it is -1.
     */
    external fun isOverlayEnabled(uid: Int, categoryId: Int = -1): Boolean

    /**
     * Enables an Overlay above the map.
     *
     * @param uid : The id of the overlay to be enabled.
     * @param categoryId : The category id of the overlay , by default it is -1.
     * @return (Int) error code
     */
    external fun enableOverlay(uid: Int, categoryId: Int = -1): Int

    /**
     * Disables an Overlay above the map.
     *
     * @param uid : The id of the overlay to be disabled.
     * @param categoryId : The category id of the overlay , by default it is -1.
     * @return (Int) error code
     */
    external fun disableOverlay(uid: Int, categoryId: Int = -1): Int

    /**
     * Determine if an offline data grabber can be used to download the items data used in this overlay.
     *
     * @param uid - The id of the overlay .
     */
    external fun isOverlayOfflineDataGrabberSupported(uid: Int): Boolean

    /**
     * Check if the offline data grabber has been enabled for a specified overlay.
     *
     * @param uid - The id of the overlay.
     */
    external fun isOverlayOfflineDataGrabberEnabled(uid: Int): Boolean

    /**
     * Enable the offline data grabber for a specified overlay.
     *
     * @param uid - The id of the overlay.
     * @return (Int) error code
     */
    external fun enableOverlayOfflineDataGrabber(uid: Int): Int

    /**
     * Disable the offline data grabber for a specified overlay.
     *
     * @param uid - The id of the overlay.
     * @return (Int) error code
     */
    external fun disableOverlayOfflineDataGrabber(uid: Int): Int

    override external fun releaseNative(releaseParams: Long)

    /**
     * This may return null, or a pair with a null list. The lookups above treat both as an empty
     * result.
     */
    external fun getAvailableOverlays(listener: ProgressListener? = null): Pair<ArrayList<OverlayInfo>?, Boolean>?
}
