package com.lorvonex.androidsphere.map

import androidx.viewpager2.widget.ViewPager2

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.utils.OnSwipeTouchListener

/**
 * Class which represents the logic for swiping the ViewPager via a custom touch gesture.
 *
 * Swiping left moves from the first page to the second one and swiping right moves from the second page back to
 * the first one, only when there are at least two pages.
 *
 * In case of click, swipe up and swipe down, we perform a click on the navigation menu bottom sheet.
 * In other words, we allow the bottom sheet to handle these events.
 *
 * @property fragment The [NavInfoMenuFragment] reference which holds the ViewPager2 adapter.
 * @property pager The [ViewPager2] which is bound to the TextView view pager from the custom layout
 * @param application The Android application, passed to the [OnSwipeTouchListener] constructor.
 * @see OnSwipeTouchListener.onSwipeLeft
 * @see OnSwipeTouchListener.onSwipeRight
 * @see OnSwipeTouchListener.onSwipeUp
 * @see OnSwipeTouchListener.onSwipeDown
 * @see OnSwipeTouchListener.onClick
 * */
class PagerSwipeListener(private val fragment: NavInfoMenuFragment,
                         private val pager: ViewPager2,
                         application: GEMApplication) : OnSwipeTouchListener(application)
{
    /**
     * A null adapter means nothing happens. The return inside let leaves the whole method, since
     * let is inline.
     */
    override fun onSwipeLeft()
    {
        fragment.navMenuTextsPagerAdapter?.let {
            //Only swipe when there are at least two pages
            if (it.itemCount < 2) return
            // Only page 0 moves forward, to page 1, with smooth scrolling; a left swipe on any
            // later page is ignored.
            if (pager.currentItem == 0) pager.setCurrentItem(1, true)
        }
    }

    override fun onSwipeRight()
    {
        fragment.navMenuTextsPagerAdapter?.let {
            //Only swipe when there are at least two pages
            if (it.itemCount < 2) return
            // Only page 1 moves back to page 0; a right swipe on page 0 or beyond page 1 is
            // ignored.
            if (pager.currentItem == 1) pager.setCurrentItem(0, true)
        }
    }

    /**
     * Vertical swipes and clicks are all turned into a click on the bottom sheet root, so its
     * click listener decides the outcome for all three.
     */
    override fun onSwipeUp()
    {
        //Allow the bottomSheet to handle this event
        fragment.parent.contentMainBinding.navigationMenuBottomSheet.root.performClick()
    }

    override fun onSwipeDown()
    {
        //Allow the bottomSheet to handle this event
        fragment.parent.contentMainBinding.navigationMenuBottomSheet.root.performClick()
    }

    override fun onClick()
    {
        //Allow the bottomSheet to handle this event
        fragment.parent.contentMainBinding.navigationMenuBottomSheet.root.performClick()
    }
}
