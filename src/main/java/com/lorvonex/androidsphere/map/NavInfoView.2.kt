package com.lorvonex.androidsphere.map

import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.view.marginBottom
import androidx.core.view.marginEnd
import androidx.core.view.marginStart
import androidx.core.view.marginTop
import androidx.core.view.updateMargins
import com.lorvonex.androidsphere.utils.IOrientationChangeListener

class NavInfoView : IOrientationChangeListener, IDriverAssistanceView {
    private lateinit var parent: MapActivity

    /**
     * Top margin used in landscape when the status bar is hidden.
     */
    private var defaultMargin: Int = 0

    /**
     * Together with statusBarIsHidden, this picks the margin branch in setStatusBarRelatedViews.
     */
    private var isLandscape: Boolean = false

    private var statusBarIsHidden: Boolean = false

    /**
     * Lays out the top panel, and in landscape also the navigation demo text or the speed panel,
     * depending on whether the status bar is hidden.
     */
    private fun setStatusBarRelatedViews() {
        if (statusBarIsHidden) {
            // With the status bar hidden, landscape keeps defaultMargin above the top panel, while
            // portrait puts it flush at the top.
            if (isLandscape) {
                (parent.contentMainBinding.navigationTopPanel.root.layoutParams as ViewGroup.MarginLayoutParams).updateMargins(
                    left = parent.contentMainBinding.navigationTopPanel.root.marginStart,
                    top = defaultMargin,
                    right = parent.contentMainBinding.navigationTopPanel.root.marginEnd,
                    bottom = parent.contentMainBinding.navigationTopPanel.root.marginBottom
                )
            } else {
                (parent.contentMainBinding.navigationTopPanel.root.layoutParams as ViewGroup.MarginLayoutParams).updateMargins(
                    left = parent.contentMainBinding.navigationTopPanel.root.marginStart,
                    top = 0,
                    right = parent.contentMainBinding.navigationTopPanel.root.marginEnd,
                    bottom = parent.contentMainBinding.navigationTopPanel.root.marginBottom
                )
            }

            // The margins are changed in place on the existing params, so the view has to be asked
            // for a new layout explicitly.
            parent.contentMainBinding.navigationTopPanel.root.requestLayout()

            // The demo text and speed panel are only moved in landscape; in portrait their margins
            // are left unchanged.
            if (isLandscape) {
                // Only one of the two views is adjusted: the demo text when it is visible,
                // otherwise the speed panel.
                if (parent.contentMainBinding.navigationDemoText.isVisible) {
                    val params = parent.contentMainBinding.navigationDemoText.layoutParams as ViewGroup.MarginLayoutParams
                    params.updateMargins(
                        left = parent.contentMainBinding.navigationDemoText.marginStart,
                        top = defaultMargin,
                        right = parent.contentMainBinding.navigationDemoText.marginEnd,
                        bottom = parent.contentMainBinding.navigationDemoText.marginBottom
                    )
                    // Assigning the params back to the view also requests a new layout, so no
                    // separate requestLayout call is needed here.
                    parent.contentMainBinding.navigationDemoText.layoutParams = params
                } else {
                    val params = parent.contentMainBinding.navigationSpeedPanel.root.layoutParams as ViewGroup.MarginLayoutParams
                    params.updateMargins(
                        left = parent.contentMainBinding.navigationSpeedPanel.root.marginStart,
                        top = defaultMargin,
                        right = parent.contentMainBinding.navigationSpeedPanel.root.marginEnd,
                        bottom = parent.contentMainBinding.navigationSpeedPanel.root.marginBottom
                    )
                    parent.contentMainBinding.navigationSpeedPanel.root.layoutParams = params
                }
            }
        } else {
            (parent.contentMainBinding.navigationTopPanel.root.layoutParams as ViewGroup.MarginLayoutParams).updateMargins(
                left = parent.contentMainBinding.navigationTopPanel.root.marginStart,
                top = parent.contentMainBinding.navigationTopPanel.root.marginTop + parent.getStatusBarHeight(),
                right = parent.contentMainBinding.navigationTopPanel.root.marginEnd,
                bottom = parent.contentMainBinding.navigationTopPanel.root.marginBottom
            )

            parent.contentMainBinding.navigationTopPanel.root.requestLayout()

            if (isLandscape) {
                if (parent.contentMainBinding.navigationDemoText.isVisible) {
                    val params = parent.contentMainBinding.navigationDemoText.layoutParams as ViewGroup.MarginLayoutParams
                    // Adds the status bar height to the current top margin rather than to a fixed
                    // base: a 16 px margin and a 24 px status bar give 40 px.
                    params.updateMargins(
                        left = parent.contentMainBinding.navigationDemoText.marginStart,
                        top = parent.contentMainBinding.navigationDemoText.marginTop + parent.getStatusBarHeight(),
                        right = parent.contentMainBinding.navigationDemoText.marginEnd,
                        bottom = parent.contentMainBinding.navigationDemoText.marginBottom
                    )
                    parent.contentMainBinding.navigationDemoText.layoutParams = params
                } else {
                    val params = parent.contentMainBinding.navigationSpeedPanel.root.layoutParams as ViewGroup.MarginLayoutParams
                    params.updateMargins(
                        left = parent.contentMainBinding.navigationSpeedPanel.root.marginStart,
                        top = parent.contentMainBinding.navigationSpeedPanel.root.marginTop + parent.getStatusBarHeight(),
                        right = parent.contentMainBinding.navigationSpeedPanel.root.marginEnd,
                        bottom = parent.contentMainBinding.navigationSpeedPanel.root.marginBottom
                    )
                    parent.contentMainBinding.navigationSpeedPanel.root.layoutParams = params
                }
            }
        }
    }

}
