package com.lorvonex.androidsphere.map

internal class FavouriteImageTapAction(
    private val fragment: LocationDetailsFragment
) : () -> Unit {
    override fun invoke() {
        // viewId is read from the fragment only when this runs.
        GEMLocationDetailsView.didTapFavouriteImage(fragment.viewId)
    }
}
