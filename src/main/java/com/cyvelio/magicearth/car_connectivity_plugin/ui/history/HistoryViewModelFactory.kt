/*
 * Creates a HistoryViewModel from the image size and reference coordinates given here, whatever
 * class is requested, through an unchecked cast.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lorvonex.sdk.places.Coordinates

internal class HistoryViewModelFactory(
    private val imageSize: Int,
    private val reference: Coordinates
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = HistoryViewModel(
        imageSize,
        reference
    ) as T
}
