package com.lorvonex.androidsphere.map

/**
 * Class which extends the <code>Function0</code> interface and is used for the
 * <code>didTapShowWaypointsViewButton</code> method functionality provided by the SDK.
 * The method <code>didTapShowWaypointsViewButton</code> is used to inform the view that
 * the 'Show waypoints' button was tapped.
 * */
internal class ShowWaypointsAction(private val fragment: NavInfoMenuFragment) : () -> Unit
{
    override fun invoke()
    {
        // The view id is taken from the fragment when the action runs, not when it is created.
        GEMNavInfoView.didTapShowWaypointsViewButton(
            viewId = fragment.viewId
        )
    }
}
