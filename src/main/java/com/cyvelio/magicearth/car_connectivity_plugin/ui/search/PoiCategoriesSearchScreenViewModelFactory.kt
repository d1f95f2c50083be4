/*
 * Builds PoiCategoriesSearchScreenViewModel from the image size, reference coordinates and
 * optional route it is given, so a ViewModelProvider can create that view model with constructor
 * arguments. create ignores modelClass and always returns this one view model, cast unchecked to
 * T.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.routesandnavigation.Route

class PoiCategoriesSearchScreenViewModelFactory(
    private val imageSize: Int,
    private val reference: Coordinates,
    private val route: Route? = null,
) :
    ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return PoiCategoriesSearchScreenViewModel(
            imageSize = imageSize,
            reference = reference,
            route = route
        ) as T
    }
}
