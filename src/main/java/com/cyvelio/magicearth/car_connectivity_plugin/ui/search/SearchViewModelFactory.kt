/*
 * Builds a SearchViewModel from the image size, reference coordinates and optional route it holds,
 * whatever class is requested, through an unchecked cast.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.routesandnavigation.Route

@Suppress("UNCHECKED_CAST")
class SearchViewModelFactory(
    val imageSize: Int,
    val reference: Coordinates,
    val route: Route? = null,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SearchViewModel(imageSize, reference, route) as T
    }
}
