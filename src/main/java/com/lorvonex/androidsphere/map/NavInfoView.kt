/*
 * Drives the navigation overlay on the map screen from the data held in NavInfoViewModel.
 * showNavInfo stores the caller's flags, registers for orientation changes, lays out the panels
 * with ConstraintSet edits and then calls refreshNavInfo, which asks the view model to load fresh
 * data and runs one handle step per panel; hideNavInfo hides the panels and restores the map
 * buttons. In landscape those handle steps add measured widths into shared fields
 * (filledSpaceWidth, trafficPanelWidth, safetyPanelWidth), which refreshNavInfo resets first and
 * combines last to size the top panel, so the order of the steps matters. The head-up display type
 * is routed to HeadUpDisplayActivity instead of these views. Timed effects such as the demo text
 * fade and the social alarm countdown bar re-post themselves on GEMApplication.uiHandler, and the
 * two nested Drawable classes paint that countdown bar.
 */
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
import androidx.core.view.isVisible
import androidx.core.view.marginBottom
import androidx.core.view.marginEnd
import androidx.core.view.marginStart
import androidx.core.view.marginTop
import androidx.core.view.updateMargins
import android.content.res.Resources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.isGone
import kotlin.jvm.internal.Ref
import kotlin.math.max
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.util.Log
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import android.util.TypedValue
import android.widget.LinearLayout
import kotlin.math.min
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet
import com.lorvonex.androidsphere.utils.setIsVisible
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import android.annotation.SuppressLint
import android.os.Build
import android.view.animation.AnimationUtils
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.DefaultFillFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.lorvonex.androidsphere.route.NavElevationCustomMarkerView
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.formatter.IAxisValueFormatter

/**
 * Every view it touches is reached through parent.contentMainBinding, so it acts on the activity's
 * existing layout rather than inflating its own. As an IOrientationChangeListener it is registered
 * in showNavInfo and removed in hideNavInfo, so orientation callbacks arrive only while the
 * overlay is shown.
 */
class NavInfoView (val parent:MapActivity):IOrientationChangeListener,IDriverAssistanceView{

