package com.lorvonex.androidsphere.map

/**
 * An implementation of the <code>Function0</code> interface which updates the height of the bottom bar
 * of the [MapActivity].
 *
 * @property activity The [MapActivity] reference - it is needed to update the height of the bottom bar.
 * @property height The new height of the bottom bar.
 * @see MapActivity
 * */
internal class BottomPanelHeightAction(private val activity: MapActivity,
                                       private val height: Int) : () -> Unit
{
    // Applies the height stored at construction; nothing is recomputed when the action runs later.
    override fun invoke()
    {
        activity.setBottomBarHeight(height)
    }
}
