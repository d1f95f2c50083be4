package com.lorvonex.androidsphere.map

internal class LandscapeLayoutAction(
    private val activity: MapActivity,
    private val topBarHeight: Int,
    private val barWidth: Int,
    private val firstTime: Boolean,
    private val fragment: LocationDetailsFragment
) : () -> Unit {
    override fun invoke() {
        // In landscape there is no bottom bar; the side bar width is passed instead. The first run
        // reports creation, later runs a size change.
        activity.setBarsDimensions(topBarHeight, 0, barWidth)
        if (firstTime)
            GEMLocationDetailsView.didCreateView(fragment.viewId)
        else
            GEMLocationDetailsView.didChangeViewSize(fragment.viewId)
    }
}