    // Fields
    internal var navInfoViewModel = ViewModelProvider(parent, object : ViewModelProvider.Factory {
        // The factory ignores modelClass and always builds a NavInfoViewModel, so the unchecked
        // cast holds only for that class. ViewModelProvider keyed on the activity returns the
        // instance it already stores, so the factory runs only the first time for that activity.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return NavInfoViewModel() as T
        }
    }).get(NavInfoViewModel::class.java)
    /**
     * Replaced by the argument on every showNavInfo call that gets past the head-up display check.
     */
    private var isMetricSystem = true

    /**
     * Background of the traffic panel, applied through AppUtils.setBackgroundColor in
     * handleTrafficInfo.
     */
    private val trafficPanelBackgroundColor = Color.rgb( 255, 175 , 63 )
    /**
     * Card background of the speed panel while navInfo.isOverspeeding is true; the text on it is
     * then switched to white.
     */
    private val speedPanelBackgroundColor = Color.rgb( 225, 55 , 55 )
    /**
     * The hex literal is larger than Int.MAX_VALUE, so Kotlin types it as Long; every use converts
     * it with toInt(), which keeps the low 32 bits as the ARGB colour int.
     */
    private val greenColor = 0xff5fd34c
    /**
     * Steps in one full fade cycle of the demo text: the first half fades out and the second half
     * fades back in.
     */
    private val nDemoAnimationSteps = 80
    /**
     * Duration of one fade cycle; divided by the step count it gives the frame delay, 4000 / 80 =
     * 50 ms.
     */
    private val nDemoAnimationDuration = 4000
    /**
     * Redraw period of the social alarm countdown bar in updateSocialPanelBackground.
     */
    private val nSocialAlarmAnimationTimeMs: Long = 60

    /**
     * Dimensions below are read once when the object is built; getDimension returns pixels as a
     * Float and toInt() truncates, so 15.7 px becomes 15.
     */
    private val resources = parent.resources
    /**
     * Used as the gap between panels and the screen edges, and in landscape as the extra top
     * margin added to the status bar height.
     */
    private val defaultMargin = resources.getDimension( R.dimen.nav_speed_panel_sign_padding ).toInt()
    private val speedPanelMargin = resources.getDimension( R.dimen.map_buttons_padding ).toInt()
    /**
     * Lower bound for the turn box width in landscape; handleTurnInfo takes the larger of this and
     * the text widths.
     */
    private val turnImageSize = resources.getDimension( R.dimen.nav_top_panel_big_img_size ).toInt()
    private val topPanelPadding = resources.getDimension( R.dimen.nav_top_panel_padding ).toInt()
    private val trafficDelayMargin = resources.getDimension( R.dimen.nav_top_panel_traffic_delay_margin ).toInt()
    /**
     * Together with smallPadding it gives the ADAS column width in refreshNavInfo: image size plus
     * padding on both sides.
     */
    private val adasImgSize = resources.getDimension( R.dimen.nav_top_panel_adas_img_size ).toInt()
    private val smallPadding = resources.getDimension( R.dimen.small_padding ).toInt()
    /**
     * Second lower bound for the landscape turn box, applied after turnImageSize.
     */
    private val turnMinWidth = resources.getDimension( R.dimen.nav_top_panel_turn_min_width ).toInt()

    /**
     * Reset to true at the start of each refreshNavInfo; handleSignPostInfo turns both flags off
     * when a signpost image takes the space, so it must run before handleRoadCodeInfo and
     * handleTurnInstructionInfo.
     */
    private var bDisplayRoadCode = true
    private var bDisplayRouteInstruction = true
    private var displayCurrentStreetName = false
    /**
     * Set by handleRoadCodeInfo when a road code image is shown and read by
     * handleTurnInstructionInfo to limit the instruction to one line instead of three.
     */
    private var bDisplayedRoadCode = false

    /**
     * Kept from showNavInfo; setBatteryIndicator receives it as a parameter rather than reading
     * this field.
     */
    private var hideBatteryIndicator = false
    /**
     * Read by handleAutoZoomInfo on every refresh, so showAutoZoomButton and hideAutoZoomButton
     * must update it as well as the view, or the next refresh would undo them.
     */
    private var isAutoZoomButtonVisible = false
    /**
     * Public so other code can read the current status bar state; setStatusBarRelatedViews and the
     * landscape constraints choose their top margins from it.
     */
    var statusBarIsHidden = false

    /**
     * Guards the elevation chart setup so refreshRouteProfile runs once per show; hideNavInfo
     * clears it so the next show rebuilds the chart.
     */
    private var didSetElevationChartAttributes = false
    /**
     * Landscape width accumulators: refreshNavInfo resets them when the screen is wider than tall,
     * the handle steps add to them, and the maximum of them decides the top panel width.
     */
    private var safetyPanelWidth = 0
    private var trafficPanelWidth = 0
    /**
     * Upper bound for the landscape top panel: screen width times the panel factor minus
     * defaultMargin on both sides.
     */
    private var maxTopNavigationPanelWidth = 0
    private var adasPanelWidth = 0
    /**
     * Running sum of the widths of items laid out side by side in the top panel; starts with the
     * ADAS column and the panel padding.
     */
    private var filledSpaceWidth = 0
    private var adasInfoHasText = false
    private var isLandscape = false

    /**
     * Fraction of the screen width where the centre of the lane, street name or road code box
     * should sit in landscape; 0.75 on a 2000 px screen targets x = 1500.
     */
    private var bottomRightFieldOffsetAsPercent = 0f
    /**
     * Landscape width of the road code image and of the instruction text; refreshNavInfo adds only
     * the larger of the two, since both share one slot.
     */
    private var roadCodeImageSize = 0
    private var turnInstructionWidth = 0

    /**
     * Created for the navigation instruction type only; non-null means hideNavInfo must pop or
     * close it, null means hideNavInfo reports the view closed instead.
     */
    private var navInfoMenuFragment:NavInfoMenuFragment? = null

    /**
     * Frame index of the demo fade, 1 to nDemoAnimationSteps; wraps back to 0 after the last step.
     */
    private var nDemoAnimationCount = 0
    /**
     * A single Runnable instance, so removeCallbacks in showNavInfo can cancel a pending frame
     * before a new chain is posted.
     */
    private val demoTextAnimationRunnable = Runnable { updateDemoTextAnimation(nDemoAnimationDuration, nDemoAnimationSteps) }
    /**
     * Absolute wall-clock time when the social alarm countdown ends; 0 together with
     * socialAlarmTimeOutMs = 0 means no countdown runs.
     */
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
        // Stored before the head-up display check so refreshNavInfo and hideNavInfo can later
        // recognise the type and forward to the HUD activity.
        navInfoViewModel.viewId = viewId
        navInfoViewModel.navInfoType = infoType

        // The HUD activity is started only when it is not already on top, and the method then
        // returns without touching the map layout; when the HUD is already on top the normal map
        // setup below still runs.
        if (infoType == GEMNavInfoView.TNavInfoType.EHeadUpDisplay.ordinal && GEMApplication.topActivity !is HeadUpDisplayActivity) {
            val headUpDisplayIntent = Intent(parent, HeadUpDisplayActivity::class.java)
            headUpDisplayIntent.putExtra("isMetricSystem", isMetricSystem)
            headUpDisplayIntent.putExtra("viewId", viewId)
            // Started from the current top activity, not from parent; if
            // GEMApplication.topActivity is null nothing is started but the method still returns.
            GEMApplication.topActivity?.startActivity(headUpDisplayIntent)
            return
        }

        // Paired with removeOrientationChangeListener in hideNavInfo.
        parent.addOrientationChangeListener(this)
        statusBarIsHidden = hideStatusBar
        this.displayCurrentStreetName = displayCurrentStreetName
        this.hideBatteryIndicator = hideBatteryIndicator
        this.isMetricSystem = isMetricSystem
        this.isAutoZoomButtonVisible = isAutoZoomButtonVisible
        this.adasInfoHasText = adasInfoHasText
        this.bottomRightFieldOffsetAsPercent = bottomRightFieldOffsetAsPercent

        navInfoViewModel.navInfoType = infoType

        // Initial orientation from the configuration; refreshNavInfo later recomputes it from the
        // screen width and height.
        isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        // Read by adjustNavInfoConstraints: in split screen the landscape demo text wraps its
        // content instead of taking the panel width.
        navInfoViewModel.isInSplitScreenMode = AppUtils.isInMultiWindowMode(parent)

        val binding = parent.contentMainBinding
        // The click is posted through GEMSdk.post instead of calling the view model on this
        // thread.
        binding.autoZoomButton.setOnClickListener {
            GEMSdk.post { navInfoViewModel.onAutoZoomButtonPressed() }
        }

        val topPanelBinding = binding.navigationTopPanel

        topPanelBinding.root.visibility = View.VISIBLE

        // Resets only the start margin to 0 and keeps the other three; showRecordingIndicator
        // later widens the start margin in tracking mode.
        val navigationPanelContainer = topPanelBinding.navigationPanelContainer
        (navigationPanelContainer.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, (navigationPanelContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0, (navigationPanelContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0, (navigationPanelContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        // Touches on the panel container are handed to the activity, whose return value decides
        // whether the event is consumed.
        navigationPanelContainer.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return parent.onTouchEvent(event)
            }
        })

        // Show or hide the status bar
        if (GEMApplication.runInFullScreenMode) {
            // Full-screen mode hides the status bar whatever hideStatusBar says.
            hideStatusBar()
        } else if (hideStatusBar) {
            hideStatusBar()
        } else {
            showStatusBar()
        }

        // Must run after the status bar call and after isLandscape is set, because it reads both
        // statusBarIsHidden and isLandscape.
        setStatusBarRelatedViews()

        // The menu fragment, bottom sheet toggle and demo text exist only for the navigation
        // instruction type.
        if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ENavigationInstruction.ordinal) {
            // The string comparison against the current fragment tag keeps the menu fragment from
            // being dispatched twice when showNavInfo runs again.
            if (parent.currentFragment != "NavInfoMenuFragment") {
                parent.hideBottomPanel()
                navInfoMenuFragment = NavInfoMenuFragment.newInstance(parent, navInfoViewModel, isLandscape)
                navInfoMenuFragment?.also {
                    // The fragment is dispatched 300 ms later through the UI handler, after
                    // hideBottomPanel has been called.
                    GEMApplication.uiHandler.postDelayed({
                    parent.fragmentDispatcher.dispatchFragment(it, "NavInfoMenuFragment")
                }, 300L)
                }
            }

            // A tap on the bottom sheet flips it between collapsed and expanded, but only while
            // swiping is enabled; other states such as dragging or settling are left as they are.
            binding.navigationMenuBottomSheet.root.setOnClickListener {
                parent.navigationMenuBottomSheetView.navigationMenuBottomSheetBehavior?.also {
                    if (it.isSwipeEnabled) {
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

            // A null demoText leaves the demo label untouched; a non-null one shows it and
            // restarts the fade.
            if (demoText != null) {
                val demoTextView = binding.navigationDemoText
                demoTextView.visibility = View.VISIBLE
                demoTextView.text = demoText
                // Removing the pending frame first keeps a single animation chain; otherwise each
                // showNavInfo call would add another chain and the fade would run faster.
                GEMApplication.uiHandler.removeCallbacks(demoTextAnimationRunnable)
                GEMApplication.uiHandler.post(demoTextAnimationRunnable)
            }
        }

        // Cloning the live layout keeps all other constraints; only the compass top is re-anchored
        // below the speed panel.
        val constraintSet = ConstraintSet()
        constraintSet.clone(parent.contentMainBinding.constraintLayoutContainer)

        // Update constraints for positioning elements
        constraintSet.connect(R.id.compass, ConstraintSet.TOP, R.id.navigation_speed_panel, ConstraintSet.BOTTOM,
            GEMApplication.appResources.getDimensionPixelSize(R.dimen.map_buttons_padding))
        constraintSet.applyTo(parent.contentMainBinding.constraintLayoutContainer)

        // Configure UI elements based on navigation info type
        if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ETracking.ordinal) {
            // In tracking mode the top panel shows only the ADAS column, without turn and
            // instruction parts.
            val topPanel = parent.contentMainBinding.navigationTopPanel

            // With no ADAS images the container is hidden entirely.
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
            // The container is exactly one ADAS image wide plus padding on both sides, e.g. 4 px
            // padding and a 40 px image give 48 px.
            topPanel.navigationPanelContainer.layoutParams.width = padding * 2 + imgSize
        } else {
            val topPanel = parent.contentMainBinding.navigationTopPanel
            // The non-tracking types restore the full-width panel and the turn and instruction
            // parts that tracking hides.
            topPanel.navigationPanelContainer.visibility = View.VISIBLE
            topPanel.navigationPanelContainer.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT

            topPanel.turnPanel.visibility = View.VISIBLE
            // The minimum height set to 0 in tracking mode is restored from the dimension
            // resource.
            topPanel.navigationPanel.minimumHeight = parent.resources.getDimension(R.dimen.nav_top_panel_min_height).toInt()
            topPanel.roadInstructionContainer.visibility = View.VISIBLE

            // Set touch listener on turn panel
            topPanel.turnPanel.setOnTouchListener(object : View.OnTouchListener {
                // Same forwarding as on the panel container, so touches on the turn panel reach
                // the activity.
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
        val batteryLevel = GEMApplication.batteryLevel
        // setBatteryIndicator divides the level by 10 to pick a bitmap index, so 47 selects index
        // 4.
        val isBatteryCharging = GEMApplication.isBatteryCharging
        setBatteryIndicator(hideBatteryIndicator, batteryLevel, isBatteryCharging)

        // Refresh route profile chart if available
        if (navInfoViewModel.hasRouteProfileView && !didSetElevationChartAttributes) {
            // refreshNavInfo above already builds the chart through handleRouteProfileInfo when it
            // gets that far, so this runs only if it returned early, for example when loading the
            // nav data failed.
            refreshRouteProfile()
            didSetElevationChartAttributes = true
        }

        // Display the recording indicator if needed
        if (isRecording) {
            // Only switches the indicator on; it is turned off by hideRecordingIndicator or
            // hideNavInfo.
            showRecordingIndicator()
        }
    }

    /**
     * Hides the navigation information panel.
     */
    fun hideNavInfo() {
        // In HUD mode only the HUD activity is finished; none of the map views or listeners below
        // are reset.
        if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.EHeadUpDisplay.ordinal && GEMApplication.topActivity is HeadUpDisplayActivity) {
            GEMApplication.topActivity?.finish()
            return
        }

        // Stops onOrientationChanged from relaying out panels that are about to be hidden.
        parent.removeOrientationChangeListener(this)

        // Zeroing both values ends the social alarm redraw loop: the next posted
        // updateSocialPanelBackground fails its check and does not post again.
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

        // -1 matches no enum ordinal, so every type check in this class fails until showNavInfo
        // sets a type again.
        navInfoViewModel.navInfoType = -1
        // Cleared so a later refresh in tracking mode does not show the ADAS container for images
        // from this session.
        navInfoViewModel.navInfo.nADASImagesCount = 0

        // Clears the ADAS text along with the hidden panels.
        refreshDriverAssistanceText("")

        // If the fragment is in the back stack it is popped; otherwise it is only marked with
        // shouldCloseFragment. The lambda ends in an assignment and so yields Unit, never null,
        // which means the elvis branch runs only when there was no fragment at all.
        navInfoMenuFragment?.let {
            if (it.tag != null && parent.fragmentIsInStack(it.tag!!)) {
                parent.fragmentDispatcher.popFragment(it)
            } else {
                it.shouldCloseFragment = true
            }
            navInfoMenuFragment = null
        } ?: GEMNavInfoView.onViewClosed(navInfoViewModel.viewId)

        // Restores the bottom_left_button anchors that depend on what is left on screen after the
        // panels go.
        val constraintSet = ConstraintSet()
        constraintSet.clone(parent.contentMainBinding.constraintLayoutContainer)

        val buttonMarginInPx = parent.resources.getDimensionPixelSize(R.dimen.map_buttons_padding)

        if (parent.currentFragment == "RouteDescriptionFragment") {
            // In landscape the button moves right of the bottom sheet; in portrait it moves up by
            // the bottom panel height, e.g. a 16 px margin and a 200 px panel put it 216 px above
            // the bottom.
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
            // Location details keep a bottom panel, so the same height offset applies, but the
            // start edge is the plain margin set below.
            if (parent.currentFragment == "LocationDetailsFragment") {
                val height = parent.navigationMenuBottomPanelHeight
                constraintSet.connect(R.id.bottom_left_button, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, buttonMarginInPx + height)
            } else {
                // Without a fragment panel the button sits above the custom toolbar when that is
                // visible, else above the screen bottom.
                if (binding.customBottomToolbar.visibility == View.VISIBLE) {
                    constraintSet.connect(R.id.bottom_left_button, ConstraintSet.BOTTOM, R.id.custom_bottom_toolbar, ConstraintSet.TOP, buttonMarginInPx)
                } else {
                    constraintSet.connect(R.id.bottom_left_button, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, buttonMarginInPx)
                }
            }

            constraintSet.connect(R.id.bottom_left_button, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, buttonMarginInPx)
        }

        constraintSet.applyTo(binding.constraintLayoutContainer)

        // The status bar comes back unless the app runs full screen or the route description list
        // is still showing.
        if (!GEMApplication.runInFullScreenMode && binding.routeDescriptionHorizontalList.visibility != View.VISIBLE) {
            AppUtils.showStatusBar(parent.window)
        }

        // When hiding the navigation info panel, update the top and bottom bar heights
        val topBarHeight = parent.getStatusBarHeight(validValueRequested = true)
        // measuredHeight is that of the last layout pass; a toolbar that is not visible counts as
        // 0.
        val bottomBarHeight = if (binding.customBottomToolbar.visibility == View.VISIBLE) binding.customBottomToolbar.measuredHeight else 0
        val routeDescriptionHeight = 0

        // Top height is the toolbar height when a toolbar is visible, else the status bar height;
        // the route description height is always 0 here.
        parent.setBarsDimensions(if (parent.toolbars.isToolbarVisible()) parent.toolbars.getToolbarHeight() else topBarHeight, bottomBarHeight, routeDescriptionHeight)

        parent.adjustCompassPosition()

        // Lets the next show rebuild the elevation chart from fresh data.
        didSetElevationChartAttributes = false

    }

    companion object{
        /**
         * Tag for Log.d calls in this class.
         */
        private val TAG = NavInfoView::class.java.simpleName
        /**
         * Retrieves the navigation panel factor for the map activity.
         *
         * @param mapActivity The map activity for which the factor is retrieved.
         * @return The navigation panel factor.
         */
        fun getNavInfoPanelFactor(mapActivity: MapActivity): Double {
            // Share of the screen width given to the navigation panel in landscape: 0.55 in
            // multi-window mode, else 0.45, so a 2000 px screen gives 900 px.
            return if (AppUtils.isInMultiWindowMode(mapActivity)) 0.55 else 0.45
        }
    }






    /**
     * Lays out the top panel, and in landscape also the navigation demo text or the speed panel,
     * depending on whether the status bar is hidden.
     */
    private fun setStatusBarRelatedViews() {
        // Hidden status bar: the top panel gets defaultMargin in landscape and 0 in portrait.
        // Visible status bar: the status bar height is added to the same base.
        if (statusBarIsHidden) {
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

            // updateMargins changes the params object in place and does not trigger a layout pass
            // by itself, hence the explicit requestLayout.
            parent.contentMainBinding.navigationTopPanel.root.requestLayout()

            // In landscape the right column starts with the demo text when it is visible,
            // otherwise with the speed panel, so only that view takes the top margin.
            if (isLandscape) {
                if (parent.contentMainBinding.navigationDemoText.isVisible) {
                    val params = parent.contentMainBinding.navigationDemoText.layoutParams as ViewGroup.MarginLayoutParams
                    params.updateMargins(
                        left = parent.contentMainBinding.navigationDemoText.marginStart,
                        top = defaultMargin,
                        right = parent.contentMainBinding.navigationDemoText.marginEnd,
                        bottom = parent.contentMainBinding.navigationDemoText.marginBottom
                    )
                    // Assigning the params back makes the view request a new layout.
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
                top = (if (isLandscape) defaultMargin else 0) + parent.getStatusBarHeight(),
                right = parent.contentMainBinding.navigationTopPanel.root.marginEnd,
                bottom = parent.contentMainBinding.navigationTopPanel.root.marginBottom
            )

            // Needed for the same reason as in the hidden branch.
            parent.contentMainBinding.navigationTopPanel.root.requestLayout()

            if (isLandscape) {
                // Same choice as in the hidden branch, with the status bar height added to the
                // margin.
                if (parent.contentMainBinding.navigationDemoText.isVisible) {
                    val params = parent.contentMainBinding.navigationDemoText.layoutParams as ViewGroup.MarginLayoutParams
                    // Adds the status bar height to the fixed base: a 16 px margin and a 24 px
                    // status bar give 40 px.
                    params.updateMargins(
                        left = parent.contentMainBinding.navigationDemoText.marginStart,
                        top = defaultMargin + parent.getStatusBarHeight(),
                        right = parent.contentMainBinding.navigationDemoText.marginEnd,
                        bottom = parent.contentMainBinding.navigationDemoText.marginBottom
                    )
                    parent.contentMainBinding.navigationDemoText.layoutParams = params
                } else {
                    // Speed panel margin follows the same rule as the demo text when no demo text
                    // is shown.
                    val params = parent.contentMainBinding.navigationSpeedPanel.root.layoutParams as ViewGroup.MarginLayoutParams
                    params.updateMargins(
                        left = parent.contentMainBinding.navigationSpeedPanel.root.marginStart,
                        top = defaultMargin + parent.getStatusBarHeight(),
                        right = parent.contentMainBinding.navigationSpeedPanel.root.marginEnd,
                        bottom = parent.contentMainBinding.navigationSpeedPanel.root.marginBottom
                    )
                    parent.contentMainBinding.navigationSpeedPanel.root.layoutParams = params
                }
            }
        }
    }







    /**
     * Each block clones the live layout, edits a few anchors and applies them, so later blocks
     * start from the result of earlier ones. Width changes made directly on layout params take
     * effect on the next layout pass rather than through the ConstraintSet.
     */
    private fun adjustNavInfoConstraints(landscape: Boolean) {

        val constraintSet = ConstraintSet()
        val constraintParent = parent.contentMainBinding.constraintLayoutContainer

        val toolbarView = parent.contentMainBinding.mapTopToolbar.root

        // With the map toolbar visible the panel hangs below it with a plain margin; without it
        // the status bar height is added, e.g. 30 px plus 12 px gives 42 px.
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
            // Top margin for the demo text and the top panel when the status bar is visible, e.g.
            // 30 + 12 = 42 px.
            val topMarginBelowStatusBar = statBarHeight + this.defaultMargin
            // Same sum with the speed panel margin, used when the speed panel is the first item of
            // the right column.
            val speedPanelMarginBelowStatusBar = statBarHeight + speedPanelMargin

            // Tracking mode in landscape moves only the speed panel and the top panel; panel
            // widths are left alone.
            if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ETracking.ordinal) {
                constraintSet.clone(constraintParent)

                // The speed panel follows the map toolbar when it is visible; otherwise it sits
                // under the status bar, or at the very top in full-screen mode.
                if (toolbarView.isVisible)
                    constraintSet.connect(R.id.navigation_speed_panel, ConstraintSet.TOP, R.id.map_top_toolbar, ConstraintSet.BOTTOM, speedPanelMargin)
                else{
                    if (GEMApplication.runInFullScreenMode) {
                        constraintSet.connect(R.id.navigation_speed_panel, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                            ConstraintSet.TOP, speedPanelMargin)
                    }else
                        constraintSet.connect(R.id.navigation_speed_panel, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                        ConstraintSet.TOP, speedPanelMarginBelowStatusBar)

                }

                // Applied before the next clone so the top panel edits below start from the speed
                // panel change.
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
                // Navigation layout in landscape: the left share of the screen holds the
                // instruction panel and the bottom sheet, and the right side holds the demo text
                // and the speed panel.
                val iNavInfoPanelWidthFactor = getNavInfoPanelFactor(parent)

                // e.g. 2000 px × 0.45 = 900 px.
                val navInfoPanelWidth = screenWidth * iNavInfoPanelWidthFactor

                // The panel is the share minus defaultMargin on both sides, e.g. 900 − 2 × 16 =
                // 868 px.
                binding.navigationTopPanel.root.layoutParams.width = navInfoPanelWidth.toInt() - defaultMargin*2
                // The guideline sits at the same fraction, so the lane, street and road code boxes
                // positioned from it start just right of the panel.
                binding.bottomSheetGuideline.setGuidelinePercent(iNavInfoPanelWidthFactor.toFloat())
                binding.navigationMenuBottomSheet.root.layoutParams.width =
                    navInfoPanelWidth.toInt()
                (binding.currentStreetTextContainer.layoutParams as ConstraintLayout.LayoutParams)
                    .matchConstraintMaxWidth = navInfoPanelWidth.toInt()
                binding.currentRoadCodeImage.setMaxWidth(navInfoPanelWidth.toInt())
                binding.navigationTopPanel.navigationPanelContainer.setBackgroundResource(R.drawable.rounded_background_black)

                // In split screen the demo text wraps its content; otherwise it takes the full
                // panel width.
                if (navInfoViewModel.isInSplitScreenMode) {
                    binding.navigationDemoText.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    binding.navigationDemoText.layoutParams.width = navInfoPanelWidth.toInt()
                }

                // A mutable holder so AdjustNavInfoConstraintsCallback can read the sum; it starts
                // at the status bar height, e.g. 30 px, and a visible 50 px demo text with a 10 px
                // top margin adds 50 + 20, giving 100 px.
                val usedHeight = Ref.IntRef().apply {
                    element = parent.getStatusBarHeight()
                }

                if (binding.navigationDemoText.isVisible) {
                    usedHeight.element +=
                        binding.navigationDemoText.measuredHeight + ((binding.navigationDemoText.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                            ?: 0) * 2
                }

                // Posted through GEMSdk.post, so the callback runs later and not inside this
                // method.
                val callback = AdjustNavInfoConstraintsCallback(parent, usedHeight, navInfoPanelWidth)

                GEMSdk.post(callback)

                // Offset the demo text by the status bar height unless it is hidden.
                constraintSet.clone(constraintParent)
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
                        ConstraintSet.TOP, topMarginBelowStatusBar
                    )
                }
                // Room left right of the panel, e.g. 2000 − 900 − 32 = 1068 px.
                val demoTextMaxWidth = screenWidth - navInfoPanelWidth - defaultMargin * 2
                // Clearing the start anchor leaves only the end anchor, so the demo text hugs the
                // right edge instead of being centred.
                constraintSet.clear(R.id.navigation_demo_text, ConstraintSet.START)
                constraintSet.connect(
                    R.id.navigation_demo_text, ConstraintSet.END, ConstraintSet.PARENT_ID,
                    ConstraintSet.END, defaultMargin
                )
                constraintSet.applyTo(constraintParent)
                // The max width is set after the constraints are applied, so long demo texts wrap
                // within the right-hand space.
                binding.navigationDemoText.setMaxWidth(demoTextMaxWidth.toInt())

                // Update the speed panel constraint according to the demo text.
                constraintSet.clone(constraintParent)
                // The speed panel stacks under the demo text when it is shown; otherwise it takes
                // the top of the right column.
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
                            speedPanelMarginBelowStatusBar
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
                // The top panel is placed below the status bar at the left margin, regardless of
                // the full-screen setting.
                constraintSet.connect(
                    R.id.navigation_top_panel, ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID, ConstraintSet.TOP, topMarginBelowStatusBar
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

            // Tracking mode in portrait: both the top panel and the speed panel hang below the map
            // top toolbar.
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
                // Navigation layout in portrait: the panels span the full width, and the street
                // and road code boxes are hidden until the next refresh decides whether to show
                // them.
                val binding = parent.contentMainBinding

                binding.navigationTopPanel.root.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                binding.navigationDemoText.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                binding.currentStreetTextContainer.isGone = true
                binding.currentRoadCodeImageContainer.isGone = true
                binding.navigationMenuBottomSheet.root.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT


                // OneShotPreDrawListener runs NavInfoPreDrawRunnable once, just before the next
                // draw of the top panel, after it has been measured, and then removes itself.
                OneShotPreDrawListener.add(binding.navigationTopPanel.root, NavInfoPreDrawRunnable(binding.navigationTopPanel.root, binding, parent))

                val instructionPanel = binding.navigationTopPanel
                constraintSet.clone(constraintParent)
                // The demo text sits under the top panel and stretches between both screen edges.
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
                // Same limit as the street text so the road code image also fits between the
                // margins.
                binding.currentRoadCodeImage.setMaxWidth(newMaxWidth)

                // Update the speed panel constraint according to the demo text.
                constraintSet.clone(constraintParent)
                // The speed panel anchors below the demo text when that is visible, else directly
                // below the top panel.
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

                // The top panel is flush under the status bar with a zero start margin, edge to
                // edge in portrait.
                val statusBarHeight = parent.getStatusBarHeight()
                constraintSet.clone(constraintParent)
                constraintSet.connect(
                    R.id.navigation_top_panel, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP, statusBarHeight
                )
                constraintSet.connect(
                    R.id.navigation_top_panel, ConstraintSet.START, ConstraintSet.PARENT_ID,
                    ConstraintSet.START, 0
                )
                constraintSet.applyTo(constraintParent)

                // Bottom-rounded background, matching a panel attached to the top edge.
                instructionPanel.navigationPanelContainer.setBackgroundResource(R.drawable.bottom_rounded_black_button)
            }
        }
    }


    /**
     * In landscape the lane image box is centred on bottomRightFieldOffsetAsPercent of the screen
     * width, with its start measured from the bottom_sheet_guideline; in portrait it spans the
     * width above the bottom panel.
     */
    fun adjustLaneContainerPosition(landscape: Boolean) {

        val bottomSpacing = resources.getDimension(R.dimen.nav_speed_panel_sign_padding).toInt()
        val sideSpacing = resources.getDimension(R.dimen.small_padding).toInt()
        val constraintSet = ConstraintSet()
        val constraintParent = parent.contentMainBinding.constraintLayoutContainer

        if (landscape) {
            val parent = parent
            val screenWidth = AppUtils.getScreenWidth(parent)
            // A missing lane image counts as width 0; lateral padding is added on both sides, e.g.
            // 300 + 2 × 20 = 340 px.
            val laneMaxAcceptableWidth = ((navInfoViewModel.navInfo.laneInfoImage?.width ?: 0) +
                    2 * parent.resources.getDimension(R.dimen.route_status_text_lateral_padding)).toDouble()

            // e.g. 0.75 × 2000 = 1500 px.
            val desiredPosition = (bottomRightFieldOffsetAsPercent * screenWidth)
            // Half the box width is subtracted to centre it, e.g. 1500 − 170 = 1330 px; this value
            // becomes the margin from the guideline.
            val positionMatchConstraint = desiredPosition - (laneMaxAcceptableWidth * 0.5)
            val navInfoPanelFactor = getNavInfoPanelFactor(parent)
            val maxSpeedPanelSize = screenWidth * navInfoPanelFactor
            val minSpaceBetweenNavInfoAndSpeedPanel = sideSpacing * 2
            // Space right of the panel minus two side spacings, e.g. 2000 − 900 − 16 = 1084 px.
            val navInfoSpaceAvailable = screenWidth - maxSpeedPanelSize - minSpaceBetweenNavInfoAndSpeedPanel

            // A start at or below sideSpacing, which covers negative results for wide boxes or
            // small offsets, is clamped to sideSpacing from the guideline.
            val laneContainerStartFromDivider = positionMatchConstraint <= sideSpacing
            if (laneContainerStartFromDivider) {
                constraintSet.clone(constraintParent)
                constraintSet.connect(
                    R.id.navigation_lane_panel, ConstraintSet.START,
                    R.id.bottom_sheet_guideline, ConstraintSet.END, sideSpacing
                )
                constraintSet.connect(R.id.navigation_lane_panel, ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, bottomSpacing)

                // When the box is wider than the free space, the end is pinned too so the box
                // stays between the guideline and the screen edge; otherwise the end is cleared
                // and the box keeps its content width.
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
                // Otherwise the computed offset is used as the start margin from the guideline,
                // with the end left free.
                constraintSet.clone(constraintParent)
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

            // In portrait the box sits above the bottom menu panel, e.g. 2 × 12 + 200 = 224 px
            // from the bottom.
            val yAxisMargin =
                bottomSpacing * 2 + parent.navigationMenuBottomPanelHeight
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


    /**
     * Positions the current street name box with the same rules as adjustLaneContainerPosition,
     * but its width comes from the measured street and city texts.
     */
    private fun adjustCurrentStreetTextPosition(landscape: Boolean) {
        val parent = parent
        val screenWidth = AppUtils.getScreenWidth(parent)
        val bottomSpacing = parent.resources.getDimension(R.dimen.nav_speed_panel_sign_padding).toInt()
        val sideSpacing = parent.resources.getDimension(R.dimen.small_padding).toInt()
        val constraintParent = parent.contentMainBinding.constraintLayoutContainer
        val constraintSet = ConstraintSet()
        if (landscape) {
            // Despite its name this holds the street text width, measured within the view's
            // maxWidth.
            val laneMaxAcceptableWidth =
                AppUtils.getTextWidth(parent.contentMainBinding.currentStreetText,
                    parent.contentMainBinding.currentStreetText.maxWidth)
            // The city line counts only while visible; otherwise it adds 0.
            val cityTextWidth = if (parent.contentMainBinding.currentCityText.isVisible) AppUtils.getTextWidth(parent.contentMainBinding.currentCityText,
                parent.contentMainBinding.currentCityText.maxWidth) else 0
            // The wider of the two lines plus big_padding on both sides, e.g. max(400, 250) + 2 ×
            // 20 = 440 px.
            val streetTextViewWidth = max(laneMaxAcceptableWidth, cityTextWidth) + 2 * parent.resources.getDimension(R.dimen.big_padding).toInt()

            val desiredPosition = (bottomRightFieldOffsetAsPercent * screenWidth)
            // Centred on the target, e.g. 1500 − 220 = 1280 px from the guideline.
            val positionMatchConstraint = desiredPosition - (streetTextViewWidth * 0.5)
            val navInfoPanelFactor = getNavInfoPanelFactor(parent)
            val maxSpeedPanelSize = screenWidth * navInfoPanelFactor
            val minSpaceBetweenNavInfoAndSpeedPanel = sideSpacing * 2
            val navInfoSpaceAvailable = screenWidth - maxSpeedPanelSize - minSpaceBetweenNavInfoAndSpeedPanel

            // Starts at or below sideSpacing are clamped to sideSpacing from the guideline, as for
            // the lane box.
            val laneContainerStartFromDivider = positionMatchConstraint <= sideSpacing

            if (laneContainerStartFromDivider) {
                constraintSet.clone(constraintParent)
                constraintSet.connect(
                    R.id.current_street_text_container, ConstraintSet.START,
                    R.id.bottom_sheet_guideline, ConstraintSet.END, sideSpacing
                )
                constraintSet.connect(R.id.current_street_text_container, ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, bottomSpacing)

                // The end is pinned only when the text is wider than the space right of the panel.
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

            // Portrait places the box above the bottom menu panel with the same margin as the lane
            // box.
            val yAxisMargin =
                bottomSpacing * 2 + parent.navigationMenuBottomPanelHeight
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





    // flag indicating whether to display the road code and/or route instruction



    private fun adjustCurrentRoadCodeImagePosition(isLandscapeOrientation: Boolean) {
        // Positions the current road code image box: in landscape centred on the configured
        // fraction from the guideline, in portrait between the screen edges above the bottom menu
        // panel.
        val signPadding =
            parent.resources.getDimension(R.dimen.nav_speed_panel_sign_padding).toInt()
        val small_padding = parent.resources.getDimension(R.dimen.small_padding).toInt()
        val set = ConstraintSet()
        val constraintLayout = parent.contentMainBinding.constraintLayoutContainer
        if (isLandscapeOrientation) {
            val windowWidth = AppUtils.getScreenWidth(parent)
            // The box width is the wider of the image and the visible city text, so a missing
            // image counts as 0.
            val imageWidth = navInfoViewModel.navInfo.currentRoadCodeImage?.width ?: 0
            val cityTextWidth =
                if (parent.contentMainBinding.cityText.visibility == View.VISIBLE) {
                    AppUtils.getTextWidth(
                        parent.contentMainBinding.cityText,
                        parent.contentMainBinding.cityText.maxWidth
                    )
                } else {
                    0
                }
            // e.g. max(180, 220) = 220.
            val maxWidth = max(imageWidth, cityTextWidth)
            // width of the image container including its horizontal paddings
            val neededWidth = maxWidth + small_padding * 2
            // e.g. 0.75 × 2000 − 0.5 × 236 = 1382 px from the guideline.
            val start_value =
                bottomRightFieldOffsetAsPercent * windowWidth.toFloat() - 0.5 * neededWidth

            // Free space right of the panel, e.g. 2000 − 900 − 16 = 1084 px.
            val end_constraint_value =
                windowWidth - windowWidth.toDouble() * getNavInfoPanelFactor(parent) - small_padding * 2
            // Small or negative starts are clamped to small_padding from the guideline.
            if (start_value <= small_padding) {
                set.clone(constraintLayout)
                set.connect(
                    R.id.current_road_code_image_container,
                    ConstraintSet.START,
                    R.id.bottom_sheet_guideline,
                    ConstraintSet.END,
                    small_padding
                )
                set.connect(
                    R.id.current_road_code_image_container,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    signPadding
                )
                // The end is first pinned, then kept only when the free space is narrower than the
                // box; otherwise it is cleared.
                set.connect(
                    R.id.current_road_code_image_container,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END,
                    small_padding
                )
                if (end_constraint_value < neededWidth) {
                    set.connect(
                        R.id.current_road_code_image_container,
                        ConstraintSet.END,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.END,
                        small_padding
                    )
                } else {
                    set.clear(R.id.current_road_code_image_container, ConstraintSet.END)
                }
                set.applyTo(constraintLayout)
            } else {
                // Otherwise the computed start is the margin from the guideline and the end stays
                // free.
                set.clone(constraintLayout)
                set.connect(
                    R.id.current_road_code_image_container,
                    ConstraintSet.START,
                    R.id.bottom_sheet_guideline,
                    ConstraintSet.END,
                    start_value.toInt()
                )
                set.connect(
                    R.id.current_road_code_image_container,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    signPadding
                )
                set.clear(R.id.current_road_code_image_container, ConstraintSet.END)
                set.applyTo(constraintLayout)
            }
        } else {
            // Portrait keeps the box between the screen edges.
            set.clone(constraintLayout)
            set.connect(
                R.id.current_road_code_image_container,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START,
                small_padding
            )
            // Bottom margin is the menu panel height plus two sign paddings, e.g. 200 + 2 × 12 =
            // 224 px.
            set.connect(
                R.id.current_road_code_image_container,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                (parent.navigationMenuBottomPanelHeight + signPadding * 2)
            )
            set.connect(
                R.id.current_road_code_image_container,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END,
                small_padding
            )
            set.applyTo(constraintLayout)
        }
    }



    /**
     * Recolours a background in place according to its drawable type; any type not listed is left
     * unchanged.
     */
    private fun setBackgroundColor(backgroundDrawable: Drawable, color: Int) {
        var outerDrawable = backgroundDrawable
        // For a layered background, the layer at index 1 is recoloured, so the drawable must have
        // at least two layers.
        if (outerDrawable is LayerDrawable) {
            outerDrawable = outerDrawable.getDrawable(1)
        }
        if (outerDrawable is ShapeDrawable) {
            outerDrawable.paint.color = color
        } else if (outerDrawable is GradientDrawable) {
            outerDrawable.setColor(color)
        } else if (outerDrawable is ColorDrawable) {
            outerDrawable.setColor(color)
        } else if (outerDrawable is InsetDrawable) {
            // The inset's inner drawable must be a GradientDrawable, or the cast throws.
            val innerDrawable = outerDrawable.drawable as GradientDrawable
            innerDrawable.setColor(color)
        }
    }


    private fun handleAutoZoomInfo() {
        val contentMainBinding = parent.contentMainBinding
        val navInfoViewModel = navInfoViewModel
        // The icon is set only once, while the button still has none; later image changes are
        // ignored.
        if (contentMainBinding.autoZoomButton.icon == null && navInfoViewModel.navInfo.autoZoomImage != null) {
            contentMainBinding.autoZoomButton.setIcon(navInfoViewModel.navInfo.autoZoomImage?.let {
                BitmapDrawable(
                    parent.resources, it
                )
            })
        }
        // The button follows the stored flag on every refresh.
        if (isAutoZoomButtonVisible) {
            contentMainBinding.autoZoomButton.visibility = View.VISIBLE
        } else {
            contentMainBinding.autoZoomButton.visibility = View.GONE
        }
    }

    /**
     * A status message replaces the turn, signpost, road code, instruction and traffic parts of
     * the top panel.
     */
    private fun handleStatusInfo() {
        val binding = parent.contentMainBinding
        val navInfoViewModel = navInfoViewModel
        val navigationTopPanelBinding = binding.navigationTopPanel
        navigationTopPanelBinding.statusText.visibility = View.VISIBLE
        // setText is skipped when the text is unchanged; the same pattern is used throughout this
        // class.
        if (navigationTopPanelBinding.statusText.text != navInfoViewModel.navInfo.statusText) {
            navigationTopPanelBinding.statusText.text = navInfoViewModel.navInfo.statusText
        }
        navigationTopPanelBinding.turnImage.visibility = View.GONE
        navigationTopPanelBinding.turnDistance.visibility = View.GONE
        navigationTopPanelBinding.turnDistanceUnit.visibility = View.GONE
        navigationTopPanelBinding.signPost.visibility = View.GONE
        navigationTopPanelBinding.roadCode.visibility = View.GONE
        navigationTopPanelBinding.turnInstruction.visibility = View.GONE
        navigationTopPanelBinding.trafficPanel.visibility = View.GONE
        if (isLandscape) {
            // In landscape the status text width counts as filled space in the top panel.
            filledSpaceWidth += AppUtils.getTextWidth(navigationTopPanelBinding.statusText)
        }
    }

    private fun handleTurnInfo() {
        val binding = parent.contentMainBinding
        val navInfoViewModel = navInfoViewModel
        val navigationTopPanelBinding = binding.navigationTopPanel
        navigationTopPanelBinding.turnImage.visibility = View.VISIBLE
        navigationTopPanelBinding.turnDistance.visibility = View.VISIBLE
        navigationTopPanelBinding.turnDistanceUnit.visibility = View.VISIBLE
        // The view model reports whether the turn image is unchanged, so the bitmap is reset only
        // when it differs.
        if (!navInfoViewModel.bSameTurnImage) {
            navigationTopPanelBinding.turnImage.setImageBitmap(navInfoViewModel.navInfo.turnImage)
        }
        if (navigationTopPanelBinding.turnDistance.text != navInfoViewModel.navInfo.distanceToNextTurn) {
            navigationTopPanelBinding.turnDistance.text = navInfoViewModel.navInfo.distanceToNextTurn
        }
        if (navigationTopPanelBinding.turnDistanceUnit.text != navInfoViewModel.navInfo.distanceToNextTurnUnit) {
            navigationTopPanelBinding.turnDistanceUnit.text =
                navInfoViewModel.navInfo.distanceToNextTurnUnit
        }
        // Landscape turn box width: the larger of the distance texts, the turn image and the
        // minimum width, plus padding, e.g. max(60 + 30, 120, 100) + 8 = 128 px added to
        // filledSpaceWidth.
        if (isLandscape) {
            var turnBoxWidth = AppUtils.getTextWidth(navigationTopPanelBinding.turnDistance)
            turnBoxWidth += AppUtils.getTextWidth(navigationTopPanelBinding.turnDistanceUnit)
            turnBoxWidth = max(turnBoxWidth, turnImageSize)
            turnBoxWidth = max(turnBoxWidth, turnMinWidth)
            filledSpaceWidth += turnBoxWidth + topPanelPadding
        }
    }

    private fun handleSignPostInfo() {
        val binding = parent.contentMainBinding
        val navInfoViewModel = navInfoViewModel
        val navigationTopPanelBinding = binding.navigationTopPanel
        // A present signpost image takes priority over the road code and the instruction text.
        val signPostImage = navInfoViewModel.navInfo.signPostImage
        if (signPostImage != null) {
            navigationTopPanelBinding.signPost.visibility = View.VISIBLE
            if (!navInfoViewModel.bSameSignPostImage) {
                navigationTopPanelBinding.signPost.setImageBitmap(signPostImage)
            }
            // We only have space to display the sign post (and no place to display road code or turn instruction).
            bDisplayRoadCode = false
            bDisplayRouteInstruction = false
            if (isLandscape) {
                // In landscape the bitmap's pixel width is added to the filled space.
                val signPostWidth = signPostImage.width
                filledSpaceWidth += signPostWidth
            }
        } else {
            navigationTopPanelBinding.signPost.visibility = View.GONE
        }
    }

    private fun handleRoadCodeInfo() {
        val binding = parent.contentMainBinding
        val navInfoViewModel = navInfoViewModel
        val navigationTopPanelBinding = binding.navigationTopPanel

        // Skipped when handleSignPostInfo has taken the space.
        if (bDisplayRoadCode) {
            val roadCodeImage = navInfoViewModel.navInfo.roadCodeImage
            if (roadCodeImage != null) {
                navigationTopPanelBinding.roadCode.visibility = View.VISIBLE
                navigationTopPanelBinding.roadCode.setImageBitmap(roadCodeImage)
                if (roadCodeImage.height > 0) {
                    // The width follows the image aspect ratio at the fixed layout height, e.g. a
                    // 200×50 image at 40 px height gives 160 px; a height of 0 skips the resize
                    // and avoids dividing by zero.
                    val ratio = roadCodeImage.width.toFloat() / roadCodeImage.height.toFloat()
                    navigationTopPanelBinding.roadCode.layoutParams.width =
                        (ratio * navigationTopPanelBinding.roadCode.layoutParams.height).toInt()
                    if (isLandscape) {
                        // Recorded only in landscape, where refreshNavInfo compares it with the
                        // instruction width.
                        roadCodeImageSize = navigationTopPanelBinding.roadCode.layoutParams.width
                    }
                }
                // Set even when the image height is 0, so the instruction is still limited to one
                // line.
                bDisplayedRoadCode = true
            } else {
                navigationTopPanelBinding.roadCode.visibility = View.GONE
            }
        } else {
            navigationTopPanelBinding.roadCode.visibility = View.GONE
        }
    }

    private fun handleTurnInstructionInfo() {
        val binding = parent.contentMainBinding
        val navInfoViewModel = navInfoViewModel
        val navigationTopPanelBinding = binding.navigationTopPanel
        // The instruction is shown only when no signpost took the space and the text is neither
        // null nor empty.
        if (bDisplayRouteInstruction) {
            if (navInfoViewModel.navInfo.turnInstruction != null &&
                (navInfoViewModel.navInfo.turnInstruction?.isNotEmpty() == true)
            ) {
                navigationTopPanelBinding.turnInstruction.visibility = View.VISIBLE
                if (navigationTopPanelBinding.turnInstruction.text != navInfoViewModel.navInfo.turnInstruction) {
                    navigationTopPanelBinding.turnInstruction.text =
                        navInfoViewModel.navInfo.turnInstruction
                }
                // Display 1 line of instruction only if we actually have a road code displayed.
                if (bDisplayedRoadCode) {
                    // With a road code beside it the instruction gets a single line; otherwise up
                    // to three lines.
                    navigationTopPanelBinding.turnInstruction.maxLines = 1
                } else {
                    navigationTopPanelBinding.turnInstruction.maxLines = 3
                }
                if (isLandscape) {
                    // In landscape, force the 2nd and 3rd rows for turn instruction, if necessary.
                    val availableWidth =
                        maxTopNavigationPanelWidth - filledSpaceWidth - AppUtils.getSizeInPixelsFromMM(
                            1
                        )
                    // Starts as the single-line text width; the code below may reduce it to the
                    // width of a wrapped layout.
                    turnInstructionWidth =
                        AppUtils.getTextWidth(navigationTopPanelBinding.turnInstruction)
                    val line = navigationTopPanelBinding.turnInstruction.text
                    // Words are split on single spaces; only instructions of two or three words
                    // are re-measured as wrapped text.
                    val instructionRows = line.split(" ")
                    val rows = instructionRows.size
                    // The re-measure happens only when the text overflows the space left in the
                    // panel and three lines are allowed.
                    if (turnInstructionWidth > availableWidth) {
                        if ((rows == 2 || rows == 3) &&
                            navigationTopPanelBinding.turnInstruction.maxLines == 3
                        ) {
                            // Two words go on two lines, so the width is the wider word.
                            if (rows == 2) {
                                val row1Width = AppUtils.getTextWidth(
                                    navigationTopPanelBinding.turnInstruction, instructionRows[0]
                                )
                                val row2Width = AppUtils.getTextWidth(
                                    navigationTopPanelBinding.turnInstruction, instructionRows[1]
                                )
                                turnInstructionWidth = max(row1Width, row2Width)
                            } else {
                                // For three words the split "w1 w2 / w3" is tried first, then "w1
                                // / w2 w3", and if neither fits, one word per line. For example
                                // with 300 px free, "Turn left onto" measuring 200 and 90 uses the
                                // first split, giving 200.
                                var instructionRow1 = instructionRows[0] + " " + instructionRows[1]
                                var instructionRow2 = instructionRows[2]
                                var row1Width = AppUtils.getTextWidth(
                                    navigationTopPanelBinding.turnInstruction, instructionRow1
                                )
                                var row2Width = AppUtils.getTextWidth(
                                    navigationTopPanelBinding.turnInstruction, instructionRow2
                                )
                                var first2lines = max(row1Width, row2Width)
                                instructionRow1 = instructionRows[0]
                                instructionRow2 = instructionRows[1] + " " + instructionRows[2]
                                row1Width = AppUtils.getTextWidth(
                                    navigationTopPanelBinding.turnInstruction, instructionRow1
                                )
                                row2Width = AppUtils.getTextWidth(
                                    navigationTopPanelBinding.turnInstruction, instructionRow2
                                )
                                val last2lines = max(row1Width, row2Width)
                                // The second split is used only when the first does not fit and
                                // the second does; otherwise the widest single word is used.
                                if (first2lines >= availableWidth) {
                                    if (last2lines < availableWidth) {
                                        first2lines = last2lines
                                    } else {
                                        row1Width = AppUtils.getTextWidth(
                                            navigationTopPanelBinding.turnInstruction,
                                            instructionRows[0]
                                        )
                                        row2Width = AppUtils.getTextWidth(
                                            navigationTopPanelBinding.turnInstruction,
                                            instructionRows[1]
                                        )
                                        val row3Width = AppUtils.getTextWidth(
                                            navigationTopPanelBinding.turnInstruction,
                                            instructionRows[2]
                                        )
                                        first2lines = max(row3Width, max(row1Width, row2Width))
                                    }
                                }
                                turnInstructionWidth = first2lines
                            }
                        }
                    }
                }
            } else {
                navigationTopPanelBinding.turnInstruction.visibility = View.GONE
            }
        } else {
            navigationTopPanelBinding.turnInstruction.visibility = View.GONE
        }
    }

    private val topPanelMaxMargin = AppUtils.getSizeInPixels(20)
    private val safetyAlarmTitleColor = AppUtils.getColor(R.color.hud_text)
    private val safetyPanelMarginForCompass = AppUtils.getSizeInPixels(15)
    private var firstRun = -1

    /**
     * Inside the nested with blocks a bare name is looked up on navInfoViewModel first, then on
     * the top panel binding, so names such as trafficImage reach the binding views only when the
     * view model has no member of that name.
     */
    private fun handleTrafficInfo() = with(parent.contentMainBinding.navigationTopPanel) {
        with(navInfoViewModel) {
            var shown = false
            // With no traffic image the panel is hidden at the end of the method.
            if (navInfo.trafficImage != null) {
                trafficPanel.visibility = View.VISIBLE
                // When no camera or social alarm follows, the traffic panel is the last one and
                // gets the bottom-rounded background, with its top margin 1 px smaller; otherwise
                // it gets the square white one.
                if (navInfo.safetyCameraAlarmImage == null && navInfo.socialAlarmImage == null) {
                    trafficPanel.background =
                        GEMApplication.getDrawableResource(R.drawable.bottom_rounded_white_button)
                    val layoutParams = trafficImage.layoutParams as FrameLayout.LayoutParams
                    layoutParams.setMargins(
                        navigationPanelPadding,
                        navigationPanelPadding - AppUtils.getSizeInPixels(1),
                        navigationPanelPadding,
                        navigationPanelPadding
                    )
                    // The same LayoutParams object is given to endOfSection, so both views share
                    // these margins and a change to one's params affects the other.
                    endOfSection.layoutParams = layoutParams
                } else {
                    trafficPanel.background = GEMApplication.getDrawableResource(R.drawable.white_button)
                    val layoutParams = trafficImage.layoutParams as FrameLayout.LayoutParams
                    layoutParams.setMargins(
                        navigationPanelPadding,
                        navigationPanelPadding,
                        navigationPanelPadding,
                        navigationPanelPadding
                    )
                    endOfSection.layoutParams = layoutParams
                }

                // AppUtils.setBackgroundColor is used here, not the private setBackgroundColor of
                // this class.
                AppUtils.setBackgroundColor(trafficPanel.background, trafficPanelBackgroundColor)

                if (!bSameTrafficImage) {
                    trafficImage.setImageBitmap(navInfo.trafficImage)
                }

                // isInsideTraffic == true treats null as false; the end-of-section bitmap is
                // loaded only once, while the view still has no drawable.
                if (navInfo.isInsideTraffic == true && navInfo.endOfSectionImage != null) {
                    endOfSection.visibility = View.VISIBLE
                    if (endOfSection.drawable == null) {
                        endOfSection.setImageBitmap(navInfo.endOfSectionImage)
                    }
                } else {
                    endOfSection.visibility = View.GONE
                }

                if (trafficEventDescription.text != navInfo.trafficEventDescription) {
                    trafficEventDescription.text = navInfo.trafficEventDescription
                }

                // A non-empty prefix gets a trailing space, so "in" becomes "in ".
                var trafficPrefix = navInfo.distanceToTrafficPrefix
                if (!trafficPrefix.isNullOrEmpty()) {
                    trafficPrefix += " "
                }

                // When the prefix changes, the prefix view is shown and the suffix view hidden;
                // the suffix check below does the reverse, so whichever text changed last decides
                // which one is visible.
                if (distanceToTrafficPrefix.text != trafficPrefix) {
                    distanceToTrafficPrefix.text = trafficPrefix
                    distanceToTrafficPrefix.visibility = View.VISIBLE
                    distanceToTrafficSuffix.visibility = View.GONE
                }

                // A non-empty suffix gets a leading space.
                var trafficSuffix = navInfo.distanceToTrafficSuffix
                if (!trafficSuffix.isNullOrEmpty()) {
                    trafficSuffix = " $trafficSuffix"
                }

                if (distanceToTrafficSuffix.text != trafficSuffix) {
                    distanceToTrafficSuffix.text = trafficSuffix
                    distanceToTrafficSuffix.visibility = View.VISIBLE
                    distanceToTrafficPrefix.visibility = View.GONE
                }

                if (distanceToTraffic.text != navInfo.distanceToTraffic) {
                    distanceToTraffic.text = navInfo.distanceToTraffic
                }

                if (distanceToTrafficUnit.text != navInfo.distanceToTrafficUnit) {
                    distanceToTrafficUnit.text = navInfo.distanceToTrafficUnit
                }

                if (trafficDelayTime.text != navInfo.trafficDelayTime) {
                    trafficDelayTime.text = navInfo.trafficDelayTime
                }

                if (trafficDelayTimeUnit.text != navInfo.trafficDelayTimeUnit) {
                    trafficDelayTimeUnit.text = navInfo.trafficDelayTimeUnit
                }

                // In landscape the panel width is derived from the widths of its texts
                val eventDescrWidth =
                    if (isLandscape) AppUtils.getTextWidth(trafficEventDescription) else 0

                // In landscape the delay row is the sum of its text widths plus 10 mm; in portrait
                // it is 0.
                val timePanelWidth =
                    if (isLandscape) AppUtils.getTextWidth(distanceToTrafficPrefix) +
                        AppUtils.getTextWidth(distanceToTraffic) +
                        AppUtils.getTextWidth(distanceToTrafficUnit) +
                        AppUtils.getTextWidth(trafficDelayTime) +
                        AppUtils.getTextWidth(trafficDelayTimeUnit) +
                        AppUtils.getSizeInPixelsFromMM(10)
                    else 0
                var trafficDelayPanelWidth = timePanelWidth

                // An empty or null delay distance hides its view and adds nothing to the width.
                if (!navInfo.trafficDelayDistance.isNullOrEmpty()) {
                    trafficDelayDistance.visibility = View.VISIBLE
                    if (trafficDelayDistance.text != navInfo.trafficDelayDistance) {
                        trafficDelayDistance.text = navInfo.trafficDelayDistance
                    }
                    if (isLandscape) {
                        // The delay distance adds the traffic delay margin plus its own text
                        // width.
                        trafficDelayPanelWidth += trafficDelayMargin + AppUtils.getTextWidth(trafficDelayDistance)
                    }
                } else {
                    trafficDelayDistance.visibility = View.GONE
                }

                if (!navInfo.trafficDelayDistanceUnit.isNullOrEmpty()) {
                    trafficDelayDistanceUnit.visibility = View.VISIBLE
                    if (trafficDelayDistanceUnit.text != navInfo.trafficDelayDistanceUnit) {
                        trafficDelayDistanceUnit.text = navInfo.trafficDelayDistanceUnit
                    }
                    if (isLandscape) {
                        trafficDelayPanelWidth += AppUtils.getTextWidth(trafficDelayDistanceUnit)
                    }
                } else {
                    trafficDelayDistanceUnit.visibility = View.GONE
                }


                // The panel width is three paddings, the traffic image and the wider of the
                // description and delay rows, e.g. 3 × 8 + 48 + max(300, 260) = 372 px;
                // trafficImage.width is 0 before its first layout.
                if (isLandscape) {
                    trafficPanelWidth +=
                        topPanelPadding * 3 + trafficImage.width + max(
                            eventDescrWidth, trafficDelayPanelWidth
                        )
                }

                shown = true
            }

            if (!shown) {
                trafficPanel.visibility = View.GONE
            }
        }
    }

    /**
     * Shows a safety camera alarm in the top panel for the navigation type, or in the separate
     * tracking alarm panel for tracking; other types get nothing.
     */
    private fun handleSafetyAlarmInfo() = with(parent.contentMainBinding.navigationTopPanel) {
        with(navInfoViewModel) {
            if (navInfoType == GEMNavInfoView.TNavInfoType.ENavigationInstruction.ordinal) {
                navigationPanelContainer.visibility = View.VISIBLE
                alarmPanel.visibility = View.VISIBLE
                // Undoes the score and voting layout that setSocialAlarm may have applied, since
                // social and camera alarms share these views.
                alarmIconContainer.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                alarmDistanceContainer.setPadding(0, 0, 0, 0)
                votingPanel.visibility = View.GONE
                alarmScore.visibility = View.GONE

                alarmPanel.background =
                    GEMApplication.getDrawableResource(R.drawable.bottom_rounded_white_button)

                // Background and text colours follow the night theme: black panel with white text,
                // or white panel with black text.
                if (parent.isNightThemeOn) {
                    AppUtils.setBackgroundColor(alarmPanel.background, Color.BLACK)
                } else {
                    AppUtils.setBackgroundColor(alarmPanel.background, Color.WHITE)
                }

                var show = false

                // The bitmap is reset only when the view model reports it changed.
                if (!bSameCameraAlarmImage) {
                    alarmIcon.setImageBitmap(navInfo.safetyCameraAlarmImage)
                }

                // The icon width follows the image aspect at the fixed layout height; a zero
                // height leaves it as is.
                navInfo.safetyCameraAlarmImage?.let {
                    if (it.height > 0) {
                        val aspectRation =
                            (it.width.toFloat()).div(it.height.toFloat())
                        alarmIcon.layoutParams.width =
                            (alarmIcon.layoutParams.height * aspectRation).toInt()
                        if (isLandscape) {
                            // Added to safetyPanelWidth, which refreshNavInfo resets in landscape
                            // before the handle steps run.
                            safetyPanelWidth += alarmIcon.layoutParams.width
                        }
                    }
                }

                // Without a distance the distance and unit views are hidden below; a distance
                // without a unit hides only the unit.
                navInfo.distanceToSafetyCameraAlarm?.let {
                    distanceToAlarm.visibility = View.VISIBLE
                    if (parent.isNightThemeOn) {
                        distanceToAlarm.setTextColor(Color.WHITE)
                    } else {
                        distanceToAlarm.setTextColor(Color.BLACK)
                    }
                    if (distanceToAlarm.text != it) {
                        distanceToAlarm.text = it
                    }
                    if (isLandscape) {
                        safetyPanelWidth += AppUtils.getTextWidth(distanceToAlarm)
                    }
                    navInfo.distanceToSafetyCameraAlarmUnit?.let { unit ->
                        distanceToAlarmUnit.visibility = View.VISIBLE
                        if (parent.isNightThemeOn) {
                            distanceToAlarmUnit.setTextColor(Color.WHITE)
                        } else {
                            distanceToAlarmUnit.setTextColor(Color.BLACK)
                        }
                        if (distanceToAlarmUnit.text != unit) {
                            distanceToAlarmUnit.text = unit
                        }
                        if (isLandscape) {
                            safetyPanelWidth += AppUtils.getTextWidth(distanceToAlarmUnit)
                        }
                    } ?: run {
                        distanceToAlarmUnit.visibility = View.GONE
                    }
                    show = true
                }

                if (!show) {
                    distanceToAlarm.visibility = View.GONE
                    distanceToAlarmUnit.visibility = View.GONE
                }
            } else if (navInfoType == GEMNavInfoView.TNavInfoType.ETracking.ordinal) {
                // The tracking alarm panel has its own views and colours and does not add to any
                // width.
                with(parent.contentMainBinding.trackingAlarmPanel) {
                    root.visibility = View.VISIBLE
                    val bgColor = ContextCompat.getColor(parent, if (parent.isNightThemeOn) {
                            R.color.speed_panel_background_dark
                        } else {
                            R.color.speed_panel_background_light
                        }
                    )
                    AppUtils.setBackgroundColor(root.background, bgColor)
                    val textColor = if (parent.isNightThemeOn) {
                        Color.WHITE
                    } else {
                        Color.BLACK
                    }
                    if (!bSameCameraAlarmImage) {
                        alarmIcon.setImageBitmap(navInfo.safetyCameraAlarmImage)
                    }

                    navInfo.safetyCameraAlarmImage?.let {
                        if (it.height > 0) {
                            val aspectRation =
                                (it.width.toFloat()).div(it.height.toFloat())
                            alarmIcon.layoutParams.width =
                                (alarmIcon.layoutParams.height * aspectRation).toInt()
                        }
                    }

                    navInfo.distanceToSafetyCameraAlarm?.let {
                        distanceToAlarm.visibility = View.VISIBLE
                        distanceToAlarm.setTextColor(textColor)
                        if (distanceToAlarm.text != it) {
                            distanceToAlarm.text = it
                        }
                        navInfo.distanceToSafetyCameraAlarmUnit?.let { unit ->
                            distanceToAlarmUnit.visibility = View.VISIBLE
                            distanceToAlarmUnit.setTextColor(textColor)
                            if (distanceToAlarmUnit.text != unit) {
                                distanceToAlarmUnit.text = unit
                            }
                        } ?: run {
                            distanceToAlarmUnit.visibility = View.GONE
                        }
                    } ?: run {
                        distanceToAlarm.visibility = View.GONE
                        distanceToAlarmUnit.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Resets the view model's unchanged-image flags for the camera and traffic images so the next
     * refresh sets those bitmaps again, and tints the turn image for the current theme.
     */
    fun clear() = with(parent.contentMainBinding.navigationTopPanel) {
        Log.d(TAG, "setSafetyAlarmInfo clear")

        navInfoViewModel.run {
            bSameCameraAlarmImage = false
            bSameTrafficImage = bSameCameraAlarmImage
        }
        with(navInfoViewModel) {
            bSameCameraAlarmImage = false
            bSameTrafficImage = bSameCameraAlarmImage
        }

        // The int overload of setColorFilter tints the turn image white at night; clearing the
        // filter restores its own colours by day.
        if (parent.isNightThemeOn) {
            @Suppress("DEPRECATION")
            turnImage.setColorFilter(Color.WHITE)
        } else {
            @Suppress("DEPRECATION")
            turnImage.colorFilter = null
        }

        // Hides the voting panel and score that social alarms show.
        votingPanel.visibility = View.GONE
        alarmScore.visibility = View.GONE
    }


    

    

    /**
     * Runs only when there is no safety camera image, since refreshNavInfo checks that first.
     */
    private fun handleSocialAlarmInfo() {
        val binding = parent.contentMainBinding

        val viewModel = navInfoViewModel

        val topPanel = binding.navigationTopPanel

        // Without a social image all alarm panels are hidden, including the top panel one used by
        // camera alarms.
        if (viewModel.navInfo.socialAlarmImage == null) {
            topPanel.alarmPanel.visibility = View.GONE
            binding.trackingAlarmPanel.root.visibility = View.GONE
            binding.trackingSocialAlarmPanel.root.visibility = View.GONE
            return
        }

        if (viewModel.navInfoType == GEMNavInfoView.TNavInfoType.ENavigationInstruction.ordinal) {
            topPanel.navigationPanelContainer.visibility = View.VISIBLE
            topPanel.alarmPanel.visibility = View.VISIBLE

            val background = GEMApplication.getDrawableResource(R.drawable.bottom_rounded_white_button)

            // The drawable resource must resolve; a null result throws here.
            setSocialAlarm(background!!,
                topPanel.alarmPanel,
                topPanel.alarmIconContainer,
                topPanel.alarmIcon,
                topPanel.alarmScore,
                topPanel.alarmDistanceContainer,
                topPanel.distanceToAlarm,
                topPanel.distanceToAlarmUnit,
                topPanel.votingPanel,
                topPanel.thumbUp,
                topPanel.thumbDown)

            // Calculate the safety panel width, starting with the alarm icon.
            if (isLandscape) {
                // Assigned rather than added, so any value set earlier in this refresh is
                // replaced; the widths are those of the last layout pass.
                safetyPanelWidth = 3 * topPanelPadding +
                        topPanel.alarmIcon.width

                // Calculate the distance to social alarm width.
                if (viewModel.navInfo.distanceToSocialAlarm != null) {
                    safetyPanelWidth += AppUtils.getTextWidth(topPanel.distanceToAlarm)
                    if(viewModel.navInfo.distanceToSocialAlarmUnit != null)
                        safetyPanelWidth += AppUtils.getTextWidth(topPanel.distanceToAlarmUnit)
                }

                // Calculate the voting panel width.
                if (topPanel.votingPanel.visibility == View.VISIBLE) {
                    // A visible voting panel adds 10 mm, three paddings and both thumb images.
                    safetyPanelWidth += AppUtils.getSizeInPixelsFromMM(10) + 3 * topPanelPadding +
                            topPanel.thumbDown.width + topPanel.thumbUp.width
                }
            }

        } else if (viewModel.navInfoType == GEMNavInfoView.TNavInfoType.ETracking.ordinal) {
            val trackingSocialAlarmPanel = parent.contentMainBinding.trackingSocialAlarmPanel
            trackingSocialAlarmPanel.root.visibility = View.VISIBLE
            val background = GEMApplication.getDrawableResource(R.drawable.speed_panel_background)

            setSocialAlarm(background!!,
                trackingSocialAlarmPanel.alarmPanel,
                trackingSocialAlarmPanel.alarmIconContainer,
                trackingSocialAlarmPanel.alarmIcon,
                trackingSocialAlarmPanel.alarmScore,
                trackingSocialAlarmPanel.alarmDistanceContainer,
                trackingSocialAlarmPanel.distanceToAlarm,
                trackingSocialAlarmPanel.distanceToAlarmUnit,
                trackingSocialAlarmPanel.votingPanel,
                trackingSocialAlarmPanel.thumbUp,
                trackingSocialAlarmPanel.thumbDown)
        }
    }

    /**
     * The street name box and the road code box share a place on screen with the lane image, so
     * neither is handled while a lane image is present.
     */
    private fun handleCurrentStreetNameInfo() {
        val binding = parent.contentMainBinding

        val viewModel = navInfoViewModel

        val topPanel = binding.navigationTopPanel

        // Orientation is taken from the current screen size rather than from isLandscape.
        val isLandscapeOrientation = AppUtils.getScreenWidth(parent) > AppUtils.getScreenHeight(parent)

        if (displayCurrentStreetName && (viewModel.navInfo.laneInfoImage == null)) {
            // With no street name the road code image is shown instead, when one exists.
            if (viewModel.navInfo.currentStreetName.isNullOrEmpty()) {
                binding.currentStreetTextContainer.visibility = View.GONE
                val currentRoadCodeImage = viewModel.navInfo.currentRoadCodeImage
                if (currentRoadCodeImage != null) {
                    // The view tag holds the id of the image last shown, so size and bitmap are
                    // applied only when the id changes.
                    if (binding.currentRoadCodeImage.tag != viewModel.currentRoadCodeImageId) {
                        binding.currentRoadCodeImage.tag = viewModel.currentRoadCodeImageId
                        binding.currentRoadCodeImage.layoutParams.width = currentRoadCodeImage.width
                        binding.currentRoadCodeImage.layoutParams.height = currentRoadCodeImage.height
                        binding.currentRoadCodeImage.setImageBitmap(currentRoadCodeImage)
                    }

                    //city name
                    if (viewModel.navInfo.currentCityName.isNullOrEmpty()) {
                        binding.cityText.visibility = View.GONE
                        (binding.currentRoadCodeImage.layoutParams as LinearLayout.LayoutParams).apply {
                            // Without a city line the image has no bottom margin.
                            bottomMargin = 0
                        }
                    } else {
                        binding.cityText.visibility = View.VISIBLE
                        if(viewModel.navInfo.currentCityName != binding.cityText.text) {
                            binding.cityText.text = viewModel.navInfo.currentCityName
                            // The text size is capped at the dimension and never raised, e.g. 30
                            // px with a 24 px cap becomes 24 px.
                            val maxCityTextSize = viewModel.resources.getDimension(R.dimen.max_current_street_text_size)
                            binding.cityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, min(maxCityTextSize, binding.cityText.textSize))
                        }

                        (binding.currentRoadCodeImage.layoutParams as LinearLayout.LayoutParams).apply {
                            bottomMargin = viewModel.resources.getDimension(R.dimen.small_padding).toInt()
                        }
                    }

                    // Called after the city text is set, because the landscape position uses its
                    // measured width.
                    adjustCurrentRoadCodeImagePosition(isLandscapeOrientation)

                    binding.currentRoadCodeImageContainer.visibility = View.VISIBLE
                } else {
                    binding.currentRoadCodeImageContainer.visibility = View.GONE
                }
            } else {
                binding.currentRoadCodeImageContainer.visibility = View.GONE
                // The road code box is hidden whenever a street name is shown.
                val text = viewModel.navInfo.currentStreetName
                if (text != binding.currentStreetText.text) {
                    binding.currentStreetText.text = text

                    //resize text if need it
                    val maxStreetTextSize = viewModel.resources.getDimension(R.dimen.max_current_street_text_size)
                    // Same cap as for the city text.
                    binding.currentStreetText.setTextSize(TypedValue.COMPLEX_UNIT_PX, min(maxStreetTextSize, binding.currentStreetText.textSize))
                }

                //city name
                if (viewModel.navInfo.currentCityName.isNullOrEmpty()) {
                    binding.currentCityText.visibility = View.GONE
                    (binding.currentStreetText.layoutParams as LinearLayout.LayoutParams).apply {
                        // Without a city line the street text takes the demo text padding as
                        // bottom margin; with one, the margin shrinks to 1 unit.
                        bottomMargin = viewModel.resources.getDimension(R.dimen.nav_demo_text_padding).toInt()
                    }
                } else {
                    binding.currentCityText.visibility = View.VISIBLE
                    if(viewModel.navInfo.currentCityName != binding.currentCityText.text) {
                        binding.currentCityText.text = viewModel.navInfo.currentCityName
                        val maxCityTextSize = viewModel.resources.getDimension(R.dimen.max_current_street_text_size)
                        binding.currentCityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, min(maxCityTextSize, binding.currentCityText.textSize))
                    }

                    (binding.currentStreetText.layoutParams as LinearLayout.LayoutParams).apply {
                        bottomMargin = AppUtils.getSizeInPixels(1)
                    }
                }

                // Called after the texts are set, since the landscape position measures them.
                adjustCurrentStreetTextPosition(isLandscapeOrientation)

                binding.currentStreetTextContainer.visibility = View.VISIBLE
            }
        }
    }

    private fun handleLaneInfo() {
        val binding = parent.contentMainBinding

        val viewModel = navInfoViewModel

        val topPanel = binding.navigationTopPanel

        val lanesPane = binding.navigationLanePanel

        val laneInfoImage = viewModel.navInfo.laneInfoImage

        // A lane image hides the street name and road code boxes, which occupy the same place.
        laneInfoImage?.let {
            if (binding.currentStreetTextContainer.visibility == View.VISIBLE) {
                binding.currentStreetTextContainer.visibility = View.GONE
            }

            if (binding.currentRoadCodeImageContainer.visibility == View.VISIBLE) {
                binding.currentRoadCodeImageContainer.visibility = View.GONE
            }

            // The bitmap is reset only when the view model reports it changed.
            if (!viewModel.bSameLaneInfoImage) {
                lanesPane.laneInformationImage.setImageBitmap(it)
            }

            // The image view takes the bitmap's pixel size before the box is positioned.
            lanesPane.laneInformationImage.layoutParams.width = it.width
            lanesPane.laneInformationImage.layoutParams.height = it.height

            // The orientation passed on comes from the screen size.
            adjustLaneContainerPosition(AppUtils.getScreenWidth(parent) > AppUtils.getScreenHeight(parent))

            lanesPane.root.visibility = View.VISIBLE
        } ?: run {
            binding.navigationLanePanel.root.visibility = View.GONE
        }
    }

    private fun handleBetterRouteInfo() {
        val binding = parent.contentMainBinding

        val viewModel = navInfoViewModel

        val navigationTopPanel = binding.navigationTopPanel

        val betterRouteInfo = viewModel.navInfo.betterRouteGain

        // A null or empty gain hides the label.
        if (!betterRouteInfo.isNullOrEmpty()) {
            binding.betterRouteText.visibility = View.VISIBLE

            if(binding.betterRouteText.text != viewModel.navInfo.betterRouteGain) {
                binding.betterRouteText.text = viewModel.navInfo.betterRouteGain
                // The click listener is set again only when the text changes; it posts
                // NavInfoViewBetterRouteInfoAction through GEMSdk.post.
                binding.betterRouteText.setOnClickListener {
                    GEMSdk.post(NavInfoViewBetterRouteInfoAction(this))
                }
            }
        } else {
            binding.betterRouteText.visibility = View.GONE
        }
    }

    
    















    /**
     * Updates the speed card: the speed limit sign, the current speed and unit, and the colours of
     * the card and battery icons, which depend on overspeeding and theme.
     */
    private fun handleSpeedInfo() {
        val speedPanelBinding = parent.contentMainBinding.navigationSpeedPanel

        val speedLimitSignBinding = speedPanelBinding.navSpeedLimitSign

        if (!navInfoViewModel.navInfo.currentSpeedLimit.isNullOrEmpty()) {
            val speedLimitSignRoot = speedLimitSignBinding.root
            speedLimitSignRoot.setIsVisible(true)
            // Base size in pixels; set on every refresh, so the three-character reduction is
            // undone once the limit is shorter.
            var speedLimitFontSize = navInfoViewModel.resources.getDimensionPixelSize(R.dimen.nav_speed_panel_text_size_dp).toFloat()

            // e.g. 40 px becomes 32 px for "120".
            if (navInfoViewModel.navInfo.currentSpeedLimit!!.length >= 3) {
                // reduce it by 20% because the speed limit has 3 digits
                speedLimitFontSize *= 0.8f
            }

            val navCurrentSpeedLimit = speedPanelBinding.navSpeedLimitSign.navCurrentSpeedLimit
            navCurrentSpeedLimit.setTextSize(TypedValue.COMPLEX_UNIT_PX, speedLimitFontSize)

            if (navCurrentSpeedLimit.text != navInfoViewModel.navInfo.currentSpeedLimit)
                navCurrentSpeedLimit.text = navInfoViewModel.navInfo.currentSpeedLimit
        }
        else {
            val speedLimitSignRoot = speedLimitSignBinding.root
            speedLimitSignRoot.setIsVisible(false)
        }
        
        // With no current speed the whole card is hidden.
        if (!navInfoViewModel.navInfo.currentSpeed.isNullOrEmpty()) {
            val speedCardView = speedPanelBinding.root
            speedCardView.visibility = View.VISIBLE
            
            // Keep the speed panel's top gone margin below the status bar unless running in full screen
            val constraintSet = ConstraintSet()
            constraintSet.clone(parent.contentMainBinding.constraintLayoutContainer)
            // The gone margin applies only while the view the speed panel's top is anchored to is
            // GONE; it keeps the panel below the status bar unless running full screen.
            constraintSet.setGoneMargin(R.id.navigation_speed_panel, ConstraintSet.TOP, (if (GEMApplication.runInFullScreenMode) speedPanelMargin else (parent.getStatusBarHeight() + speedPanelMargin)))
            constraintSet.applyTo(parent.contentMainBinding.constraintLayoutContainer)

            if (speedPanelBinding.navCurrentSpeed.text != navInfoViewModel.navInfo.currentSpeed)
                speedPanelBinding.navCurrentSpeed.text = navInfoViewModel.navInfo.currentSpeed

            if (speedPanelBinding.navCurrentSpeedUnit.text != navInfoViewModel.navInfo.currentSpeedUnit)
                speedPanelBinding.navCurrentSpeedUnit.text = navInfoViewModel.navInfo.currentSpeedUnit

            // Overspeeding turns the card red with white text and white battery outlines over a
            // black fill.
            if (navInfoViewModel.navInfo.isOverspeeding == true) {
                speedCardView.setCardBackgroundColor(speedPanelBackgroundColor)
                val whiteColor = ContextCompat.getColor(parent, android.R.color.white)
                speedPanelBinding.navCurrentSpeed.setTextColor(whiteColor)
                speedPanelBinding.navCurrentSpeedUnit.setTextColor(whiteColor)
                
                // Apply the battery indicator color filters
                speedPanelBinding.batteryIndicatorBackground.setColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY))
                speedPanelBinding.batteryIndicatorFillBackground.setColorFilter(PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY))
                speedPanelBinding.chargingIndicator.setColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY))
                
                // The battery level divided by 10 gives a bucket; below 10 the bucket is 0 and the
                // bar turns red, unless charging, which always shows green.
                val batteryLevel = (GEMApplication.batteryLevel/10).toInt()
                val batteryForegroundColor = if (GEMApplication.isBatteryCharging) greenColor
                                             else if (batteryLevel < 1) Color.RED
                                             else Color.WHITE
                speedPanelBinding.batteryIndicatorForeground.setColorFilter(PorterDuffColorFilter(batteryForegroundColor.toInt(), PorterDuff.Mode.MULTIPLY))
            }
            else {
                // Without overspeeding the card uses the theme colours, and the battery icons
                // follow the same foreground and background.
                val backgroundColor = ContextCompat.getColor(parent, if (parent.isNightThemeOn) R.color.speed_panel_background_dark else R.color.speed_panel_background_light)
                val foregroundColor = if (parent.isNightThemeOn) Color.WHITE else Color.BLACK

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
        // Chart data is built once per show; later calls only move the highlight.
        if (!didSetElevationChartAttributes) {
            refreshRouteProfile()

            didSetElevationChartAttributes = true
        }

        val profileBinding = parent.contentMainBinding.navigationTopPanel

        // In landscape the profile panel takes the panel share minus margins, e.g. 2000 × 0.45 −
        // 32 = 868 px; in portrait it is full width.
        profileBinding.root.layoutParams.width = if (isLandscape) (AppUtils.getScreenWidth(parent) * getNavInfoPanelFactor(parent)).toInt() - (2 * defaultMargin )  else ConstraintLayout.LayoutParams.MATCH_PARENT

        val navElevationChart = profileBinding.navElevationChart
        navElevationChart.visibility = View.VISIBLE

        // No highlight is drawn while the chart has no data.
        navElevationChart.data?.let { combinedData ->
            val lineDataSet = navElevationChart.data.getDataSetByIndex(0) as IBarLineScatterCandleBubbleDataSet
            // Finds the entry of the elevation line, which is data set 0, closest to the travelled
            // distance. xValues and yValues are parallel to those entries, as built by
            // buildElevationDataSets.
            val entryIndex = lineDataSet.getEntryIndex(navInfoViewModel.navInfo.traveledDistance.toFloat(), navInfoViewModel.navInfo.chartYValue.toFloat(), DataSet.Rounding.CLOSEST)

            navElevationChart.highlightValue(Highlight(navInfoViewModel.xValues[entryIndex], navInfoViewModel.yValues[entryIndex].toFloat(), 0, 0))
        }

        val steepnessContainer = profileBinding.steepnessContainer
        steepnessContainer.visibility = View.VISIBLE

        val profileInfo = navInfoViewModel.navInfo

        // Handle the steepness image logic
        val steepnessImage = profileBinding.steepnessImage
        // The steepness colour, image and text all come from the same navInfo snapshot.
        steepnessImage.setBackgroundColor(AppUtils.getColor(profileInfo.steepnessColor))
        steepnessImage.setImageBitmap(profileInfo.steepnessImage)
        profileBinding.steepnessText.text = profileInfo.steepnessText
        
        // The profile replaces the turn and instruction row.
        profileBinding.roadInstructionContainer.visibility = View.GONE
    }

    /**
     * Hides the chart and steepness views and, for the navigation type, brings back the
     * instruction row with the width computed by refreshNavInfo.
     */
    private fun hideRouteProfileInfo(topPanelWidth: Int) {
        val profileBinding = parent.contentMainBinding.navigationTopPanel

        val navElevationChart = profileBinding.navElevationChart
        navElevationChart.visibility = View.GONE

        val steepnessContainer = profileBinding.steepnessContainer
        steepnessContainer.visibility = View.GONE

        if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ENavigationInstruction.ordinal) {
            val roadInstructionContainer = profileBinding.roadInstructionContainer
            roadInstructionContainer.visibility = View.VISIBLE

            // The passed width is used only in landscape; portrait is full width.
            profileBinding.root.layoutParams.width = if (!isLandscape) ConstraintLayout.LayoutParams.MATCH_PARENT else topPanelWidth
        }
    }

    /**
     * Refreshes every panel from the view model in a fixed order; width fields are reset first and
     * the top panel width is set after the width-producing steps.
     */
    fun refreshNavInfo() {
        if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.EHeadUpDisplay.ordinal) {
            (GEMApplication.topActivity as? HeadUpDisplayActivity)?.let {
                // In HUD mode with the HUD on top, the HUD refreshes itself and the map views are
                // not touched.
                it.refreshNavInfo()
                return // If we are on the HUD Window then return after refreshing the HUD nav info
            }

            // In HUD mode without the HUD on top nothing is refreshed.
            return
        }

        // A false or null result from loadNavInfoData skips the whole refresh.
        if (navInfoViewModel.loadNavInfoData(parent) != true)
            return

        isLandscape = AppUtils.getScreenWidth(parent) > AppUtils.getScreenHeight(parent)

        // The landscape width fields are reset on each refresh, because the handle steps add to
        // them.
        if (isLandscape) {
            trafficPanelWidth = 0
            safetyPanelWidth = 0
            roadCodeImageSize = 0
            turnInstructionWidth = 0
            // The ADAS column counts only when images exist, e.g. 40 + 2 × 4 = 48 px.
            adasPanelWidth = if (navInfoViewModel.navInfo.nADASImagesCount > 0) adasImgSize + (2 * smallPadding)
            else 0
            maxTopNavigationPanelWidth =
                (AppUtils.getScreenWidth(parent) * getNavInfoPanelFactor(parent) - (2 * defaultMargin)).toInt()
            // Filled space starts with the ADAS column and padding on both sides, e.g. 48 + 16 =
            // 64 px.
            filledSpaceWidth = adasPanelWidth + (2 * topPanelPadding)
        }

        val infoBinding = parent.contentMainBinding
        val profileBinding = infoBinding.navigationTopPanel

        // Reset before the handle steps; handleSignPostInfo may clear the first two and
        // handleRoadCodeInfo may set the third.
        bDisplayRoadCode = true
        bDisplayRouteInstruction = true
        bDisplayedRoadCode = false

        // handle auto zoom button
        handleAutoZoomInfo()

        // A status message replaces the turn group, so those steps are skipped.
        if (!navInfoViewModel.navInfo.statusText.isNullOrEmpty()) {
            // handle status info
            handleStatusInfo()
        }
        else {
            profileBinding.statusText.visibility = View.GONE

            // Tracking mode has no turn or traffic content.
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
                    // Road code and instruction share one slot, so only the wider counts, e.g.
                    // max(160, 220) = 220.
                    filledSpaceWidth += maxOf(roadCodeImageSize, turnInstructionWidth)
                }
            }
        }

        // handle safety camera alarm info
        if (navInfoViewModel.navInfo.safetyCameraAlarmImage != null) {
            // A camera alarm takes the shared alarm views; the social alarm is handled only when
            // there is none.
            handleSafetyAlarmInfo()
        }

        // handle social alarm info
        else
            handleSocialAlarmInfo()

        // Fit the width of the top panel to its content in landscape
        val topPanelWidth = minOf(maxOf(maxOf(trafficPanelWidth, safetyPanelWidth), filledSpaceWidth) + AppUtils.getSizeInPixelsFromMM(1), maxTopNavigationPanelWidth)
        // e.g. max(372, 300, 600) = 600 plus 1 mm, then capped at the 868 px limit; the width is
        // set only when it changed and no route profile is shown, since handleRouteProfileInfo
        // sets its own width.
        if (isLandscape) {
            if (navInfoViewModel.navInfoType != GEMNavInfoView.TNavInfoType.ETracking.ordinal) {
                if (infoBinding.navigationTopPanel.root.layoutParams.width == topPanelWidth)
                    Unit
                else if (!navInfoViewModel.hasRouteProfileView)
                    infoBinding.navigationTopPanel.root.layoutParams.width = topPanelWidth
            }
        }

        // The menu fragment, street name, lanes and better route exist only for the navigation
        // type.
        if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ENavigationInstruction.ordinal) {
            if (navInfoMenuFragment != null) {
                navInfoMenuFragment!!.refreshNavInfo()
            }
            // handle current street name info
            handleCurrentStreetNameInfo()

            // handle lane info
            if (infoBinding.navigationTopPanel.statusText.visibility == View.VISIBLE)
                // While a status text is shown the lane panel stays hidden.
                infoBinding.navigationLanePanel.root.visibility = View.GONE
            else handleLaneInfo()

            // handle better route info
            handleBetterRouteInfo()
        }

        // handle speed panel update
        if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ENavigationInstruction.ordinal ||
            navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ETracking.ordinal) {
            // The speed card is updated for navigation and tracking only.
            handleSpeedInfo()
        }

        if (navInfoViewModel.hasRouteProfileView)
            handleRouteProfileInfo()
        else
            hideRouteProfileInfo(topPanelWidth)
    }

    /**
     * Hides the ADAS image and its container; the panel width is not recomputed here.
     */
    override fun closeDriverAssistanceView() {
        val profileBinding = parent.contentMainBinding.navigationTopPanel
        profileBinding.adasImage.visibility = View.GONE
        profileBinding.adasContainer.visibility = View.GONE
    }

    /**
     * Loads the ADAS image, updates its views and, for navigation, refreshes the whole overlay
     * when the container's visibility flips, because the ADAS column width is part of the
     * landscape layout.
     */
    fun refreshDriverAssistanceImage() {
        navInfoViewModel.loadDriverAssistanceImage()

        val profileBinding = parent.contentMainBinding.navigationTopPanel

        if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ETracking.ordinal) {
            val navigationPanelContainer = profileBinding.navigationPanelContainer
            // In tracking mode the whole panel container follows whether any ADAS image exists.
            navigationPanelContainer.setIsVisible(navInfoViewModel.navInfo.nADASImagesCount != 0)
        }

        // Visibility before the update, compared below to detect a change.
        val lastVisibility = profileBinding.adasContainer.visibility

        setDriverAssistanceImage(navInfoViewModel, profileBinding.adasContainer, profileBinding.adasImage, adasInfoHasText)

        // if the visibility of the adas image changed, refresh the nav info
        if (lastVisibility != profileBinding.adasContainer.visibility) {
            if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ENavigationInstruction.ordinal) {
                refreshNavInfo()
            }
        }
    }




    // ***************************** TSR - Traffic Sign Recognition - image **************************************************************
    fun refreshTSRImage() {
        // The TSR image is requested at the alarm image size; a null result hides the view.
        navInfoViewModel.loadTSRImage(resources.getDimension(R.dimen.nav_top_panel_alarm_img_size).toInt())
        val contentMainBinding = parent.contentMainBinding
        navInfoViewModel.navInfo.tsrImage?.let {
            contentMainBinding.trafficSignRecognitionImage.visibility = View.VISIBLE
            contentMainBinding.trafficSignRecognitionImage.setImageBitmap(it)
        } ?: run {
            contentMainBinding.trafficSignRecognitionImage.visibility = View.GONE
        }
    }
    // ---------------------------- TSR --------------------------------------------------------------------------------

    // ***************************** DriverAssistance **************************************************************
    fun refreshDriverAssistanceText(text: String) {
        // Writes the text into the top panel's ADAS label; hideNavInfo calls it with an empty
        // string.
        setDriverAssistanceText(text, parent.contentMainBinding.navigationTopPanel.adasText)
    }

    // ---------------------------- DriverAssistance --------------------------------------------------------------------------------

    // *****************************Resize nav info view**************************************************************
    fun resize(viewSize: Int, onlyInPortraitMode: Boolean) {
        // With onlyInPortraitMode set, calls in landscape do nothing. ELarge expands the bottom
        // sheet, ESmall collapses it, and any other size leaves it as is.
        if (!onlyInPortraitMode || !isLandscape) {
            if (viewSize == GEMNavInfoView.TNavInfoViewSize.ELarge.ordinal) {
                parent.navigationMenuBottomSheetView.navigationMenuBottomSheetBehavior?.state =
                    STATE_EXPANDED
            } else {
                if (viewSize == GEMNavInfoView.TNavInfoViewSize.ESmall.ordinal) {
                    parent.navigationMenuBottomSheetView.navigationMenuBottomSheetBehavior?.state =
                        STATE_COLLAPSED
                }
            }
        }
    }

    // ---------------------------- Resize nav info view--------------------------------------------------------------------------------


    fun isBottomPanelExpanded(): Boolean {
        // Returns false when the sheet has no behavior.
        return parent.navigationMenuBottomSheetView.navigationMenuBottomSheetBehavior?.state == STATE_EXPANDED
    }

    // ******************************Set social alarm bitmap**************************************************************
    private fun setSocialAlarm(
        socialAlarmPanel: Drawable,
        alarmPanel: LinearLayout,
        alarmIconContainer: RelativeLayout,
        alarmIcon: ImageView,
        alarmScore: TextView,
        alarmDistanceContainer: LinearLayout,
        alarmDistance: TextView,
        alarmDistanceUnit: TextView,
        votingPanel: LinearLayout,
        thumbUp: ImageView,
        thumbDown: ImageView
    ) {

        // Layout is first reset to the no-score state; the score branch below may enlarge it
        // again.
        alarmIconContainer.layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
        alarmDistanceContainer.setPadding(0, 0, 0, 0)

        val navInfo = navInfoViewModel.navInfo

        //---------------- Social Alarm Wrapper Start ------------------
        val socialAlarmImage: Bitmap?
        val socialAlarmScore: String?
        val distanceToAlarm: String?
        val distanceToAlarmaUnit: String?
        val socialAlarmTextColor: Int
        val socialAlarmlightBgColor: Int
        val socialAlarmCanBeVoted: Boolean
        val socialAlarmThumbDownImage = navInfo.socialAlarmThumbDownImage
        val socialAlarmThumbUpImage = navInfo.socialAlarmThumbUpImage

        // Copies the alarm fields into locals so the rest of the method works on one snapshot.
        navInfo.apply {
            socialAlarmImage = navInfo.socialAlarmImage
            socialAlarmScore = navInfo.socialAlarmScore
            distanceToAlarm = navInfo.distanceToSocialAlarm
            distanceToAlarmaUnit = navInfo.distanceToSocialAlarmUnit
            socialAlarmTextColor = navInfo.socialAlarmTextColor
            socialAlarmlightBgColor = navInfo.socialAlarmLightBackgroundColor
            socialAlarmCanBeVoted = navInfo.socialAlarmCanBeVoted
        }

        //---------------- Social Alarm Wrapper End ------------------

        if (!distanceToAlarm.isNullOrEmpty()) {
            // The given background replaces the panel's only when a distance is present, and is
            // then tinted with the light colour through the private setBackgroundColor.
            alarmPanel.background = socialAlarmPanel
            setBackgroundColor(alarmPanel.background, socialAlarmlightBgColor)
        }

        // ----------------- SOCIAL ALARM IMAGE
        if (!navInfoViewModel.bSameSocialAlarmImage) {
            // The bitmap is reset only when the view model reports it changed.
            alarmIcon.setImageBitmap(navInfoViewModel.navInfo.socialAlarmImage)
        }
        // Score and icon size are handled only when an image is present.
        socialAlarmImage?.let {
            if (it.height > 0) {
                // The icon width follows the image aspect at its layout height, e.g. 80×40 at 50
                // px height gives 100 px.
                val ratioWH = it.width.toFloat() / it.height.toFloat()
                alarmIcon.layoutParams.width = (alarmIcon.layoutParams.height * ratioWH).toInt()
            }
            // ---------------SOCIAL ALARM SCORE
            if (!socialAlarmScore.isNullOrEmpty()) {
                alarmScore.visibility = View.VISIBLE
                alarmScore.text = navInfoViewModel.navInfo.socialAlarmScore
                // A score makes the icon container taller and indents the distance column.
                alarmIconContainer.layoutParams.height = AppUtils.getSizeInPixels(60)
                alarmDistanceContainer.setPadding(AppUtils.getSizeInPixels(4), 0, 0, 0)
            } else {
                alarmScore.visibility = View.GONE
                alarmIconContainer.layoutParams.height =
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                alarmDistanceContainer.setPadding(0, 0, 0, 0)
            }
        }
        // ---------------SOCIAL ALARM DISTANCE and DISTANCE UNIT
        distanceToAlarm?.let { distance ->
            alarmDistance.visibility = View.VISIBLE
            // Distance and unit use the alarm's own text colour rather than the theme.
            alarmDistance.setTextColor(socialAlarmTextColor)

            if (alarmDistance.text != distance) {
                alarmDistance.text = distance
            }
            distanceToAlarmaUnit?.let { unit ->
                alarmDistanceUnit.visibility = View.VISIBLE
                alarmDistanceUnit.setTextColor(socialAlarmTextColor)
                if (alarmDistanceUnit.text != unit) {
                    alarmDistanceUnit.text = unit
                }
            } ?: run {
                alarmDistanceUnit.visibility = View.GONE
            }
        } ?: run {
            alarmDistance.visibility = View.GONE
            alarmDistanceUnit.visibility = View.GONE
        }
        //---------------SOCIAL ALARM VOTING PANEL
        if (socialAlarmCanBeVoted && socialAlarmThumbDownImage != null && socialAlarmThumbUpImage != null) {
            // Voting needs the votable flag and both thumb images.
            votingPanel.visibility = View.VISIBLE
            // Thumb bitmaps are set only while the views have no drawable; the click listeners are
            // replaced on every call and post the vote through GEMSdk.post.
            if (thumbDown.drawable == null) thumbDown.setImageBitmap(socialAlarmThumbDownImage)
            thumbDown.setOnClickListener {
                GEMSdk.post { navInfoViewModel.didTapSocialAlarmThumbDown() }
            }
            if (thumbUp.drawable == null) thumbUp.setImageBitmap(socialAlarmThumbUpImage)
            thumbUp.setOnClickListener {
                GEMSdk.post { navInfoViewModel.didTapSocialAlarmThumbUp() }
            }
        } else {
            votingPanel.visibility = View.GONE
        }
    }

    fun setSocialAlarmPanelTimeOut(timeOutInSeconds: Int) {
        // e.g. 5 s gives 5000 ms and an end time 5000 ms from now.
        socialAlarmTimeOutMs = timeOutInSeconds * 1000
        socialAlarmTimeOutStop = System.currentTimeMillis() + socialAlarmTimeOutMs
        // Draws the first frame at once; the method then re-posts itself.
        updateSocialPanelBackground()
    }

    /**
     * Redraws the alarm panel background as a two-colour bar whose dark part shrinks with the
     * remaining time, and re-posts itself every 60 ms until the time runs out, the timeout is
     * cleared, or a camera alarm appears.
     */
    private fun updateSocialPanelBackground() {
        val elapsedTime = System.currentTimeMillis()
        if (elapsedTime < socialAlarmTimeOutStop && socialAlarmTimeOutMs > 0
            && navInfoViewModel.navInfo.safetyCameraAlarmImage == null
        ) {
            val navInfo = navInfoViewModel.navInfo
            // The remaining share is (end − now) / total, e.g. 2000 ms left of 5000 gives 0.4, so
            // the dark colour covers the left 40%.
            if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ETracking.ordinal) {
                // Tracking uses the bordered drawable with a larger corner; the navigation top
                // panel uses the plain bar.
                parent.contentMainBinding.trackingSocialAlarmPanel.alarmPanel.background =
                    SocialAlertPanelColorBarDrawable(
                        navInfo.socialAlarmLightBackgroundColor,
                        navInfo.socialAlarmDarkBackgroundColor,
                        (socialAlarmTimeOutStop - elapsedTime).toFloat() / socialAlarmTimeOutMs,
                        AppUtils.getSizeInPixels(35).toFloat()
                    )
            } else {
                parent.contentMainBinding.navigationTopPanel.alarmPanel.background =
                    NavTopPanelColorBarDrawable(
                        navInfo.socialAlarmLightBackgroundColor,
                        navInfo.socialAlarmDarkBackgroundColor,
                        (socialAlarmTimeOutStop - elapsedTime).toFloat() / socialAlarmTimeOutMs,
                        AppUtils.getSizeInPixels(8).toFloat()
                    )
            }
            GEMApplication.uiHandler.postDelayed(
                { updateSocialPanelBackground() },
                nSocialAlarmAnimationTimeMs
            )
        }
    }

    /**
     * These forwards do nothing when no menu fragment exists, i.e. outside the navigation type.
     */
    fun refreshSearchItems() {
        navInfoMenuFragment?.refreshSearchItems()
    }

    fun refreshMenuItems() {
        navInfoMenuFragment?.refreshMenuItems()
    }

    fun refreshMenuItem(index: Int) {
        navInfoMenuFragment?.refreshMenuItem(index)
    }

    fun refreshMenuItemImage(index: Int) {
        navInfoMenuFragment?.refreshMenuItemImage(index)
    }

    fun refreshMenuItemImageColor(index: Int, imageColor: Int) {
        navInfoMenuFragment?.refreshMenuItemImageColor(index, imageColor)
    }

    /// ********** Demo text fade animation **********////
    private fun updateDemoTextAnimation(animationDuration: Int, animationSteps: Int) {
        // The chain stops once the demo text is GONE and is restarted by showNavInfo.
        if (parent.contentMainBinding.navigationDemoText.visibility == View.GONE) return
        if (nDemoAnimationCount == animationSteps) nDemoAnimationCount = 0
        var alpha = 255
        nDemoAnimationCount += 1
        // With 80 steps, the first 40 fade out, e.g. step 20 gives 255 − 20 × 255 / 40 = 128 and
        // step 40 gives 0; integer division truncates.
        if (nDemoAnimationCount <= animationSteps / 2) {
            alpha -= nDemoAnimationCount * 255 / (animationSteps / 2)
        } else {
            // The second half fades in, e.g. step 60 gives 60 × 255 / 40 − 255 = 127 and step 80
            // gives 255; after that the counter wraps to 0.
            alpha = nDemoAnimationCount * 255 / (animationSteps / 2) - 255
        }
        // Only the alpha changes; the text colour stays white.
        parent.contentMainBinding.navigationDemoText.setTextColor(Color.argb(alpha, 255, 255, 255))
        // The next frame is posted after 4000 / 80 = 50 ms.
        GEMApplication.uiHandler.postDelayed(
            demoTextAnimationRunnable,
            (animationDuration / animationSteps).toLong()
        )
    }

    /// ********** Set battery indicator **********////
    fun setBatteryIndicator(
        hideBatteryIndicator: Boolean,
        batteryLevel: Float,
        isBatteryCharging: Boolean
    ) {
        val navigationSpeedPanel = parent.contentMainBinding.navigationSpeedPanel
        // The bitmap index is the level divided by 10 and truncated, e.g. 47.0 gives 4.
        val batteryLevelIndex = (batteryLevel / 10).toInt()

        // Loads the battery bitmaps for that index into the view model before they are read below.
        navInfoViewModel.loadBatteryIndicator(batteryLevelIndex)

        // White outlines over a black fill when overspeeding or in the night theme, black over
        // white otherwise.
        val batteryColor = if (navInfoViewModel.navInfo.isOverspeeding == true ||
            parent.isNightThemeOn
        ) Color.WHITE else Color.BLACK
        val batteryBackgroundFillColor =
            if (navInfoViewModel.navInfo.isOverspeeding == true || parent.isNightThemeOn) Color.BLACK else Color.WHITE
        // Charging is green, index 0 is red, otherwise the outline colour.
        val batteryForegroundColor = if (isBatteryCharging) {
            greenColor.toInt()
        } else if (batteryLevelIndex < 1) Color.RED else batteryColor

        navigationSpeedPanel.batteryIndicatorBackground.run {
            visibility = View.VISIBLE
            setImageBitmap(navInfoViewModel.batteryIndicatorBackgroundBitmap)
            colorFilter = PorterDuffColorFilter(batteryColor, PorterDuff.Mode.MULTIPLY)
        }
        navigationSpeedPanel.batteryIndicatorFillBackground.run {
            visibility = View.VISIBLE
            setImageBitmap(navInfoViewModel.batteryIndicatorBackgroundFillBitmap)
            colorFilter =
                PorterDuffColorFilter(batteryBackgroundFillColor, PorterDuff.Mode.MULTIPLY)
        }
        navigationSpeedPanel.batteryIndicatorForeground.run {
            visibility = View.VISIBLE
            setImageBitmap(navInfoViewModel.batteryIndicatorForegroundBitmap)
            colorFilter =
                PorterDuffColorFilter(batteryForegroundColor, PorterDuff.Mode.MULTIPLY)
        }

        if (isBatteryCharging) {
            navigationSpeedPanel.chargingIndicator.run {
                visibility = View.VISIBLE
                colorFilter = PorterDuffColorFilter(
                    batteryColor,
                    PorterDuff.Mode.MULTIPLY
                )
                setImageBitmap(navInfoViewModel.batteryChargingBitmap)
            }
        } else {
            navigationSpeedPanel.chargingIndicator.setIsVisible(false)
        }
        // Each tap toggles the battery icons and notifies the view model; the listener keeps the
        // charging state of this call until setBatteryIndicator runs again.
        navigationSpeedPanel.root.setOnClickListener {
            // Let's check if the battery visualisation is visible and change state
            val isVisible =
                navigationSpeedPanel.batteryIndicatorBackground.visibility == View.VISIBLE
                        && navigationSpeedPanel.batteryIndicatorFillBackground.visibility == View.VISIBLE
                        && navigationSpeedPanel.batteryIndicatorForeground.visibility == View.VISIBLE
            navigationSpeedPanel.batteryIndicatorBackground.setIsVisible(!isVisible)
            navigationSpeedPanel.batteryIndicatorFillBackground.setIsVisible(!isVisible)
            navigationSpeedPanel.batteryIndicatorForeground.setIsVisible(!isVisible)

            if (isVisible) {
                navigationSpeedPanel.chargingIndicator.setIsVisible(false)
            } else {
                if (isBatteryCharging) {
                    navigationSpeedPanel.chargingIndicator.setIsVisible(true)
                }
            }

            GEMSdk.post { navInfoViewModel.didTapBatteryIndicator() }
        }

        // The final visibility follows hideBatteryIndicator, overriding the VISIBLE set above; the
        // charging icon shows only while charging.
        parent.contentMainBinding.navigationSpeedPanel.run {
            batteryIndicatorBackground.setIsVisible(!hideBatteryIndicator)
            batteryIndicatorFillBackground.setIsVisible(!hideBatteryIndicator)
            batteryIndicatorForeground.setIsVisible(!hideBatteryIndicator)
            chargingIndicator.setIsVisible(
                if (hideBatteryIndicator) false else isBatteryCharging
            )
        }

    }

    fun refreshHeadUpDisplayType(hudType: Int) {
        // Forwarded only while in HUD mode with the HUD on top.
        if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.EHeadUpDisplay.ordinal
            && GEMApplication.topActivity is HeadUpDisplayActivity
        ) {
            (GEMApplication.topActivity as HeadUpDisplayActivity).refreshHeadUpDisplayType(hudType)
        }
    }



    /**
     * The order matters: the view model data is loaded first, and buildElevationDataSets reads the
     * x-axis bounds set by setElevationChartAxisBounds.
     */
    fun refreshRouteProfile() {
        navInfoViewModel.loadRouteProfileInitialData()
        setElevationChartAttributes()
        setElevationChartAxisBounds()
        buildElevationDataSets()
    }

    fun showRecordingIndicator() {
        val navInfoTopPanelBinding = parent.contentMainBinding.navigationTopPanel
        // The flashing animation runs until hideRecordingIndicator or hideNavInfo clears it.
        val flashingAnim = AnimationUtils.loadAnimation(parent, R.anim.alpha_animation)
        navInfoTopPanelBinding.recordImage.visibility = View.VISIBLE
        navInfoTopPanelBinding.recordImage.startAnimation(flashingAnim)

        // In tracking mode the container moves right to make room for the record image, e.g. 24 +
        // 12 + 4 = 40 px of start margin.
        if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ETracking.ordinal) {
            val recordImageWidth = resources.getDimension(R.dimen.nav_recording_size).toInt()
            val recordImageRightMargin =
                resources.getDimension(R.dimen.nav_speed_panel_sign_padding).toInt()
            val speedPanelRadius = resources.getDimension(R.dimen.small_padding).toInt()
            val navigationPanelContainer =
                navInfoTopPanelBinding.navigationPanelContainer
            val layoutParams =
                navigationPanelContainer.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.setMargins(recordImageWidth + recordImageRightMargin + speedPanelRadius,
                (navigationPanelContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                    ?: 0,
                (navigationPanelContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin
                    ?: 0,
                (navigationPanelContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
                    ?: 0)
            navigationPanelContainer.requestLayout()
        }
    }

    fun hideRecordingIndicator() {
        val navInfoTopPanelBinding = parent.contentMainBinding.navigationTopPanel
        navInfoTopPanelBinding.recordImage.visibility = View.GONE
        navInfoTopPanelBinding.recordImage.clearAnimation()

        // Tracking restores the start margin to the sign padding; other types keep theirs.
        if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ETracking.ordinal) {
            val rightMargin =
                resources.getDimension(R.dimen.nav_speed_panel_sign_padding).toInt()
            val navigationPanelContainer =
                navInfoTopPanelBinding.navigationPanelContainer
            val layoutParams =
                navigationPanelContainer.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.setMargins(rightMargin,
                (navigationPanelContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                    ?: 0,
                (navigationPanelContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin
                    ?: 0,
                (navigationPanelContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
                    ?: 0)
            navigationPanelContainer.requestLayout()
        }
    }

    fun showAutoZoomButton() {
        parent.contentMainBinding.autoZoomButton.visibility = View.VISIBLE
        // The flag is kept in step, so the next handleAutoZoomInfo keeps the button shown.
        isAutoZoomButtonVisible = true
    }

    fun hideAutoZoomButton() {
        parent.contentMainBinding.autoZoomButton.visibility = View.GONE
        isAutoZoomButtonVisible = false
    }

    /**
     * Acts only when the bar is hidden.
     */
    fun showStatusBar() {
        if (!AppUtils.isStatusBarVisible(parent.window)) {
            statusBarIsHidden = false
            AppUtils.showStatusBar(parent.window)

            // Before Android 12 the views are relaid out at once; from Android 12 on, this happens
            // 250 ms later.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                setStatusBarRelatedViews()
            } else {
                GEMApplication.uiHandler.postDelayed({
                    setStatusBarRelatedViews()
                },250)
            }
        }
    }

    fun hideStatusBar() {
        // Acts only when the bar is visible.
        if (AppUtils.isStatusBarVisible(parent.window)) {
            statusBarIsHidden = true
            AppUtils.hideStatusBar(parent.window)
            setStatusBarRelatedViews()
        }
    }

    /**
     * Recolours the visible speed card and alarm panels for the new theme without reloading data.
     */
    fun themeChanged(isNightTheme : Boolean) {
        val overspeedPanelTextColor: Int
        val speedPanelTextColor: Int
        val speedPanelBgColor : Int
        val alertPanelTextColor : Int

        if(isNightTheme) {
            speedPanelBgColor = ContextCompat.getColor(parent, R.color.speed_panel_background_dark)
            overspeedPanelTextColor = Color.WHITE
            alertPanelTextColor = Color.WHITE
            speedPanelTextColor = Color.WHITE
        }
        else {
            speedPanelBgColor = ContextCompat.getColor(parent, R.color.speed_panel_background_light)
            overspeedPanelTextColor =  Color.BLACK
            alertPanelTextColor = Color.BLACK
            speedPanelTextColor = Color.BLACK
        }

        // Driver assistance speed
        if (navInfoViewModel.navInfo.isOverspeeding == false) {
            val driverAssistanceSpeedViewBinding =
                parent.contentMainBinding.navigationSpeedPanel
            if (driverAssistanceSpeedViewBinding.root.visibility == View.VISIBLE) {
                driverAssistanceSpeedViewBinding.root.setCardBackgroundColor(speedPanelBgColor)
                driverAssistanceSpeedViewBinding.navCurrentSpeed.setTextColor(
                    speedPanelTextColor
                )
                driverAssistanceSpeedViewBinding.navCurrentSpeedUnit.setTextColor(
                    speedPanelTextColor
                )
            }
        }

        // The tracking alarm panel takes the speed card colours.
        val trackingAlarmPanelBinding =
            parent.contentMainBinding.trackingAlarmPanel
        if (trackingAlarmPanelBinding.root.visibility == View.VISIBLE) {
            AppUtils.setBackgroundColor(
                trackingAlarmPanelBinding.root.background, speedPanelBgColor
            )
            trackingAlarmPanelBinding.distanceToAlarm.setTextColor(overspeedPanelTextColor)
            trackingAlarmPanelBinding.distanceToAlarmUnit.setTextColor(overspeedPanelTextColor)
        }

        val navInfoTopPanelBinding = parent.contentMainBinding.navigationTopPanel
        if (navInfoTopPanelBinding.root.visibility == View.VISIBLE) {
            // The top panel alarm background takes the speed card background colour.
            AppUtils.setBackgroundColor(
                navInfoTopPanelBinding.alarmPanel.background, speedPanelBgColor
            )
            navInfoTopPanelBinding.distanceToAlarm.setTextColor(alertPanelTextColor)
            navInfoTopPanelBinding.distanceToAlarmUnit.setTextColor(alertPanelTextColor)
        }
    }

    /**
     * Relays out the panels for the new orientation, repositions the navigation-only boxes, tells
     * the menu fragment, and refreshes when the top panel is shown for navigation.
     */
    override fun onOrientationChanged(isLandscapeOrientation: Boolean) {
        isLandscape = isLandscapeOrientation

        if (isLandscapeOrientation) {
            adjustNavInfoConstraints(true)

            if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ENavigationInstruction.ordinal) {
                adjustLaneContainerPosition(true)
                adjustCurrentStreetTextPosition(true)
                adjustCurrentRoadCodeImagePosition(true)
            }
        } else if (isLandscapeOrientation.not()) {
            adjustNavInfoConstraints(false)

            if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ENavigationInstruction.ordinal) {
                adjustLaneContainerPosition(false)
                adjustCurrentStreetTextPosition(false)
                adjustCurrentRoadCodeImagePosition(false)
            }
        }

        navInfoMenuFragment?.onOrientationChanged(isLandscapeOrientation)

        val navigationTopPanelVisible =
            parent.contentMainBinding.navigationTopPanel.root.visibility == View.VISIBLE
        // The refresh recomputes landscape widths that depend on the new screen size.
        if (navigationTopPanelVisible && this.navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ENavigationInstruction.ordinal
        ) refreshNavInfo()
    }

    /**
     * Makes the chart display-only: scaling, dragging, zoom and tap highlighting are disabled, and
     * taps post ElevationChartClickAction through GEMSdk.post instead.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Suppress("deprecation")
    private fun setElevationChartAttributes() {
        // NavElevationChart
        val navElevationChart: CombinedChart =
            parent.contentMainBinding.navigationTopPanel.navElevationChart

        navElevationChart.setScaleXEnabled(false)
        navElevationChart.setScaleYEnabled(false)
        navElevationChart.isDragEnabled = false
        navElevationChart.isDragXEnabled = false
        navElevationChart.isDragYEnabled = false
        navElevationChart.isDoubleTapToZoomEnabled = false
        navElevationChart.isHighlightPerTapEnabled = false
        navElevationChart.setDrawGridBackground(false)
        navElevationChart.description.isEnabled = false
        navElevationChart.setKeepPositionOnRotation(true)
        navElevationChart.isDoubleTapToZoomEnabled = false
        navElevationChart.setPinchZoom(false)
        navElevationChart.setDrawBorders(false)
        // hide vertical lines behind the curve from the chart background
        navElevationChart.xAxis.setDrawGridLines(false)
        navElevationChart.setExtraOffsets(0f, 20f, 17f, -20f)
        navElevationChart.fitScreen()

        navElevationChart.setOnClickListener {
            GEMSdk.post(ElevationChartClickAction(this))
        }

        // The marker shows the view model's pin image and vertical unit at the highlighted point.
        val markerView = NavElevationCustomMarkerView(
            navElevationChart.context, R.layout.custom_marker_view,
            navInfoViewModel.elevationChartPinImage,
            navInfoViewModel.elevationChartVerticalAxisUnit
        )
        markerView.chartView = navElevationChart
        navElevationChart.marker = markerView
    }

    // Builds the elevation line from the plotted values and one extra data set per vertical band.
    private fun buildElevationDataSets() {
        val navElevationChart = parent.contentMainBinding.navigationTopPanel.navElevationChart

        // With no values the previous chart data is kept.
        if (navInfoViewModel.yValues.size == 0) {
            return
        }
        // Old data and highlight are cleared before the new sets are built.
        navElevationChart.data = null
        navElevationChart.highlightValue(null)
        val dataSets = ArrayList<ILineDataSet>()

        var xPos = navElevationChart.xAxis.axisMinimum
        val maxX = navElevationChart.xAxis.axisMaximum

        val entrySet: MutableList<Entry> = ArrayList()
        val darkerBandEntriesList: MutableList<MutableList<Entry>> = ArrayList()
        // Even spacing between plotted values, e.g. a 0–10 range with 11 values gives 1.0. With a
        // count of 1 the step is not finite, but the loop below does not run and the single entry
        // sits at maxX.
        val offset = (maxX - xPos) / (navInfoViewModel.elevationChartPlottedValuesCount - 1)
        val n: Int = navInfoViewModel.elevationChartPlottedValuesCount - 1
        // Stored so handleRouteProfileInfo can map an entry index back to its x value.
        navInfoViewModel.xValues = FloatArray(navInfoViewModel.elevationChartPlottedValuesCount)

        for (i in 0 until n) {
            entrySet.add(Entry(xPos, navInfoViewModel.yValues[i].toFloat()))
            navInfoViewModel.xValues[i] = xPos
            xPos += offset
        }

        // The last point is placed at maxX exactly instead of at the summed steps, which can drift
        // with float rounding.
        navInfoViewModel.xValues[n] = maxX
        entrySet.add(Entry(maxX, navInfoViewModel.yValues[n].toFloat()))
        // Entries list ends here
        if(navInfoViewModel.elevationChartVerticalBandsCount > 0) {
            // Each band collects the line entries whose x lies in its range.
            for (i in 0 until navInfoViewModel.elevationChartVerticalBandsCount) {
                val darkerBandEntries: MutableList<Entry> = ArrayList()
                // Fills the band's min and max x in the view model, which the loop below reads.
                navInfoViewModel.loadVerticalMinAndMaxX(i)

                for (entry in entrySet) {
                    val minX: Double = navInfoViewModel.elevationChartVerticalBandMinX
                    val maxXVerticalBand: Double = navInfoViewModel.elevationChartVerticalBandMaxX
                    val xPosVerticalBar: Double = entry.x.toDouble()
                    // The range includes both ends.
                    if (xPosVerticalBar in minX..maxXVerticalBand) {
                        darkerBandEntries.add(entry)
                    }
                }

                // Inserted at index i so the list index equals the band index, empty bands
                // included.
                darkerBandEntriesList.add(i, darkerBandEntries)
            }
        }
        val combinedData = CombinedData()

        // line data
        val darkBlueColor = Color.parseColor("#D964b1ff")
        // Added first, so it is data set 0, which handleRouteProfileInfo looks up.
        val dataSetElevationLine = LineDataSet(entrySet, null)
        dataSetElevationLine.setDrawIcons(false)
        dataSetElevationLine.setDrawCircles(false)
        dataSetElevationLine.setDrawFilled(true)
        dataSetElevationLine.color =
            ContextCompat.getColor(navElevationChart.context, R.color.color_blue)
        dataSetElevationLine.fillColor = darkBlueColor
        dataSetElevationLine.lineWidth = 2f
        dataSetElevationLine.formSize = 0f
        dataSetElevationLine.setDrawValues(false)
        dataSetElevationLine.setDrawHorizontalHighlightIndicator(false)
        dataSetElevationLine.setDrawVerticalHighlightIndicator(false)
        dataSetElevationLine.fillFormatter = DefaultFillFormatter()
        dataSetElevationLine.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        dataSets.add(dataSetElevationLine)

        if(navInfoViewModel.elevationChartVerticalBandsCount > 0) {
            for (i in 0 until navInfoViewModel.elevationChartVerticalBandsCount) {
                // Skip bands without entries.
                if (darkerBandEntriesList[i].isNotEmpty()) {
                    // Bands with no entries get no data set.
                    val dataSetVerticalBars = LineDataSet(darkerBandEntriesList[i], null)
                    customizeElevationDataSet(dataSetVerticalBars, i)
                    dataSets.add(dataSetVerticalBars)
                }
            }
        }
        val lineData = LineData(dataSets)
        combinedData.setData(lineData)
        navElevationChart.data = combinedData
        navElevationChart.invalidate()
    }

    // The band text selects the line colour; other texts keep white.
    private fun customizeElevationDataSet(dataSetVerticalBars: LineDataSet, index: Int) {
        // Set the band text
        navInfoViewModel.loadVerticalBandText(index)
        // The band text is loaded first, because the colour chosen below depends on it.
        dataSetVerticalBars.axisDependency = YAxis.AxisDependency.LEFT
        dataSetVerticalBars.setDrawIcons(false)
        dataSetVerticalBars.setDrawValues(true)
        dataSetVerticalBars.setDrawFilled(true)
        dataSetVerticalBars.setDrawCircles(false)
        dataSetVerticalBars.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        // e.g. 110 plotted values give 10; ElevationValueFormatter receives it with the data set.
        val drawValGap: Int = navInfoViewModel.elevationChartPlottedValuesCount / 11
        dataSetVerticalBars.valueFormatter = ElevationValueFormatter(
            dataSetVerticalBars, drawValGap, dataSetVerticalBars, this
        )
        dataSetVerticalBars.circleRadius = 10f
        dataSetVerticalBars.valueTextSize = 13f
        var verticalBarColor: Int
        verticalBarColor = Color.WHITE
        dataSetVerticalBars.valueTextColor = Color.WHITE
        dataSetVerticalBars.formSize = 0f
        dataSetVerticalBars.lineWidth = 3f
        dataSetVerticalBars.isHighlightEnabled = true
        dataSetVerticalBars.setDrawCircleHole(false)
        // Band texts "0" to "4" each select a fixed colour; any other text keeps the line white.
        when (navInfoViewModel.elevationChartVerticalBandText) {
            "0" -> verticalBarColor = Color.parseColor("#FF6428")
            "1" -> verticalBarColor = Color.parseColor("#FF8C28")
            "2" -> verticalBarColor = Color.parseColor("#FFB428")
            "3" -> verticalBarColor = Color.parseColor("#FFDC28")
            "4" -> verticalBarColor = Color.parseColor("#FFF028")
            else -> verticalBarColor = Color.WHITE
        }
        // The fill below every band stays blue whatever the line colour.
        dataSetVerticalBars.fillColor =
            ContextCompat.getColor(parent, R.color.color_blue)
        dataSetVerticalBars.color = verticalBarColor
    }




    private fun setElevationChartAxisBounds() {
        val navElevationChart = parent.contentMainBinding.navigationTopPanel.navElevationChart

        // The x axis gets bounds from the view model and four forced labels.
        navElevationChart.xAxis.position = XAxis.XAxisPosition.BOTTOM // X axis labels at the bottom

        navElevationChart.let { it ->
            with(navInfoViewModel) {

                it.xAxis.setDrawLabels(true)
                it.xAxis.axisMinimum = elevationChartMinValueX.toFloat()
                it.xAxis.axisMaximum = elevationChartMaxValueX.toFloat()
                it.xAxis.setLabelCount(4, true)
                it.xAxis.granularity = 0.1f
                // Only the label near the right edge gets the unit: with 0 to 10 visible and 4
                // labels the window is 10 / 6 ≈ 1.67, so only values within that distance of 10
                // show it.
                it.xAxis.valueFormatter = IAxisValueFormatter { value, axis ->
                    val visibleXRange = (it.highestVisibleX - it.lowestVisibleX) / (axis.labelCount + 2)
                    if (value > it.highestVisibleX - visibleXRange && value < it.highestVisibleX + visibleXRange) { // show the unit only for the label near the right edge
                        String.format("%.0f %s", value, elevationChartHorizontalAxisUnit)
                    } else {
                        String.format("%.0f", value)
                    }

                }
                it.xAxis.setAvoidFirstLastClipping(true)

                // The y bounds come from the view model; with three forced labels the top label
                // equals the maximum and is the one that gets the unit.
                val maxValue = elevationChartMaxValueY
                val minValue = elevationChartMinValueY
                it.axisLeft.axisMaximum = maxValue.toFloat() // set up the minimum and maximum values displayed on the vertical axis of the elevation chart
                it.axisLeft.axisMinimum = minValue.toFloat()
                it.axisLeft.setDrawZeroLine(false)
                it.axisLeft.setDrawGridLines(false)
                it.axisLeft.setLabelCount(3, true)
                it.axisLeft.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
                it.axisLeft.spaceTop = 0.5f
                it.axisLeft.granularity = 1f
                it.axisLeft.setDrawLabels(true)
                it.axisLeft.valueFormatter = IAxisValueFormatter { value, axis ->
                    if (value == maxValue.toFloat()) { // show the unit only for the max value
                        String.format("%.0f %s", value, elevationChartVerticalAxisUnit)
                    }
                    else {
                        String.format("%.0f", value) }
                }
                it.axisRight.isEnabled = false

                it.axisLeft.textColor = Color.WHITE
                it.xAxis.textColor = Color.WHITE
                // Limits how far the visible x range can shrink.
                it.setVisibleXRangeMinimum(0.5f)
            }
        }
    }

    /**
     * Paints the top panel's countdown bar: a light rectangle with a dark part on the left sized
     * by color2WidthPercent.
     */
    class NavTopPanelColorBarDrawable(private val backgroundColor1: Int, private val backgroundColor2: Int, private val color2WidthPercent: Float, private val cornerSize: Float): Drawable()
    {
        /**
         * A new Paint is made on every draw.
         */
        override fun draw(canvas: Canvas) {
            val bounds = bounds

            val bWidth = bounds.right - bounds.left
            val bHeight = bounds.bottom - bounds.top

            // The border is 2 units, converted by AppUtils.getSizeInPixels.
            val borderSize = AppUtils.getSizeInPixels(2).toFloat()

            val paint = Paint()
            paint.color = backgroundColor1
            // The first rect's top sits cornerSize above the bounds, so only its bottom corners
            // fall inside the drawable area as rounded.
            paint.style = Paint.Style.FILL

            // Erase the existing background
            canvas.drawColor(Color.TRANSPARENT)

            // Draw the first layer, keeping the border transparent
            canvas.drawRoundRect(
                RectF(borderSize, -cornerSize, bWidth.toFloat() - borderSize, bHeight.toFloat() - borderSize),
                cornerSize,
                cornerSize,
                paint
            )

            // Draw the second layer over the left part, sized by color2WidthPercent
            paint.apply { color = backgroundColor2 }
            // e.g. a 400 px width, a share of 0.4 and a 2 px border give 158 px; the dark part is
            // skipped when it would end before the border.
            val rPosition = bWidth * color2WidthPercent - borderSize
            if (rPosition >= borderSize) {
                canvas.drawRoundRect(
                    RectF(borderSize, -cornerSize, rPosition, bHeight.toFloat() - borderSize),
                    cornerSize,
                    cornerSize,
                    paint
                )
            }
        }

        /**
         * Alpha and colour filters are ignored, so the bar always draws with its own colours.
         */
        override fun setAlpha(alpha: Int) {
        }

        override fun setColorFilter(cf: ColorFilter?) {
        }

        /**
         * Reported as translucent, since the edges and border area are left unpainted.
         */
        override fun getOpacity(): Int {
            return PixelFormat.TRANSLUCENT
        }

    }

    /**
     * Paints the tracking social alarm bar: a light rounded rectangle with a black outline and a
     * dark part on the left sized by color2WidthPercent.
     */
    class SocialAlertPanelColorBarDrawable(private val backgroundColor1: Int, private val backgroundColor2: Int, private val color2WidthPercent: Float, private val cornerSize: Float): Drawable()
    {
        /**
         * Builds a closed path around rect, rounding only the corners whose flag is true with a
         * quadratic curve of the given radius; the other corners stay square.
         */
        private fun drawRoundRectPath(canvas: Canvas, rect: RectF, radius: Float, tl: Boolean, tr: Boolean, bl: Boolean, br: Boolean, paint: Paint) {
            val path = Path()

            // Start and draw top left if needed
            if (bl) path.moveTo(rect.left, rect.bottom - radius) else path.moveTo(rect.left, rect.bottom)
            if (tl) {
                path.lineTo(rect.left, rect.top + radius)
                path.quadTo(rect.left, rect.top, rect.left + radius, rect.top)
            } else path.lineTo(rect.left, rect.top)

            // Draw top right if needed
            if (tr) {
                path.lineTo(rect.right - radius, rect.top)
                path.quadTo(rect.right, rect.top, rect.right, rect.top + radius)
            } else path.lineTo(rect.right, rect.top)

            // Draw bottom right if needed
            if (br) {
                path.lineTo(rect.right, rect.bottom - radius)
                path.quadTo(rect.right, rect.bottom, rect.right - radius, rect.bottom)
            } else path.lineTo(rect.right, rect.bottom)

            // Draw bottom left if needed
            if (bl) {
                path.lineTo(rect.left + radius, rect.bottom)
                path.quadTo(rect.left, rect.bottom, rect.left, rect.bottom - radius)
            } else path.lineTo(rect.left, rect.bottom)

            path.close()
            canvas.drawPath(path, paint)
        }

        /**
         * Both layers extend cornerSize past the right edge, so the right corners fall outside the
         * bounds and that side looks square.
         */
        override fun draw(canvas: Canvas) {
            val bounds = bounds

            val bWidth = bounds.right - bounds.left
            val bHeight = bounds.bottom - bounds.top

            val borderSize = AppUtils.getSizeInPixels(2).toFloat()

            val paint = Paint()
            paint.style = Paint.Style.FILL
            paint.color = backgroundColor1

            val blackPaint = Paint()
            blackPaint.style = Paint.Style.STROKE
            blackPaint.color = Color.BLACK
            blackPaint.strokeWidth = borderSize

            // Draw the first layer and its black border
            canvas.drawRoundRect(
                RectF(
                    borderSize,
                    borderSize,
                    bWidth.toFloat() + cornerSize,
                    bHeight.toFloat() - borderSize
                ),
                cornerSize,
                cornerSize,
                paint
            )

            // The same rect is stroked in black to draw the border.
            canvas.drawRoundRect(
                RectF(
                    borderSize,
                    borderSize,
                    bWidth.toFloat() + cornerSize,
                    bHeight.toFloat() - borderSize
                ),
                cornerSize,
                cornerSize,
                blackPaint
            )

            // Draw the second layer over the left part, sized by color2WidthPercent, with rounded left corners
            paint.apply { color = backgroundColor2 }
            // e.g. 400 px × 0.4 = 160 px; below cornerSize nothing is drawn, and the dark part is
            // inset by 1.5 borders so it stays inside the outline.
            val rPosition = bWidth * color2WidthPercent
            if (rPosition >= cornerSize) {
                drawRoundRectPath(
                    canvas, RectF(
                        borderSize * 1.5f,
                        borderSize * 1.5f,
                        rPosition,
                        bHeight.toFloat() - borderSize * 1.5f
                    ), cornerSize, true, false, true, false, paint
                )
            }
        }

        /**
         * Alpha and colour filters are ignored, as in NavTopPanelColorBarDrawable.
         */
        override fun setAlpha(alpha: Int) {
        }

        override fun setColorFilter(cf: ColorFilter?) {
        }

        override fun getOpacity(): Int {
            return PixelFormat.TRANSLUCENT
        }
    }


}
