package com.lorvonex.androidsphere.map

internal class PortraitLayoutAction(
    private val activity: MapActivity,
    private val topBarHeight: Int,
    private val firstTime: Boolean,
    private val fragment: LocationDetailsFragment
) : () -> Unit {
    override fun invoke() {
        // In portrait the bottom panel height is used and the width is 0. The first run reports
        // creation, later runs a size change.
        activity.setBarsDimensions(topBarHeight, activity.bottomPanelHeight, 0)
        if (firstTime)
            GEMLocationDetailsView.didCreateView(fragment.viewId)
        else
            GEMLocationDetailsView.didChangeViewSize(fragment.viewId)
    }
}
