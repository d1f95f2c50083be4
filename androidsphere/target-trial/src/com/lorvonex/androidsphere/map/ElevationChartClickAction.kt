package com.lorvonex.androidsphere.map

/**
 * A tap on the elevation chart of the navigation panel opens the route profile.
 */
internal class ElevationChartClickAction(private val navInfoView: NavInfoView) : () -> Unit {
    override fun invoke() {
        GEMNavInfoView.didTapRouteProfile(navInfoView.navInfoViewModel.viewId)
    }
}
