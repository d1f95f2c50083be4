package com.lorvonex.androidsphere.map

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.TypedValue
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.map.viewmodel.NavInfoViewModel
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.IOrientationChangeListener
import com.lorvonex.androidsphere.utils.setIsVisible

/**
 * Drives the navigation overlay of MapActivity from NavInfoViewModel. Panel widths are recomputed
 * on each refreshNavInfo call while in landscape.
 */
class NavInfoView(private val parent: MapActivity) : IOrientationChangeListener, IDriverAssistanceView {
    
    private var adasInfoHasText = false
    
    private var isLandscape = false

    private var navInfoMenuFragment: NavInfoMenuFragment? = null

    private val speedPanelBackgroundColor = ContextCompat.getColor(parent, R.color.speed_panel_background_dark)
    /**
     * Kept as a Long. The battery color expressions mix it with Int colors and convert back with
     * toInt(), which keeps the same ARGB bits.
     */
    private val greenColor = Color.GREEN.toLong()
    private val defaultMargin = parent.resources.getDimensionPixelSize(R.dimen.top_navigation_panel_padding_dp)
    private val speedPanelMargin = defaultMargin
    private val topPanelPadding = parent.resources.getDimensionPixelSize(R.dimen.top_panel_container_padding_dp)
    private val adasImgSize = parent.resources.getDimensionPixelSize(R.dimen.nav_adas_image_size_dp)
    private val smallPadding = parent.resources.getDimensionPixelSize(R.dimen.small_padding)

    private var adasPanelWidth = 0

    private var trafficPanelWidth = 0

    private var safetyPanelWidth = 0

    private var filledSpaceWidth = 0

    private var roadCodeImageSize = 0

    private var turnInstructionWidth = 0

    private var maxTopNavigationPanelWidth = 0

    private var bDisplayRoadCode = false

    private var bDisplayRouteInstruction = false

    private var bDisplayedRoadCode = false

    private var didSetElevationChartAttributes = false

    private lateinit var navInfoViewModel : NavInfoViewModel

