package com.lorvonex.androidsphere.map

import com.lorvonex.androidsphere.utils.OnClickTouchListener

/**
 * Class which represents the logic for resizing the expanded navigation info menu to its minimum size during the
 * onClick event.
 * In the <code>onClick()</code> method, if the bottom panel is expanded, we call the <code>resize()</code> method
 * from the GEM SDK library, which resizes the navigation info menu to the small size without expanding the
 * bottom panel.
 *
 * @property fragment The [NavInfoMenuFragment] reference, which is needed to access the navigation info menu custom
 * view.
 * @see NavInfoMenuFragment
 * @see GEMNavInfoView.resize
 * @see GEMNavInfoView.TNavInfoViewSize
 * @see GEMNavInfoView.isBottomPanelExpanded
 * @see OnClickTouchListener.onClick
 * */
class ResizeOnClickListener(activity: MapActivity,
                            private val fragment: NavInfoMenuFragment) :
    OnClickTouchListener(activity)
{
    override fun onClick()
    {
        // Only an expanded bottom panel triggers a resize; a click on a collapsed panel does
        // nothing here.
        if (GEMNavInfoView.isBottomPanelExpanded(viewId = fragment.viewId))
        {
            // The size is sent as the enum ordinal, so reordering TNavInfoViewSize changes the
            // requested size. Passing false shrinks the view while leaving the bottom panel
            // collapsed.
            GEMNavInfoView.resize(
                fragment.viewId,
                GEMNavInfoView.TNavInfoViewSize.ESmall.ordinal,
                false
            )
        }
    }
}
