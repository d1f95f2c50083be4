package com.lorvonex.androidsphere.map

import com.lorvonex.androidsphere.map.viewmodel.LocationDetailsViewModel

internal class FavouriteImageIfPresentAction(
    private val model: LocationDetailsViewModel
) : () -> Unit {
    override fun invoke() {
        // Does nothing when no favourite image is set. viewId comes from the model, not a
        // fragment.
        if (model.favouriteImage != null) {
            GEMLocationDetailsView.didTapFavouriteImage(model.viewId)
        }
    }
}
