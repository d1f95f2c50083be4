/*
 * Turns the data URI of an incoming intent into a Landmark for an Android Auto session, either
 * straight from coordinates in the URI or by a text search. handleIntent launches a coroutine in
 * the session's lifecycle scope, waits first if the app is still loading, resolves the URI through
 * getIntentLandmark and passes the result, possibly null, to the caller's callback.
 * getIntentLandmark reads latitude, longitude and a "q=" query from the scheme-specific part. Any
 * query goes to SearchRepository, and its result flow is awaited for at most five seconds.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.utils

import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.cyvelio.magicearth.car_connectivity_plugin.AndroidAutoSession
import com.cyvelio.magicearth.car_connectivity_plugin.MapViewModel
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SearchRepository
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.util.GemCall
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class IntentHandler(val session: AndroidAutoSession) {

    /**
     * Lazy, so the view model is looked up only when a search finds no own position and needs the
     * map position instead.
     */
    private val mapViewModel: MapViewModel by lazy {
        ViewModelProvider(session)[MapViewModel::class.java]
    }

    fun handleIntent(intent: Intent, isLoading: Boolean, onResult: (Landmark?) -> Unit) {
        session.lifecycleScope.launch {
            if (isLoading) delay(2000) // Wait while the app is still loading

            // An intent without data ends here, and onResult is then never called.
            val uri = intent.data ?: return@launch
            val landmark = getIntentLandmark(uri)

            // onResult runs for null results too; the warning is only logged afterwards.
            onResult(landmark)

            if (landmark == null) {
                Log.w("HANDLE_INTENT", "No landmark found for URI $uri")
            }
        }
    }

    suspend fun getIntentLandmark(uri: Uri): Landmark? {
        val latitude = latitude(uri)
        val longitude = longitude(uri)
        val query = query(uri)

        return when {
            // Coordinates win only when both parse and no query is given: "geo:0,0?q=cafe" runs
            // the query branch; "geo:48.85,2.35" and "geo:48.85,2.35?z=15" give 48.85 and 2.35.
            latitude != null && longitude != null && query == null -> {
                GemCall.execute {
                    Landmark(AppStrings.destination, Coordinates(latitude, longitude))
                }
            }

            query != null -> {
                // query() has decoded it once already: a "+" or "%" left in it is the place name's own
                searchLandmark(query.trim())
            }

            else -> null
        }
    }

    /**
     * Searches for a landmark using a text query and returns the first result.
     */
    private suspend fun searchLandmark(query: String): Landmark? {
        val currentPos = AppUtils.getMyPosition()?.coordinates
            ?: mapViewModel.getMapPositionReference()

        SearchRepository.searchByFilter(query, currentPos)

        // Skips empty emissions and takes the first item of the first non-empty list, or null if
        // none arrives within 5000 ms.
        return withTimeoutOrNull(5000) {
            SearchRepository.freeTextSearchResults
                .filter { it.isNotEmpty() }
                .map { it[0] }
                .first()
        }
    }

    // HELPERS

    private fun query(uri: Uri): String? =
        uri.encodedSchemeSpecificPart
            ?.let { sanitizedScheme ->
                val qIndex = sanitizedScheme.indexOf("?q=")
                // Needs at least one character after "?q=", so "geo:0,0?q=" yields null; "q" must
                // also directly follow "?", and anything after it, such as "&z=3", stays in the
                // query.
                if (qIndex != -1 && qIndex + 3 < sanitizedScheme.length) {
                    val rawQuery = sanitizedScheme.substring(qIndex + 3)
                    // Pluses become spaces before decoding, so an encoded "%2B" still ends up as a
                    // literal "+".
                    Uri.decode(rawQuery.replace('+', ' '))
                } else null
            }

    /**
     * Splitting the whole part is enough here, since the first piece ends at the first comma.
     */
    private fun latitude(uri: Uri): Double? =
        uri.schemeSpecificPart.split(",").getOrNull(0)?.toDoubleOrNull()

    /**
     * Cutting at '?' keeps "2.35?z=15" from failing to parse as a number.
     */
    private fun longitude(uri: Uri): Double? =
        uri.schemeSpecificPart.substringBefore('?').split(",").getOrNull(1)?.toDoubleOrNull()
}