    private fun handleSpeedInfo() {
        val speedPanelBinding = parent.contentMainBinding.navigationSpeedPanel

        val speedLimitSignBinding = speedPanelBinding.navSpeedLimitSign

        if (!navInfoViewModel.navInfo.currentSpeedLimit.isNullOrEmpty()) {
            val speedLimitSignRoot = speedLimitSignBinding.root
            setIsVisible(speedLimitSignRoot, true)
            var speedLimitFontSize = navInfoViewModel.resources.getDimensionPixelSize(R.dimen.nav_speed_panel_text_size_dp).toFloat()

            // A limit of three or more characters shrinks the text to 80%, e.g. 40px becomes 32px.
            if (navInfoViewModel.navInfo.currentSpeedLimit!!.length >= 3) {
                // reduce it by 20% because the speed limit has 3 digits
                speedLimitFontSize *= 0.8f
            }

            val navCurrentSpeedLimit = speedPanelBinding.navSpeedLimitSign.navCurrentSpeedLimit
            navCurrentSpeedLimit.setTextSize(TypedValue.COMPLEX_UNIT_PX, speedLimitFontSize)

            // Text is assigned only when it differs, so an unchanged value does not trigger a new
            // layout pass.
            if (navCurrentSpeedLimit.text != navInfoViewModel.navInfo.currentSpeedLimit)
                navCurrentSpeedLimit.text = navInfoViewModel.navInfo.currentSpeedLimit
        }
        else {
            val speedLimitSignRoot = speedLimitSignBinding.root
            setIsVisible(speedLimitSignRoot, false)
        }
        
        if (!navInfoViewModel.navInfo.currentSpeed.isNullOrEmpty()) {
            val speedCardView = speedPanelBinding.root
            speedCardView.visibility = View.VISIBLE
            
            // Keep the speed panel's top gone margin below the status bar unless running in full screen
            val constraintSet = ConstraintSet()
            constraintSet.clone(parent.contentMainBinding.constraintLayoutContainer)
            // The gone margin only takes effect while the view the panel is anchored to at the top
            // is gone.
            constraintSet.setGoneMargin(R.id.navigation_speed_panel, ConstraintSet.TOP, (if (GEMApplication.runInFullScreenMode) speedPanelMargin else (parent.getStatusBarHeight() + speedPanelMargin)))
            constraintSet.applyTo(parent.contentMainBinding.constraintLayoutContainer)

            if (speedPanelBinding.navCurrentSpeed.text != navInfoViewModel.navInfo.currentSpeed)
                speedPanelBinding.navCurrentSpeed.text = navInfoViewModel.navInfo.currentSpeed

            if (speedPanelBinding.navCurrentSpeedUnit.text != navInfoViewModel.navInfo.currentSpeedUnit)
                speedPanelBinding.navCurrentSpeedUnit.text = navInfoViewModel.navInfo.currentSpeedUnit

            // A null isOverspeeding is treated as not overspeeding.
            if (navInfoViewModel.navInfo.isOverspeeding == true) {
                speedCardView.setCardBackgroundColor(speedPanelBackgroundColor)
                val whiteColor = ContextCompat.getColor(parent, android.R.color.white)
                speedPanelBinding.navCurrentSpeed.setTextColor(whiteColor)
                speedPanelBinding.navCurrentSpeedUnit.setTextColor(whiteColor)
                
                // Apply the battery indicator color filters
                speedPanelBinding.batteryIndicatorBackground.setColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY))
                speedPanelBinding.batteryIndicatorFillBackground.setColorFilter(PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY))
                speedPanelBinding.chargingIndicator.setColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY))
                
                // Integer division by ten turns any level below 10 into 0, which shows red.
                // Charging takes precedence and shows green at any level.
                val batteryLevel = (GEMApplication.batteryLevel/10).toInt()
                val batteryForegroundColor = if (GEMApplication.isBatteryCharging) greenColor
                                             else if (batteryLevel < 1) Color.RED
                                             else Color.WHITE
                speedPanelBinding.batteryIndicatorForeground.setColorFilter(PorterDuffColorFilter(batteryForegroundColor.toInt(), PorterDuff.Mode.MULTIPLY))
            }
            else {
                val backgroundColor = ContextCompat.getColor(parent, if (parent.isNightThemeOn()) R.color.speed_panel_background_dark else R.color.speed_panel_background_light)
                val foregroundColor = if (parent.isNightThemeOn()) Color.WHITE else Color.BLACK

                speedCardView.setCardBackgroundColor(backgroundColor)
                speedPanelBinding.navCurrentSpeed.setTextColor(foregroundColor)
                speedPanelBinding.navCurrentSpeedUnit.setTextColor(foregroundColor)
                
                // Apply the battery indicator color filters with the appropriate colors based on the theme
                speedPanelBinding.batteryIndicatorBackground.setColorFilter(PorterDuffColorFilter(foregroundColor, PorterDuff.Mode.MULTIPLY))
                speedPanelBinding.batteryIndicatorFillBackground.setColorFilter(PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY))
                speedPanelBinding.chargingIndicator.setColorFilter(PorterDuffColorFilter(foregroundColor, PorterDuff.Mode.MULTIPLY))
                
                val batteryLevel = (GEMApplication.batteryLevel/10).toInt()
                val batteryForegroundColor = if (GEMApplication.isBatteryCharging) greenColor
                                             else if (batteryLevel < 1) Color.RED
                                             else foregroundColor
                speedPanelBinding.batteryIndicatorForeground.setColorFilter(PorterDuffColorFilter(batteryForegroundColor.toInt(), PorterDuff.Mode.MULTIPLY))
            }
        }
        else {
            val speedCardView = speedPanelBinding.root
            speedCardView.visibility = View.GONE
        }
    }

    private fun handleRouteProfileInfo() {
        // Chart attributes are applied only once per NavInfoView instance.
        if (!didSetElevationChartAttributes) {
            refreshRouteProfile()

            didSetElevationChartAttributes = true
        }

        val profileBinding = parent.contentMainBinding.navigationTopPanel

        // In landscape the panel takes a fraction of the screen minus both side margins. For
        // example, 1920px at 0.45 gives 864px, minus 2 * defaultMargin.
        profileBinding.root.layoutParams.width = if (isLandscape) (AppUtils.getScreenWidth(parent) * getNavInfoPanelFactor(parent)).toInt() - (2 * defaultMargin )  else ConstraintLayout.LayoutParams.MATCH_PARENT

        val navElevationChart = profileBinding.navElevationChart
        navElevationChart.visibility = View.VISIBLE

        navElevationChart.data?.let { combinedData ->
            val lineDataSet = navElevationChart.data.getDataSetByIndex(0) as IBarLineScatterCandleBubbleDataSet
            // Finds the entry closest to the traveled distance. xValues and yValues must line up
            // index for index with data set 0, or the highlight lands on the wrong point.
            val entryIndex = lineDataSet.getEntryIndex(navInfoViewModel.navInfo.traveledDistance.toFloat(), navInfoViewModel.navInfo.chartYValue, DataSet.Rounding.CLOSEST)

            navElevationChart.highlightValue(Highlight(navInfoViewModel.xValues[entryIndex], navInfoViewModel.yValues[entryIndex], 0, 0))
        }

        val steepnessContainer = profileBinding.steepnessContainer
        steepnessContainer.visibility = View.VISIBLE

        val profileInfo = navInfoViewModel.navInfo

        // Handle the steepness image logic
        val steepnessImage = profileBinding.steepnessImage
        steepnessImage.setBackgroundColor(AppUtils.getColor(profileInfo.steepnessColor))
        steepnessImage.setImageBitmap(profileInfo.steepnessImage)
        profileBinding.steepnessText.text = profileInfo.steepnessText
        
        profileBinding.roadInstructionContainer.visibility = View.GONE
    }

    private fun hideRouteProfileInfo(topPanelWidth: Int) {
        val profileBinding = parent.contentMainBinding.navigationTopPanel

        val navElevationChart = profileBinding.navElevationChart
        navElevationChart.visibility = View.GONE

        val steepnessContainer = profileBinding.steepnessContainer
        steepnessContainer.visibility = View.GONE

        // The road instruction row is shown only for navigation instructions, and its landscape
        // width comes from the content-fitted topPanelWidth.
        if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ENavigationInstruction.ordinal) {
            val roadInstructionContainer = profileBinding.roadInstructionContainer
            roadInstructionContainer.visibility = View.VISIBLE

            profileBinding.root.layoutParams.width = if (!isLandscape) ConstraintLayout.LayoutParams.MATCH_PARENT else topPanelWidth
        }
    }

    fun refreshNavInfo() {
        // The HUD type never updates the map panels. It only refreshes the HUD activity, and only
        // when that activity is on top.
        if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.EHeadUpDisplay.ordinal) {
            (GEMApplication.topActivity as? HeadUpDisplayActivity)?.let {
                it.refreshNavInfo()
                return // If we are on the HUD Window then return after refreshing the HUD nav info
            }

            return
        }

        // A null result counts as a failed load and leaves the panels unchanged.
        if (navInfoViewModel.loadNavInfoData(parent) != true)
            return

        // A square screen counts as portrait.
        isLandscape = AppUtils.getScreenWidth(parent) > AppUtils.getScreenHeight(parent)

        // Width bookkeeping is reset so each landscape refresh starts from zero. In portrait these
        // fields keep their last values, and topPanelWidth is not applied.
        if (isLandscape) {
            trafficPanelWidth = 0
            safetyPanelWidth = 0
            roadCodeImageSize = 0
            turnInstructionWidth = 0
            // The ADAS panel counts only when there is at least one image, e.g. a 48px image with
            // 4px padding on both sides gives 56px.
            adasPanelWidth = if (navInfoViewModel.navInfo.getNADASImagesCount() > 0) adasImgSize + (2 * smallPadding)
            else 0
            maxTopNavigationPanelWidth =
                (AppUtils.getScreenWidth(parent) * getNavInfoPanelFactor(parent) - (2 * defaultMargin)).toInt()
            filledSpaceWidth = adasPanelWidth + (2 * topPanelPadding)
        }

        val infoBinding = parent.contentMainBinding
        val profileBinding = infoBinding.navigationTopPanel

        bDisplayRoadCode = true
        bDisplayRouteInstruction = true
        bDisplayedRoadCode = false

        // handle auto zoom button
        handleAutoZoomInfo()

        if (!navInfoViewModel.navInfo.statusText.isNullOrEmpty()) {
            // handle status info
            handleStatusInfo()
        }
        else {
            profileBinding.statusText.visibility = View.GONE

            if (navInfoViewModel.navInfoType != GEMNavInfoView.TNavInfoType.ETracking.ordinal) {
                // handle turn info
                handleTurnInfo()

                // handle next signpost info
                handleSignPostInfo()

                // handle road code info
                handleRoadCodeInfo()

                // handle route instruction info
                handleTurnInstructionInfo()

                // handle traffic info
                handleTrafficInfo()

                if (isLandscape) {
                    // Only the larger of the road code image and the turn instruction adds to the
                    // filled width.
                    filledSpaceWidth += maxOf(roadCodeImageSize, turnInstructionWidth)
                }
            }
        }

        // handle safety camera alarm info
        if (navInfoViewModel.navInfo.safetyCameraAlarmImage != null) {
            handleSafetyAlarmInfo()
        }

        // handle social alarm info
        else
            handleSocialAlarmInfo()

        // Fit the width of the top panel to its content in landscape
        val topPanelWidth = minOf(maxOf(maxOf(trafficPanelWidth, safetyPanelWidth), filledSpaceWidth) + AppUtils.getSizeInPixelsFromMM(1), maxTopNavigationPanelWidth)
        // topPanelWidth is the widest of the traffic panel, the safety panel and the filled
        // content, plus 1 mm, capped at maxTopNavigationPanelWidth. It is applied only here and in
        // hideRouteProfileInfo, both for landscape.
        if (isLandscape) {
            if (navInfoViewModel.navInfoType != GEMNavInfoView.TNavInfoType.ETracking.ordinal) {
                // The width is left alone when it already matches. With a route profile shown,
                // handleRouteProfileInfo sets the width instead.
                if (infoBinding.navigationTopPanel.root.layoutParams.width == topPanelWidth)
                    Unit
                else if (!navInfoViewModel.hasRouteProfileView)
                    infoBinding.navigationTopPanel.root.layoutParams.width = topPanelWidth
            }
        }

        if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ENavigationInstruction.ordinal) {
            if (navInfoMenuFragment != null) {
                navInfoMenuFragment!!.refreshNavInfo()
            }
            // handle current street name info
            handleCurrentStreetNameInfo()

            // handle lane info
            if (infoBinding.navigationTopPanel.statusText.visibility == View.VISIBLE)
                infoBinding.navigationLanePanel.root.visibility = View.GONE
            else handleLaneInfo()

            // handle better route info
            handleBetterRouteInfo()
        }

        // handle speed panel update
        if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ENavigationInstruction.ordinal ||
            navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ETracking.ordinal) {
            // The speed panel is updated only in navigation and tracking modes.
            handleSpeedInfo()
        }

        if (navInfoViewModel.hasRouteProfileView)
            handleRouteProfileInfo()
        else
            hideRouteProfileInfo(topPanelWidth)
    }

    override fun closeDriverAssistanceView() {
        val profileBinding = parent.contentMainBinding.navigationTopPanel
        profileBinding.adasImage.visibility = View.GONE
        profileBinding.adasContainer.visibility = View.GONE
    }

    fun refreshDriverAssistanceImage() {
        navInfoViewModel.loadDriverAssistanceImage()

        val profileBinding = parent.contentMainBinding.navigationTopPanel

        if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ETracking.ordinal) {
            val navigationPanelContainer = profileBinding.navigationPanelContainer
            setIsVisible(navigationPanelContainer, navInfoViewModel.navInfo.getNADASImagesCount() != 0)
        }

        // Visibility is recorded before the update so a show/hide change can be detected. The ADAS
        // panel width feeds the top panel layout, so a change forces a full refresh in navigation
        // mode.
        val lastVisibility = profileBinding.adasContainer.visibility

        setDriverAssistanceImage(navInfoViewModel, profileBinding.adasContainer, profileBinding.adasImage, adasInfoHasText)

        // if the visibility of the adas image changed, refresh the nav info
        if (lastVisibility != profileBinding.adasContainer.visibility) {
            if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ENavigationInstruction.ordinal) {
                refreshNavInfo()
            }
        }
    }

    companion object {
        /**
         * The panel takes 55% of the screen width in multi-window mode and 45% otherwise.
         */
        fun getNavInfoPanelFactor(mapActivity: MapActivity): Double {
            if (AppUtils.isInMultiWindowMode(mapActivity))
                return 0.55
            return 0.45
        }
    }
}
