/*
 * Builds a FavoritesFolderViewModel from the image size, reference coordinates and category id it
 * holds, so a ViewModelProvider can create one with these constructor arguments.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.favorites

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lorvonex.sdk.places.Coordinates

class FavoritesFolderViewModelFactory(
    private val imageSize: Int,
    private val reference: Coordinates,
    private val categoryId: Int
) : ViewModelProvider.Factory {
    /**
     * Whatever modelClass is asked for, this returns a FavoritesFolderViewModel cast to T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = FavoritesFolderViewModel(
        imageSize,
        reference,
        categoryId
    ) as T
}
