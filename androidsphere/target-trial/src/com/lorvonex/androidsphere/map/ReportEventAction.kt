package com.lorvonex.androidsphere.map

/**
 * Forwards the tap for whichever view id the fragment holds when invoked.
 */
internal class ReportEventAction(private val fragment: NavInfoMenuFragment) : () -> Unit
{
    override fun invoke()
    {
        GEMNavInfoView.didTapReportEventButton(
            viewId = fragment.viewId
        )
    }
}
