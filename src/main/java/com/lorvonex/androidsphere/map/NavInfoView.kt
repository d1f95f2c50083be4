package com.lorvonex.androidsphere.map

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.map.viewmodel.NavInfoViewModel
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.IOrientationChangeListener

/**
 * This class shows and hides the navigation overlay panels on the map activity. It is driven by
 * showNavInfo and hideNavInfo.
 */
class NavInfoView (val parent:MapActivity):IOrientationChangeListener,IDriverAssistanceView{

    // Fields
    internal var navInfoViewModel = ViewModelProvider(parent, object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return NavInfoViewModel() as T
        }
    }).get(NavInfoViewModel::class.java)
    private var isMetricSystem = true

    private val trafficPanelBackgroundColor = Color.rgb( 255, 175 , 63 )
    private val speedPanelBackgroundColor = Color.rgb( 225, 55 , 55 )
    private val greenColor = 0xff5fd34c
    private val nDemoAnimationSteps = 80
    private val nDemoAnimationDuration = 4000
    private val nSocialAlarmAnimationTimeMs: Long = 60

    private val resources = parent.resources
    private val defaultMargin = resources.getDimension( R.dimen.nav_speed_panel_sign_padding ).toInt()
    private val speedPanelMargin = resources.getDimension( R.dimen.map_buttons_padding ).toInt()
    private val turnImageSize = resources.getDimension( R.dimen.nav_top_panel_big_img_size ).toInt()
    private val topPanelPadding = resources.getDimension( R.dimen.nav_top_panel_padding ).toInt()
    private val trafficDelayMargin = resources.getDimension( R.dimen.nav_top_panel_traffic_delay_margin ).toInt()
    private val adasImgSize = resources.getDimension( R.dimen.nav_top_panel_adas_img_size ).toInt()
    private val smallPadding = resources.getDimension( R.dimen.small_padding ).toInt()
    private val turnMinWidth = resources.getDimension( R.dimen.nav_top_panel_turn_min_width ).toInt()

    private var bDisplayRoadCode = true
    private var bDisplayRouteInstruction = true
    private var displayCurrentStreetName = false
    private var bDisplayedRoadCode = false

    private var hideBatteryIndicator = false
    private var isAutoZoomButtonVisible = false
    var statusBarIsHidden = false

    private var didSetElevationChartAttributes = false
    private var safetyPanelWidth = 0
    private var trafficPanelWidth = 0
    private var maxTopNavigationPanelWidth = 0
    private var adasPanelWidth = 0
    private var filledSpaceWidth = 0
    private var adasInfoHasText = false
    private var isLandscape = false

    private var bottomRightFieldOffsetAsPercent = 0f
    private var roadCodeImageSize = 0
    private var turnInstructionWidth = 0

    private var navInfoMenuFragment:NavInfoMenuFragment? = null

    private var nDemoAnimationCount = 0
    private var socialAlarmTimeOutStop: Long = 0
    private var socialAlarmTimeOutMs = 0

    /**
     * Displays the navigation information based on the provided parameters.
     *
     * @param viewId the ID of the view
     * @param infoType the type of navigation information to display
     * @param demoText the demo text to be displayed
     * @param isRecording indicates if the recording is ongoing
     * @param isMetricSystem indicates if the measurement system is metric
     * @param isAutoZoomButtonVisible indicates if the auto zoom button should be visible
     * @param hideStatusBar indicates if the status bar should be hidden
     * @param hideBatteryIndicator indicates if the battery indicator should be hidden
     * @param displayCurrentStreetName indicates if the current street name should be displayed
     * @param adasInfoHasText indicates if the ADAS information has text
     * @param bottomRightFieldOffsetAsPercent the offset of the bottom-right field as a percentage
     */
    fun showNavInfo(
        viewId: Long,
        infoType: Int,
        demoText: String?,
        isRecording: Boolean,
        isMetricSystem: Boolean,
        isAutoZoomButtonVisible: Boolean,
        hideStatusBar: Boolean,
        hideBatteryIndicator: Boolean,
        displayCurrentStreetName: Boolean,
        adasInfoHasText: Boolean,
        bottomRightFieldOffsetAsPercent: Float
    ) {
        navInfoViewModel.viewId = viewId
        navInfoViewModel.navInfoType = infoType

        // In head-up display mode this method only launches HeadUpDisplayActivity and returns, so
        // none of the panel setup below runs and no orientation listener is registered. If
        // topActivity is null, nothing is started, but the method still returns.
        if (infoType == GEMNavInfoView.TNavInfoType.EHeadUpDisplay.ordinal && GEMApplication.topActivity !is HeadUpDisplayActivity) {
            val headUpDisplayIntent = Intent(parent, HeadUpDisplayActivity::class.java)
            headUpDisplayIntent.putExtra("isMetricSystem", isMetricSystem)
            headUpDisplayIntent.putExtra("viewId", viewId)
            GEMApplication.topActivity?.startActivity(headUpDisplayIntent)
            return
        }

        // The matching removal is in hideNavInfo.
        parent.addOrientationChangeListener(this)
        statusBarIsHidden = hideStatusBar
        this.displayCurrentStreetName = displayCurrentStreetName
        this.hideBatteryIndicator = hideBatteryIndicator
        this.isMetricSystem = isMetricSystem
        this.isAutoZoomButtonVisible = isAutoZoomButtonVisible
        this.adasInfoHasText = adasInfoHasText
        this.bottomRightFieldOffsetAsPercent = bottomRightFieldOffsetAsPercent

        navInfoViewModel.navInfoType = infoType

        // Orientation is sampled once here. Later changes arrive through the orientation listener.
        isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        navInfoViewModel.setInSplitScreenMode(AppUtils.isInMultiWindowMode(parent))

        val binding = parent.contentMainBinding
        binding.autoZoomButton.setOnClickListener {
            GEMSdk.post { navInfoViewModel.onAutoZoomButtonPressed() }
        }

        val topPanelBinding = binding.navigationTopPanel

        topPanelBinding.root.visibility = View.VISIBLE

        val navigationPanelContainer = topPanelBinding.navigationPanelContainer
        (navigationPanelContainer.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, (navigationPanelContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0, (navigationPanelContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0, (navigationPanelContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        // Touches on the panel go to the activity's onTouchEvent, and its result decides whether
        // the event is consumed.
        navigationPanelContainer.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return parent.onTouchEvent(event)
            }
        })

        // Show or hide the status bar
        if (GEMApplication.runInFullScreenMode) {
            hideStatusBar()
        } else if (hideStatusBar) {
            hideStatusBar()
        } else {
            showStatusBar()
        }

        // This must run after the status bar visibility has been decided above.
        setStatusBarRelatedViews()

        if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ENavigationInstruction.ordinal) {
            // This guard keeps a second menu fragment from being created while one is already
            // current.
            if (parent.currentFragment != "NavInfoMenuFragment") {
                parent.hideBottomPanel()
                navInfoMenuFragment = NavInfoMenuFragment.newInstance(parent, navInfoViewModel, isLandscape)
                navInfoMenuFragment?.also {
                    // The fragment is dispatched 300 ms after hideBottomPanel. The lambda holds
                    // the instance created here, so clearing navInfoMenuFragment during that delay
                    // does not stop the dispatch.
                    GEMApplication.uiHandler.postDelayed({
                    parent.fragmentDispatcher.dispatchFragment(it, "NavInfoMenuFragment")
                }, 300L)
                }
            }

            // A tap toggles only between collapsed and expanded, and only while swiping is
            // enabled. Dragging, settling and other states are left unchanged.
            binding.navigationMenuBottomSheet.root.setOnClickListener {
                parent.navigationMenuBottomSheetView.navigationMenuBottomSheetBehavior?.also {
                    if (it.swipeEnabled) {
                        when (it.state) {
                            BottomSheetBehavior.STATE_COLLAPSED -> {
                                it.state = BottomSheetBehavior.STATE_EXPANDED
                            }

                            BottomSheetBehavior.STATE_EXPANDED -> {
                                it.state = BottomSheetBehavior.STATE_COLLAPSED
                            }
                        }
                    }
                }
            }

            if (demoText != null) {
                val demoTextView = binding.navigationDemoText
                demoTextView.visibility = View.VISIBLE
                demoTextView.text = demoText
                // The animation is posted rather than run inline, with nDemoAnimationDuration
                // (4000 ms) and nDemoAnimationSteps (80) as arguments.
                GEMApplication.uiHandler.post { updateDemoTextAnimation(nDemoAnimationDuration, nDemoAnimationSteps) }
            }
        }

        val constraintSet = ConstraintSet()
        constraintSet.clone(parent.contentMainBinding.constraintLayoutContainer)

        // Update constraints for positioning elements
        constraintSet.connect(R.id.compass, ConstraintSet.TOP, R.id.navigation_speed_panel, ConstraintSet.BOTTOM,
            GEMApplication.appResources.getDimensionPixelSize(R.dimen.map_buttons_padding))
        constraintSet.applyTo(parent.contentMainBinding.constraintLayoutContainer)

        // Configure UI elements based on navigation info type
        if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ETracking.ordinal) {
            val topPanel = parent.contentMainBinding.navigationTopPanel

            // In tracking mode the container is shown only when there are ADAS images.
            if (navInfoViewModel.navInfo.nADASImagesCount == 0) {
                topPanel.navigationPanelContainer.visibility = View.GONE
            } else {
                topPanel.navigationPanelContainer.visibility = View.VISIBLE
            }
            topPanel.navigationPanel.minimumHeight = 0
            topPanel.turnPanel.visibility = View.GONE
            topPanel.roadInstructionContainer.visibility = View.GONE
            topPanel.navigationPanelContainer.setBackgroundResource(R.drawable.rounded_background_black)

            val padding = parent.resources.getDimension(R.dimen.small_padding).toInt()
            val imgSize = parent.resources.getDimension(R.dimen.nav_top_panel_adas_img_size).toInt()
            // The width fits exactly one ADAS image with padding on both sides. For example, a
            // padding of 8 px and an image of 48 px give 8 * 2 + 48 = 64 px.
            topPanel.navigationPanelContainer.layoutParams.width = padding * 2 + imgSize
        } else {
            val topPanel = parent.contentMainBinding.navigationTopPanel
            topPanel.navigationPanelContainer.visibility = View.VISIBLE
            // The same views are reused across modes, so the width, minimum height and visibility
            // that tracking mode changed are restored here.
            topPanel.navigationPanelContainer.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT

            topPanel.turnPanel.visibility = View.VISIBLE
            topPanel.navigationPanel.minimumHeight = parent.resources.getDimension(R.dimen.nav_top_panel_min_height).toInt()
            topPanel.roadInstructionContainer.visibility = View.VISIBLE

            // Set touch listener on turn panel
            topPanel.turnPanel.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    return parent.onTouchEvent(event)
                }
            })
        }

        // Adjust constraints based on landscape/portrait orientation
        adjustNavInfoConstraints(isLandscape)

        // Update the navigation information
        refreshNavInfo()

        // Set battery indicator
        val batteryLevel = GEMApplication.getBatteryLevel()
        val isBatteryCharging = GEMApplication.isBatteryCharging()
        setBatteryIndicator(hideBatteryIndicator, batteryLevel, isBatteryCharging)

        // Refresh route profile chart if available
        if (navInfoViewModel.hasRouteProfileView && !didSetElevationChartAttributes) {
            refreshRouteProfile()
            didSetElevationChartAttributes = true
        }

        // Display the recording indicator if needed
        if (isRecording) {
            showRecordingIndicator()
        }
    }

    /**
     * Hides the navigation information panel.
     */
    fun hideNavInfo() {
        // This mirrors the head-up display branch of showNavInfo: the activity is finished and
        // nothing else is reset, so navInfoType keeps the head-up display value.
        if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.EHeadUpDisplay.ordinal && GEMApplication.topActivity is HeadUpDisplayActivity) {
            GEMApplication.topActivity?.finish()
            return
        }

        parent.removeOrientationChangeListener(this)

        // Clearing both values stops any pending social alarm timeout from carrying over to the
        // next show.
        socialAlarmTimeOutStop = 0
        socialAlarmTimeOutMs = 0

        val binding = parent.contentMainBinding
        binding.navigationTopPanel.recordImage.visibility = View.GONE
        binding.navigationTopPanel.recordImage.clearAnimation()
        binding.navigationTopPanel.root.visibility = View.GONE
        binding.navigationTopPanel.trafficPanel.visibility = View.GONE
        binding.navigationTopPanel.alarmPanel.visibility = View.GONE
        binding.navigationTopPanel.adasContainer.visibility = View.GONE
        binding.navigationSpeedPanel.root.visibility = View.GONE
        binding.navigationLanePanel.root.visibility = View.GONE
        binding.navigationDemoText.visibility = View.GONE
        binding.currentStreetTextContainer.visibility = View.GONE
        binding.currentRoadCodeImageContainer.visibility = View.GONE
        binding.betterRouteText.visibility = View.GONE
        binding.autoZoomButton.visibility = View.GONE
        binding.trackingAlarmPanel.root.visibility = View.GONE
        binding.trackingSocialAlarmPanel.root.visibility = View.GONE
        binding.trafficSignRecognitionImage.visibility = View.GONE

        // Every type check compares against an enum ordinal, which is never negative. With -1, no
        // type branch matches until showNavInfo sets the type again.
        navInfoViewModel.navInfoType = -1
        navInfoViewModel.navInfo.nADASImagesCount = 0

        refreshDriverAssistanceText("")

        // The elvis branch runs only when there is no menu fragment, because the let block always
        // yields Unit. So onViewClosed is called here only in that case. A fragment that is not
        // yet in the stack cannot be popped, so it is flagged to close itself instead.
        navInfoMenuFragment?.let {
            if (it.tag != null) {
                if (parent.fragmentIsInStack(it.tag!!)) {
                    parent.fragmentDispatcher.popFragment(it)
                } else {
                    it.shouldCloseFragment = true
                }
            }
            navInfoMenuFragment = null
        } ?: GEMNavInfoView.onViewClosed(navInfoViewModel.viewId)

        val constraintSet = ConstraintSet()
        constraintSet.clone(parent.contentMainBinding.constraintLayoutContainer)

        val buttonMarginInPx = parent.resources.getDimensionPixelSize(R.dimen.map_buttons_padding)

        // In landscape, the route description sheet sits at the side, so the button is shifted
        // right by the sheet's measured width. That width is 0 if the sheet has not been measured
        // yet. In portrait, the button is raised by the bottom panel height instead.
        if (parent.currentFragment == "RouteDescriptionFragment") {
            if (isLandscape) {
                val width = binding.navigationMenuBottomSheet.root.measuredWidth
                constraintSet.connect(R.id.bottom_left_button, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, buttonMarginInPx)
                constraintSet.connect(R.id.bottom_left_button, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, buttonMarginInPx + width)
            } else {
                val height = parent.navigationMenuBottomPanelHeight
                constraintSet.connect(R.id.bottom_left_button, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, buttonMarginInPx + height)
                constraintSet.connect(R.id.bottom_left_button, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, buttonMarginInPx)
            }
        } else {
            if (parent.currentFragment == "LocationDetailsFragment") {
                val height = parent.navigationMenuBottomPanelHeight
                constraintSet.connect(R.id.bottom_left_button, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, buttonMarginInPx + height)
            } else {
                // The button is anchored above the custom toolbar when it is visible, and to the
                // parent bottom otherwise.
                if (binding.customBottomToolbar.visibility == View.VISIBLE) {
                    constraintSet.connect(R.id.bottom_left_button, ConstraintSet.BOTTOM, R.id.custom_bottom_toolbar, ConstraintSet.TOP, buttonMarginInPx)
                } else {
                    constraintSet.connect(R.id.bottom_left_button, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, buttonMarginInPx)
                }
            }

            constraintSet.connect(R.id.bottom_left_button, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, buttonMarginInPx)
        }

        constraintSet.applyTo(binding.constraintLayoutContainer)

        // The status bar is restored unless the app runs in full-screen mode or the route
        // description list is showing.
        if (!GEMApplication.runInFullScreenMode && binding.routeDescriptionHorizontalList.visibility != View.VISIBLE) {
            AppUtils.showStatusBar(parent.window)
        }

        // When hiding the navigation info panel, update the top and bottom bar heights
        val topBarHeight = parent.getStatusBarHeight(resetStatusBarHeight = true)
        // The bottom inset is 0 when the custom toolbar is hidden.
        val bottomBarHeight = if (binding.customBottomToolbar.visibility == View.VISIBLE) binding.customBottomToolbar.measuredHeight else 0
        val routeDescriptionHeight = 0

        // The top inset is the toolbar height when the toolbar is visible, and the status bar
        // height otherwise.
        parent.setBarsDimensions(if (parent.toolbars.isToolbarVisible()) parent.toolbars.toolbarHeight else topBarHeight, bottomBarHeight, routeDescriptionHeight)

        parent.adjustCompassPosition()

        didSetElevationChartAttributes = false

    }

    companion object{
        /**
         * Retrieves the navigation panel factor for the map activity.
         *
         * @param mapActivity The map activity for which the factor is retrieved.
         * @return The navigation panel factor.
         */
        fun getNavInfoPanelFactor(mapActivity: MapActivity): Double {
            // The panel takes a larger share of the screen in multi-window mode: 0.55 instead of
            // 0.45.
            return if (AppUtils.isInMultiWindowMode(mapActivity)) 0.55 else 0.45
        }
    }

}
