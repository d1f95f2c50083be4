package com.lorvonex.sdk.places

import android.util.Log
import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.core.TransferStatistics
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Allows to make guided address searches.
 * @param onStarted the callback based listener (if set) that will be used for the search start status.
 * @param onCompleted the callback based listener (if set) that will be used for the search completion status.
 */
class GuidedAddressSearchService (
    var onStarted: ((hasProgress: Boolean) -> Unit)? = null,
    var onCompleted: ((results: ArrayList<Landmark>, errorCode: Int, hint: String) -> Unit)? = null
) : GemNativeObj() {

    /**
     * The Guided Address Search Preferences object for this service
     */
    val preferences: GuidedAddressSearchPreferences
        get() = preferences()

    /**
     * Gets the transfer statistics from the search methods.
     */
    val transferStatistics: TransferStatistics
        get() = transferStatistics()

    /**
     * Starts an asynchronous guided address search. When the search is finished the onCompleted
     * callback is triggered with the results and the error code.
     *
     * @param parent the landmark parent to look into
     * @param filter the string to be matched in the search process
     * @param detailToSearch the detail level to search
     * @param onCompleted the callback based listener (if set) that will be used for the search completion status.
     * @param onStarted the callback based listener (if set) that will be used for the search start status.
     * @return the error code, 0 if the search was started
     */
    fun search(parent: Landmark,
               filter: String,
               detailToSearch: EAddressDetailLevel,
               onCompleted: ((results: ArrayList<Landmark>, errorCode: Int, hint: String) -> Unit)? = null,
               onStarted: ((hasProgress: Boolean) -> Unit)? = null
    ): Int {
        // Callbacks given to this call take precedence. A null one falls back to the callback set
        // on the service.
        val _onStarted = onStarted ?: this.onStarted
        val _onCompleted = onCompleted ?: this.onCompleted
        // Each search gets its own listener, so concurrent searches keep separate results and
        // callbacks.
        val listener = SearchListener(_onStarted, _onCompleted)

        // Registered before nSearch, so a completion that fires while nSearch runs can still find
        // it and remove it.
        searches.add(listener)
        var err = nSearch(listener.results, parent, filter, detailToSearch.value, listener)
        // A non-zero code means the search did not start. The listener is unregistered and
        // released here, and onCompleted is not invoked for this call.
        if (err != 0)
        {
            searches.remove(listener)
            listener.release()
        }

        return err
    }

    /**
     * Cancels the search if in progress.
     */
    fun cancelSearch() {
        // Iterates over a copy, because cancelling can reach notifyComplete. That removes from
        // searches, and modifying the list during iteration would throw
        // ConcurrentModificationException.
        for(listener in searches.toList())
        {
            nCancelSearch(listener)
        }
    }

    /**
     * Gets a value from EAddressDetailLevel set depending on the address detail level of the Landmark
     * @param landmark the landmark object containing the location
     * @return the address detail level
     */
    fun getAddressDetailLevel(landmark: Landmark): EAddressDetailLevel{
        val value = nGetAddressDetailLevel(landmark)
        // Match the native value against the numeric string form of each entry
        val level = try {
            EAddressDetailLevel.values().first { it.toString().toInt() == value }
        } catch (e: Exception) {
            Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EAddressDetailLevel::class}, value: $value  !!")
            null
        }
        // An unknown native level is logged, then !! throws NullPointerException.
        return level!!
    }

    /**
     * Gets a country level item to be used as a starting point in a guided address search.
     * @param countryIsoCode the country ISO code (2 or 3 alpha code)
     * @return the country level landmark, may be null
     */
    external fun getCountryLevelItem(countryIsoCode: String): Landmark?

    /**
     * Provides the next address detail levels to be investigated considering a partial address already set and preferably fully selected.
     * @param landmark the partial address
     * @return the values of the next address detail levels
     */
    @JvmName("getNextAddressDetailLevel")
    external fun getNextAddressDetailLevel(landmark: Landmark): ArrayList<Int>


    // Private methods

    private external fun preferences(): GuidedAddressSearchPreferences
    private external fun nCancelSearch(progress: ProgressListener)
    private external fun nGetAddressDetailLevel(landmark: Landmark): Int
    private external fun transferStatistics(): TransferStatistics
    private external fun nSearch(results: com.lorvonex.sdk.util.GemList<Landmark>,
                                 parent: Landmark,
                                 filter: String,
                                 detailToSearch: Int,
                                 progress: ProgressListener
    ): Int

    /**
     * Holds one listener per running search. An entry leaves on completion or a failed start, and
     * cancelSearch walks this list.
     */
    private val searches = ArrayList<SearchListener>()

    private inner class SearchListener(
        val onStarted: ((hasProgress: Boolean) -> Unit)?,
        val onCompleted: ((results: ArrayList<Landmark>, errorCode: Int, hint: String) -> Unit)?
    ) : com.lorvonex.sdk.core.ProgressListener() {

        // nSearch receives this list and fills it. notifyComplete reads it.
        val results = com.lorvonex.sdk.util.GemList(Landmark::class)

        override fun notifyStart(hasProgress: Boolean) {
            onStarted?.let {
                // The callback runs on the main thread via postOnMain, not on the thread calling
                // notifyStart.
                com.lorvonex.sdk.util.Util.postOnMain {
                    it(hasProgress)
                }
            }
        }

        override fun notifyComplete(errorCode: Int, hint: String) {
            // Converted before posting, while this listener and its results are not yet released.
            // release() is only scheduled below.
            val arrayResults = results.asArrayList()
            onCompleted?.let {
                com.lorvonex.sdk.util.Util.postOnMain {
                    it(arrayResults, errorCode, hint)
                }
            }

            // The listener is removed even when onCompleted is null, so finished searches never
            // linger in searches.
            searches.remove(this)

            // Release is posted through GemCall.postAsync instead of being called inside this
            // listener's own callback.
            com.lorvonex.sdk.util.GemCall.postAsync { release() }
        }
    }

    protected external override fun releaseNative(address: Long)
    protected external override fun nativeAlloc(): Long
}
