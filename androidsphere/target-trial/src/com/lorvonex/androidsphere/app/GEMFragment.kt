package com.lorvonex.androidsphere.app

import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.fragment.app.Fragment

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.utils.IOrientationChangeListener
import com.lorvonex.androidsphere.utils.IPendingFragmentAction

@Suppress("PropertyName")
abstract class GEMFragment : Fragment(), IOrientationChangeListener, IPendingFragmentAction {
    /**
     * Stored only for IPendingFragmentAction; callers decide when an open or close is pending.
     */
    private var pendingOpen = false
    private var pendingClose = false

    var shouldCloseFragment = false
    var isNightThemeOn = false

    override fun setPendingOpen(value: Boolean) {
        pendingOpen = value
    }

    override fun setPendingClose(value: Boolean) {
        pendingClose = value
    }

    override fun isPendingOpen(): Boolean {
        return pendingOpen
    }

    override fun isPendingClose(): Boolean {
        return pendingClose
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // No custom animation was requested, so the Fragment default is used.
        if (nextAnim == 0) return super.onCreateAnimation(transit, enter, nextAnim)

        val anim: Animation? = AnimationUtils.loadAnimation(activity, nextAnim)

        // Only pop_exit gets a listener, which calls onExitAnimationStart when the animation
        // starts; other animations notify nothing.
        if (nextAnim == R.anim.pop_exit) {
            anim?.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    onExitAnimationStart(animation)
                }

                override fun onAnimationEnd(animation: Animation) {}


                override fun onAnimationRepeat(animation: Animation) {}
            })
        }

        return anim
    }

    abstract override fun getFragmentTag(): String

    open fun onExitAnimationStart(animation: Animation?) {}

    /**
     * Method that is called each time the device changes orientation
     *
     * @param isLandscapeOrientation is the device in landscape orientation
     */
    abstract override fun onOrientationChanged(isLandscapeOrientation: Boolean)


    /**
     * Returns the proper icon resource id of the cancel icon resource based on the night theme state
     * and the number of visible fragments in the back stack.
     *
     * @param bkStackCount Number of visible fragments in the back stack
     * @return the resource id of the cancel icon
     */
    fun getExitIconRes(bkStackCount: Int = -1): Int {

        // A negative count, the default, always gives the plain cancel icon whatever the theme.
        // With more than two visible fragments a back arrow replaces the cancel icon. For example,
        // a count of 3 with the night theme gives the dark arrow, and a count of 2 gives the dark
        // cancel icon.
        return if (bkStackCount < 0) {
            R.drawable.ic_outline_cancel_34
        } else if (isNightThemeOn && bkStackCount > 2) {
            R.drawable.ic_outline_arrow_circle_left_24_dark
        } else if (!isNightThemeOn && bkStackCount > 2) {
            R.drawable.ic_outline_arrow_circle_left_24_light
        } else if (isNightThemeOn) {
            R.drawable.ic_cancel_outline_34_dark
        } else {
            R.drawable.ic_cancel_outline_34_light
        }
    }
}
