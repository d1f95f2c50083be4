/*
 * Creates a FavoritesViewModel from the image size and reference coordinates given here, whatever
 * class is asked for, through an unchecked cast.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.favorites

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lorvonex.sdk.places.Coordinates

class FavoritesViewModelFactory(
    private val imageSize: Int,
    private val reference: Coordinates
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = FavoritesViewModel(
        imageSize,
        reference
    ) as T
}
