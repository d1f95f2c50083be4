package com.lorvonex.androidsphere.map

/**
 * Class which extends the <code>Function0</code> interface and is used for the
 * <code>didTapRemoveNextIntermediateWaypointButton</code> method functionality provided by the SDK.
 * The method <code>didTapRemoveNextIntermediateWaypointButton</code> is used to inform the view that
 * the 'Remove next waypoint' button was tapped.
 * */
internal class RemoveNextWaypointAction(private val fragment: NavInfoMenuFragment) : () -> Unit
{
    // Only the fragment is held, and its view id is read at call time, so the tap reaches the
    // fragment's current view.
    override fun invoke()
    {
        GEMNavInfoView.didTapRemoveNextIntermediateWaypointButton(
            viewId = fragment.viewId
        )
    }
}
