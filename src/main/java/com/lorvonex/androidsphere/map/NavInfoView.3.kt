package com.lorvonex.androidsphere.map

import android.content.res.Resources
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.map.viewmodel.NavInfoViewModel
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.IOrientationChangeListener
import kotlin.jvm.internal.Ref
import kotlin.math.max

// Lays out the navigation info panels: the top panel, demo text, speed panel, lane panel and
// current street text are repositioned with constraint sets for portrait and
// landscape orientations.
class NavInfoView(private val parent: MapActivity, private val resources: Resources, private val defaultMargin : Int, private val speedPanelMargin : Int) : IOrientationChangeListener,
    IDriverAssistanceView {

    private lateinit var navInfoViewModel: NavInfoViewModel

    companion object {
        /**
         * Fraction of the screen width given to the navigation info panel in landscape. It is 0.55
         * in multi-window mode and 0.45 otherwise, so a 2000 px wide screen gives a 900 px panel.
         */
        fun getNavInfoPanelFactor(mapActivity : MapActivity) : Double {
            return if (AppUtils.isInMultiWindowMode(mapActivity)) {
                .55
            } else {
                .45
            }
        }
    }

    private var bottomRightFieldOffsetAsPercent = 0f

    private var statusBarIsHidden = false

    private fun adjustNavInfoConstraints(landscape: Boolean) {

        val constraintSet = ConstraintSet()
        val constraintParent = parent.contentMainBinding.constraintLayoutContainer

        val toolbarView = parent.contentMainBinding.mapTopToolbar.root

        // Below a visible toolbar, only the default margin is needed. Without the toolbar, the
        // status bar height is added so the panel does not sit under the status bar.
        val topPanelMargin = if (toolbarView.isVisible) {
            defaultMargin
        }
        else {
            parent.getStatusBarHeight() + defaultMargin
        }

        if (landscape) {
            val parent = parent
            val screenWidth = AppUtils.getScreenWidth(parent)
            val binding = parent.contentMainBinding
            val statBarHeight = parent.getStatusBarHeight()
            // Status bar height plus the default margin. This is the top offset used for the demo
            // text and the top panel when the status bar is shown.
            val newSpeedPanelMargin1 = statBarHeight + this.defaultMargin
            // Status bar height plus the speed panel margin. This is the top offset for the speed
            // panel when it hangs from the parent with the status bar shown.
            val newSpeedPanelHeight2 = statBarHeight + speedPanelMargin

            // In tracking mode, only the top and speed panels are re-anchored below the toolbar.
            // Widths, the guideline and the demo text are left as they are.
            if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ETracking.ordinal) {
                constraintSet.clone(constraintParent)

                if (toolbarView.isVisible)
                    constraintSet.connect(R.id.navigation_speed_panel, ConstraintSet.TOP, R.id.map_top_toolbar, ConstraintSet.BOTTOM, speedPanelMargin)
                else{
                    if (GEMApplication.runInFullScreenMode) {
                        constraintSet.connect(R.id.navigation_speed_panel, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                            ConstraintSet.TOP, speedPanelMargin)
                    }else
                        constraintSet.connect(R.id.navigation_speed_panel, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                        ConstraintSet.TOP, newSpeedPanelHeight2)

                }

                // Each group of connections is applied before the next clone(), so every later
                // clone() starts from the layout that already holds the earlier changes. Merging
                // the groups would change which anchors each step sees.
                constraintSet.applyTo(constraintParent)

                constraintSet.clone(constraintParent)
                constraintSet.connect(
                    R.id.navigation_top_panel,
                    ConstraintSet.TOP,
                    R.id.map_top_toolbar,
                    ConstraintSet.BOTTOM,
                    topPanelMargin
                )

                constraintSet.connect(
                    R.id.navigation_top_panel,
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START,
                    defaultMargin
                )
                constraintSet.applyTo(constraintParent)
            } else {
                val iNavInfoPanelWidthFactor = getNavInfoPanelFactor(parent)

                val navInfoPanelWidth = screenWidth * iNavInfoPanelWidthFactor

                // The panel itself is narrower than its column by a default margin on each side.
                // With a 900 px column and a margin of 16, it is 868 px.
                binding.navigationTopPanel.root.layoutParams.width = navInfoPanelWidth.toInt() - defaultMargin*2
                // The guideline sits at the same fraction as the panel width. The lane panel and
                // the street text anchor their start to this guideline, which keeps them to the
                // right of the panel.
                binding.bottomSheetGuideline.setGuidelinePercent(iNavInfoPanelWidthFactor.toFloat())
                binding.navigationMenuBottomSheet.root.layoutParams.width =
                    navInfoPanelWidth.toInt()
                (binding.currentStreetTextContainer.layoutParams as ConstraintLayout.LayoutParams)
                    .matchConstraintMaxWidth = navInfoPanelWidth.toInt()
                binding.currentRoadCodeImage.setMaxWidth(navInfoPanelWidth.toInt())
                binding.navigationTopPanel.navigationPanelContainer.setBackgroundResource(R.drawable.rounded_background_black)

                if (navInfoViewModel.isInSplitScreenMode()) {
                    binding.navigationDemoText.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    binding.navigationDemoText.layoutParams.width = navInfoPanelWidth.toInt()
                }

                // usedHeight starts at the status bar height. It is passed to the callback as a
                // shared IntRef, so the callback works on this same holder rather than on a copy
                // of the number.
                val usedHeight = Ref.IntRef().apply {
                    element = parent.getStatusBarHeight()
                }

                if (binding.navigationDemoText.isVisible) {
                    // The demo text's top margin is counted twice, once above and once below. With
                    // a status bar of 24, a measured height of 40 and a top margin of 8,
                    // usedHeight is 24 + 40 + 16 = 80. measuredHeight comes from the last measure
                    // pass, so it can lag a fresh text change.
                    usedHeight.element +=
                        binding.navigationDemoText.measuredHeight + ((binding.navigationDemoText.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                            ?: 0) * 2
                }

                val callback = AdjustNavInfoConstraintsCallback(parent, usedHeight, navInfoPanelWidth)

                // The callback does not run inline here. It is handed to GEMSdk.post and runs
                // after this method has applied the constraints below.
                GEMSdk.post(callback)

                // Offset the demo text by the status bar height unless it is hidden.
                constraintSet.clone(constraintParent)
                // In full screen, or with the status bar hidden, there is no status bar to clear,
                // so only the default margin is used.
                if (GEMApplication.runInFullScreenMode || statusBarIsHidden) {
                    constraintSet.connect(
                        R.id.navigation_demo_text, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                        ConstraintSet.TOP, defaultMargin
                    )
                }
                else
                {
                    constraintSet.connect(
                        R.id.navigation_demo_text, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                        ConstraintSet.TOP, newSpeedPanelMargin1
                    )
                }
                // This is the width left to the right of the panel, minus two margins. With 2000
                // px, a 0.45 factor and a margin of 16, it is 2000 - 900 - 32 = 1068 px.
                val marginFinal = screenWidth - navInfoPanelWidth - defaultMargin * 2
                // START is cleared so that only END anchors the demo text, which pins it to the
                // right edge.
                constraintSet.clear(R.id.navigation_demo_text, ConstraintSet.START)
                constraintSet.connect(
                    R.id.navigation_demo_text, ConstraintSet.END, ConstraintSet.PARENT_ID,
                    ConstraintSet.END, defaultMargin
                )
                constraintSet.applyTo(constraintParent)
                // Set after applyTo, so the limit applies to the view's new anchoring.
                binding.navigationDemoText.setMaxWidth(marginFinal.toInt())

                // Update the speed panel constraint according to the demo text.
                constraintSet.clone(constraintParent)
                // When the demo text is visible, the speed panel stacks under it. Otherwise the
                // speed panel falls back to the top of the parent.
                if (binding.navigationDemoText.isVisible) {
                    constraintSet.connect(
                        R.id.navigation_speed_panel, ConstraintSet.TOP,
                        R.id.navigation_demo_text, ConstraintSet.BOTTOM, speedPanelMargin
                    )
                } else {
                    if (GEMApplication.runInFullScreenMode || statusBarIsHidden) {
                        constraintSet.connect(
                            R.id.navigation_speed_panel, ConstraintSet.TOP,
                            ConstraintSet.PARENT_ID, ConstraintSet.TOP,
                            speedPanelMargin
                        )
                    }
                    else
                    {
                        constraintSet.connect(
                            R.id.navigation_speed_panel, ConstraintSet.TOP,
                            ConstraintSet.PARENT_ID, ConstraintSet.TOP,
                            newSpeedPanelHeight2
                        )
                    }
                }
                constraintSet.connect(
                    R.id.navigation_speed_panel, ConstraintSet.END,
                    ConstraintSet.PARENT_ID, ConstraintSet.END, speedPanelMargin
                )
                constraintSet.applyTo(constraintParent)

                // Update the instruction text constraint according to the status bar height.
                constraintSet.clone(constraintParent)
                constraintSet.connect(
                    R.id.navigation_top_panel, ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID, ConstraintSet.TOP, newSpeedPanelMargin1
                )
                constraintSet.connect(
                    R.id.navigation_top_panel, ConstraintSet.START,
                    ConstraintSet.PARENT_ID, ConstraintSet.START, defaultMargin
                )
                constraintSet.applyTo(constraintParent)
            }
        }
        else if (landscape.not()) {

            val parent = this.parent

            if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ETracking.ordinal) {
                val binding = parent.contentMainBinding
                val instructionPanel = binding.navigationTopPanel
                constraintSet.clone(constraintParent)
                constraintSet.connect(
                    R.id.navigation_top_panel, ConstraintSet.TOP, R.id.map_top_toolbar, ConstraintSet.BOTTOM, topPanelMargin
                )
                constraintSet.connect(R.id.navigation_top_panel, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, defaultMargin)
                constraintSet.applyTo(constraintParent)

                constraintSet.clone(constraintParent)
                constraintSet.connect(
                    R.id.navigation_speed_panel, ConstraintSet.TOP, R.id.map_top_toolbar, ConstraintSet.BOTTOM, speedPanelMargin
                )
                constraintSet.connect(R.id.navigation_speed_panel, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, speedPanelMargin)
                constraintSet.applyTo(constraintParent)
            }
            else {
                val binding = parent.contentMainBinding

                binding.navigationTopPanel.root.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                binding.navigationDemoText.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                // Portrait hides the street text and the road code image containers.
                binding.currentStreetTextContainer.isGone = true
                binding.currentRoadCodeImageContainer.isGone = true
                binding.navigationMenuBottomSheet.root.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT


                // This runs once, just before the next draw, after the width changes above have
                // been laid out, so the runnable sees the new sizes. The listener then removes
                // itself.
                OneShotPreDrawListener.add(binding.navigationTopPanel.root, NavInfoPreDrawRunnable(binding.navigationTopPanel.root, binding, parent))

                val instructionPanel = binding.navigationTopPanel
                constraintSet.clone(constraintParent)
                constraintSet.connect(
                    R.id.navigation_demo_text, ConstraintSet.TOP, R.id.navigation_top_panel,
                    ConstraintSet.BOTTOM, defaultMargin
                )
                constraintSet.connect(
                    R.id.navigation_demo_text, ConstraintSet.END, ConstraintSet.PARENT_ID,
                    ConstraintSet.END, defaultMargin
                )
                constraintSet.connect(
                    R.id.navigation_demo_text, ConstraintSet.START, ConstraintSet.PARENT_ID,
                    ConstraintSet.START, defaultMargin
                )
                constraintSet.applyTo(constraintParent)

                // The demo text may use the full width in portrait.
                binding.navigationDemoText.setMaxWidth(Int.MAX_VALUE)

                // The street text has a max width equal to the screen width
                // minus the maps text margin * 2
                val newMaxWidth =
                    AppUtils.getScreenWidth(this.parent) - parent.resources.getDimension(R.dimen.maps_text_gone_margin)
                        .toInt() * 2
                (binding.currentStreetTextContainer.layoutParams as ConstraintLayout.LayoutParams).matchConstraintMaxWidth =
                    newMaxWidth
                // The road code image gets the same maximum width as the street text container.
                binding.currentRoadCodeImage.setMaxWidth(newMaxWidth)

                // Update the speed panel constraint according to the demo text.
                constraintSet.clone(constraintParent)
                constraintSet.connect(
                    R.id.navigation_speed_panel, ConstraintSet.TOP,
                    if (binding.navigationDemoText.isVisible)
                        R.id.navigation_demo_text
                    else
                        R.id.navigation_top_panel, ConstraintSet.BOTTOM, speedPanelMargin
                )
                constraintSet.connect(
                    R.id.navigation_speed_panel, ConstraintSet.END,
                    ConstraintSet.PARENT_ID, ConstraintSet.END, (speedPanelMargin)
                )
                constraintSet.applyTo(constraintParent)

                val statusBarHeight = parent.getStatusBarHeight()
                constraintSet.clone(constraintParent)
                // In portrait, the top panel sits directly under the status bar and flush with the
                // left edge, and it spans the full width. Only its bottom corners are rounded,
                // which matches this position.
                constraintSet.connect(
                    R.id.navigation_top_panel, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP, statusBarHeight
                )
                constraintSet.connect(
                    R.id.navigation_top_panel, ConstraintSet.START, ConstraintSet.PARENT_ID,
                    ConstraintSet.START, 0
                )
                constraintSet.applyTo(constraintParent)

                instructionPanel.navigationPanelContainer.setBackgroundResource(R.drawable.bottom_rounded_black_button)
            }
        }
    }


    fun adjustLaneContainerPosition(landscape: Boolean) {

        val bottomSpacing = resources.getDimension(R.dimen.nav_speed_panel_sign_padding).toInt()
        val sideSpacing = resources.getDimension(R.dimen.small_padding).toInt()
        val constraintSet = ConstraintSet()
        val constraintParent = parent.contentMainBinding.constraintLayoutContainer

        if (landscape) {
            val parent = parent
            val screenWidth = AppUtils.getScreenWidth(parent)
            // When there is no lane image, the width counts only the two lateral paddings.
            val laneMaxAcceptableWidth = ((navInfoViewModel.navInfo.laneInfoImage?.width ?: 0) +
                    2 * parent.resources.getDimension(R.dimen.route_status_text_lateral_padding)).toDouble()

            val desiredPosition = (bottomRightFieldOffsetAsPercent * screenWidth)
            // Start offset that centres the lane panel on desiredPosition. With an offset of 0.75,
            // a screen of 2000 and a lane width of 340, it is 1500 - 170 = 1330.
            val positionMatchConstraint = desiredPosition - (laneMaxAcceptableWidth * 0.5)
            val navInfoPanelFactor = getNavInfoPanelFactor(parent)
            val maxSpeedPanelSize = screenWidth * navInfoPanelFactor
            val minSpaceBetweenNavInfoAndSpeedPanel = sideSpacing * 2
            // Width left beside the nav info column after the minimum gap. With 2000, 0.45 and a
            // small padding of 8, it is 2000 - 900 - 16 = 1084.
            val navInfoSpaceAvailable = screenWidth - maxSpeedPanelSize - minSpaceBetweenNavInfoAndSpeedPanel

            // A centred position at or left of sideSpacing cannot be honoured. The panel then
            // starts at the guideline instead.
            val laneContainerStartFromDivider = positionMatchConstraint <= sideSpacing
            if (laneContainerStartFromDivider) {
                constraintSet.clone(constraintParent)
                constraintSet.connect(
                    R.id.navigation_lane_panel, ConstraintSet.START,
                    R.id.bottom_sheet_guideline, ConstraintSet.END, sideSpacing
                )
                constraintSet.connect(R.id.navigation_lane_panel, ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, bottomSpacing)

                // If the lane panel is wider than the space available, its END is also pinned so
                // it is held between the guideline and the right edge. Otherwise END is cleared
                // and the panel keeps its own width.
                if (navInfoSpaceAvailable < laneMaxAcceptableWidth) {
                    constraintSet.connect(
                        R.id.navigation_lane_panel, ConstraintSet.END,
                        ConstraintSet.PARENT_ID, ConstraintSet.END, sideSpacing
                    )
                } else {
                    constraintSet.clear(R.id.navigation_lane_panel, ConstraintSet.END)
                }

                constraintSet.applyTo(constraintParent)
            } else {
                constraintSet.clone(constraintParent)
                // The computed offset is used as a start margin from the guideline, not from the
                // screen edge.
                constraintSet.connect(
                    R.id.navigation_lane_panel, ConstraintSet.START,
                    R.id.bottom_sheet_guideline, ConstraintSet.END, positionMatchConstraint.toInt()
                )

                constraintSet.connect(R.id.navigation_lane_panel, ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, bottomSpacing)

                constraintSet.clear(R.id.navigation_lane_panel, ConstraintSet.END)
                constraintSet.applyTo(constraintParent)
            }

        }
        else if (landscape.not()) {
            val parent = parent
            constraintSet.clone(constraintParent)
            constraintSet.connect(
                R.id.navigation_lane_panel, ConstraintSet.START,
                ConstraintSet.PARENT_ID, ConstraintSet.START, sideSpacing
            )

            // In portrait, the bottom margin clears the navigation menu bottom panel plus twice
            // the spacing. With a panel of 200 and a spacing of 12, it is 224.
            val yAxisMargin =
                bottomSpacing * 2 + parent.getNavigationMenuBottomPanelHeight()
            constraintSet.connect(
                R.id.navigation_lane_panel, ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, yAxisMargin
            )
            constraintSet.connect(
                R.id.navigation_lane_panel, ConstraintSet.END,
                ConstraintSet.PARENT_ID, ConstraintSet.END, sideSpacing
            )
            constraintSet.applyTo(constraintParent)
        }
    }


    private fun adjustCurrentStreetTextPosition(landscape: Boolean) {
        val parent = parent
        val screenWidth = AppUtils.getScreenWidth(parent)
        val bottomSpacing = parent.resources.getDimension(R.dimen.nav_speed_panel_sign_padding).toInt()
        val sideSpacing = parent.resources.getDimension(R.dimen.small_padding).toInt()
        val constraintParent = parent.contentMainBinding.constraintLayoutContainer
        val constraintSet = ConstraintSet()
        if (landscape) {
            val laneMaxAcceptableWidth =
                AppUtils.getTextWidth(parent.contentMainBinding.currentStreetText,
                    parent.contentMainBinding.currentStreetText.maxWidth)
            val cityTextWidth = if (parent.contentMainBinding.currentCityText.isVisible) AppUtils.getTextWidth(parent.contentMainBinding.currentCityText,
                parent.contentMainBinding.currentCityText.maxWidth) else 0
            // The container is sized for the wider of the street and city texts, plus big padding
            // on both sides. The city text counts only while it is visible.
            val streetTextViewWidth = max(laneMaxAcceptableWidth, cityTextWidth) + 2 * parent.resources.getDimension(R.dimen.big_padding).toInt()

            val desiredPosition = (bottomRightFieldOffsetAsPercent * screenWidth)
            // Same centring rule as for the lane panel, using the text container width.
            val positionMatchConstraint = desiredPosition - (streetTextViewWidth * 0.5)
            val navInfoPanelFactor = getNavInfoPanelFactor(parent)
            val maxSpeedPanelSize = screenWidth * navInfoPanelFactor
            val minSpaceBetweenNavInfoAndSpeedPanel = sideSpacing * 2
            val navInfoSpaceAvailable = screenWidth - maxSpeedPanelSize - minSpaceBetweenNavInfoAndSpeedPanel

            val laneContainerStartFromDivider = positionMatchConstraint <= sideSpacing

            if (laneContainerStartFromDivider) {
                constraintSet.clone(constraintParent)
                constraintSet.connect(
                    R.id.current_street_text_container, ConstraintSet.START,
                    R.id.bottom_sheet_guideline, ConstraintSet.END, sideSpacing
                )
                constraintSet.connect(R.id.current_street_text_container, ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, bottomSpacing)

                // A street text that is wider than the available space is pinned at both ends.
                // Otherwise it keeps its own width.
                if (navInfoSpaceAvailable < streetTextViewWidth) {
                    constraintSet.connect(
                        R.id.current_street_text_container, ConstraintSet.END,
                        ConstraintSet.PARENT_ID, ConstraintSet.END, sideSpacing
                    )
                } else {
                    constraintSet.clear(R.id.current_street_text_container, ConstraintSet.END)
                }

                constraintSet.applyTo(constraintParent)
            } else {
                constraintSet.clone(constraintParent)
                constraintSet.connect(
                    R.id.current_street_text_container, ConstraintSet.START,
                    R.id.bottom_sheet_guideline, ConstraintSet.END, positionMatchConstraint.toInt()
                )

                constraintSet.connect(R.id.current_street_text_container, ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, bottomSpacing)

                constraintSet.clear(R.id.current_street_text_container, ConstraintSet.END)
                constraintSet.applyTo(constraintParent)
            }

        }
        else if (landscape.not()) {
            val parent = parent
            constraintSet.clone(constraintParent)
            constraintSet.connect(
                R.id.current_street_text_container, ConstraintSet.START,
                ConstraintSet.PARENT_ID, ConstraintSet.START, sideSpacing
            )

            // This uses the same bottom clearance as the lane panel in portrait.
            val yAxisMargin =
                bottomSpacing * 2 + parent.getNavigationMenuBottomPanelHeight()
            constraintSet.connect(
                R.id.current_street_text_container, ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, yAxisMargin
            )
            constraintSet.connect(
                R.id.current_street_text_container, ConstraintSet.END,
                ConstraintSet.PARENT_ID, ConstraintSet.END, sideSpacing
            )
            constraintSet.applyTo(constraintParent)
        }
    }
}
