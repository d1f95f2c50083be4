package com.lorvonex.androidsphere.map

/**
 * A tap on the better route text asks the engine for the better route.
 */
internal class NavInfoViewBetterRouteInfoAction(private val navInfoView: NavInfoView) : () -> Unit {
    override fun invoke() {
        GEMNavInfoView.didTapBetterRouteButton(navInfoView.navInfoViewModel.viewId)
    }
}
