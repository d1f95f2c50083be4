/*
 * Shows driver-behavior results: a circular score gauge, a line chart of aggregate scores and four
 * bar charts (instant, ongoing, last, overall), all read from a DriverBehaviorViewModel built for
 * the viewId passed in the arguments. newInstance stores the arguments, onCreate reads them and
 * registers the fragment with GEMChartView, and onViewCreated styles the cards, loads the view
 * model and draws the charts through setChartData, which refreshChart repeats later. When a
 * MapActivity host is set, setConstraints sizes its bottom panel and moves the map's bottom-left
 * button beside the panel, and onDestroyView and onDestroy shrink the panel and reset the map bar
 * sizes. Each bar and the gauge are colored by blending a min and max color by the value as a
 * percent.
 */
package com.lorvonex.androidsphere.driverbehavior

import android.animation.ArgbEvaluator
import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RotateDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMFragment
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.chart.GEMChartView
import com.lorvonex.androidsphere.databinding.DriverBehaviorViewBinding
import com.lorvonex.androidsphere.map.MapActivity
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.GEMViewModelFactory

/**
 * Works in two hosts: inside MapActivity's bottom panel, or full screen in DriverBehaviorActivity
 * when isFullScreenView is true.
 */
class DriverBehaviorFragment : GEMFragment() {
    /**
     * Assigned in onCreateView; every view access in this class goes through it, so none of them
     * may run before the view is inflated.
     */
    private lateinit var binding: DriverBehaviorViewBinding
    /**
     * Set only by newInstance and not kept in the arguments, so a fragment that the framework
     * re-creates has null here, and every panel and constraint step guarded by it is skipped.
     */
    var parentActivity: MapActivity? = null
    private var isFullScreenView = false
    /**
     * Key shared by the GEMChartView registration, the close calls and the view model factory.
     */
    private var viewId: Long = 0
    /**
     * Lazy, so the factory sees the viewId read in onCreate; the first access is the load() call
     * in onViewCreated, after onCreate has run.
     */
    private val driverBehaviorViewModel: DriverBehaviorViewModel by lazy {
        ViewModelProvider(this, GEMViewModelFactory(viewId)).get(
            DriverBehaviorViewModel::class.java
        )
    }
    private var hasClearButton = false

    private var isLandscapeOrientation = false
    /**
     * Portrait panel takes this fraction of the screen height, e.g. 2000 px gives a 1000 px panel.
     */
    private val portraitPanelFactor = 0.5
    /**
     * Landscape panel width as a fraction of screen width; onViewCreated raises it to 0.55 in
     * multi-window mode.
     */
    private var landscapeWidthPanelFactor = 0.45
    private var viewIsClosing = false
    /**
     * Fraction of one x unit that each bar fills; bars sit at whole x positions, so 0.3 of a unit
     * stays free between neighbours.
     */
    private val barWidth = 0.7f

    companion object {
        const val TAG = "DriverBehaviorFragment"
        private const val VIEW_ID = "viewId"
        private const val IS_FULL_SCREEN_VIEW = "isFullScreenView"
        private const val HAS_CLEAR_BUTTON = "hasClearButton"

        /**
         * Builds the fragment with its three settings in the arguments bundle; the host activity
         * is passed directly, not through the bundle.
         */
        fun newInstance(
            viewId: Long,
            isFullScreenView: Boolean,
            hasClearButton: Boolean,
            mapActivity: MapActivity?
        ) = DriverBehaviorFragment().apply {
            parentActivity = mapActivity
            val args = Bundle().apply {
                this.putLong(VIEW_ID, viewId)
                this.putBoolean(IS_FULL_SCREEN_VIEW, isFullScreenView)
                this.putBoolean(HAS_CLEAR_BUTTON, hasClearButton)
            }
            arguments = args
        }
    }

    override fun getFragmentTag(): String {
        return TAG
    }

    /**
     * A pending close also tells GEMChartView that the view for this viewId is gone; clearing the
     * flag (false) does not notify it.
     */
    override fun setPendingClose(value: Boolean) {
        super.setPendingClose(value)
        if (value) {
            GEMChartView.onViewClosed(viewId)
        }
    }

    /**
     * Runs the close check and collapses the host's bottom panel to height 0 before reading the
     * arguments; setConstraints sizes the panel again once the view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Close the fragment if it was marked to be closed
        val activity = parentActivity
        if (activity != null) {
            if (shouldCloseFragment) {
                activity.fragmentDispatcher.popFragment(this)
            }
            activity.updateBottomPanelHeight(0)
            activity.updateBottomPanelState(true)
        }

        // Arguments
        val args = arguments
        // Without arguments the fragment falls back to viewId 0, not full screen and no clear
        // button.
        viewId = args?.getLong(VIEW_ID) ?: 0
        isFullScreenView = args?.getBoolean(IS_FULL_SCREEN_VIEW) ?: false
        hasClearButton = args?.getBoolean(HAS_CLEAR_BUTTON) ?: false

        // Register the fragment with the chart view
        GEMChartView.registerFragment(viewId, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching; the container adds the returned root itself.
        binding = DriverBehaviorViewBinding.inflate(inflater, container, false)
        // Register the Orientation Change Listener
        parentActivity?.addOrientationChangeListener(this)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // To refresh the night theme if the night theme mode has changed
        isNightThemeOn = AppUtils.isNightThemeOn()

        landscapeWidthPanelFactor =
            if (AppUtils.isInMultiWindowMode(requireActivity())) 0.55 else 0.45

        // Sizes the host panel from the current orientation, with the first-open steps (show
        // panel, disable swipe).
        isLandscapeOrientation = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        setConstraints(isLandscapeOrientation)

        val cardBackgroundColor = ContextCompat.getColor(
            requireActivity(),
            if (isNightThemeOn) R.color.color_surface_dark else R.color.color_white
        )
        binding.aggregatesScoreCard.setCardBackgroundColor(cardBackgroundColor)
        binding.aggregatesInfoCard.setCardBackgroundColor(cardBackgroundColor)
        binding.instantInfoCard.setCardBackgroundColor(cardBackgroundColor)
        binding.ongoingInfoCard.setCardBackgroundColor(cardBackgroundColor)
        binding.lastInfoCard.setCardBackgroundColor(cardBackgroundColor)
        binding.overallInfoCard.setCardBackgroundColor(cardBackgroundColor)

        // Styling is applied before the data so axis ranges and colors are in place when
        // setChartData fills the charts.
        setAggregatesChartCustomization(binding.aggregatesChart)
        setChartCustomization(binding.instantChart)
        setChartCustomization(binding.ongoingChart)
        setChartCustomization(binding.lastChart)
        setChartCustomization(binding.overallChart)

        // The exit button from the header of the map view
        binding.exitButton.setOnClickListener {
            viewIsClosing = true
            GEMChartView.close(viewId)
        }

        val defaultTextColor = getLabelsTextColor()

        binding.exitButton.iconTint = ContextCompat.getColorStateList(requireContext(), if(isNightThemeOn) R.color.default_text_color_config_dark else R.color.default_text_color_config_light)
        binding.headerTitleFragment.setTextColor(defaultTextColor)
        binding.aggregatesScoreText.setTextColor(defaultTextColor)
        binding.aggregatesScore.setTextColor(defaultTextColor)
        binding.aggregatesInfoName.setTextColor(defaultTextColor)
        binding.instantInfoName.setTextColor(defaultTextColor)
        binding.ongoingInfoName.setTextColor(defaultTextColor)
        binding.lastInfoName.setTextColor(defaultTextColor)
        binding.overallInfoName.setTextColor(defaultTextColor)

        // load must come first because setChartData reads the score, colors and item lists it
        // fills.
        driverBehaviorViewModel.load()
        setChartData()

        // With an empty title neither the toolbar nor the header is touched, so both keep their
        // layout defaults.
        if (driverBehaviorViewModel.title.isNotEmpty()) {
            if (isFullScreenView) {
                binding.toolbar.visibility = View.GONE

                // In full screen the fragment's own toolbar is hidden and the title moves to the
                // hosting activity's toolbar.
                if (requireActivity() is DriverBehaviorActivity) {
                    (requireActivity() as DriverBehaviorActivity).binding.toolbarTitle.text =
                        driverBehaviorViewModel.title
                }
            } else {
                binding.toolbar.visibility = View.VISIBLE
                binding.headerTitleFragment.apply {
                    visibility = View.VISIBLE
                    text = driverBehaviorViewModel.title
                }
            }
        }

        // Set the texts for the views
        binding.aggregatesScoreText.text =
            driverBehaviorViewModel.aggregatesScoreInfoName
        binding.aggregatesInfoName.text =
            driverBehaviorViewModel.aggregatesInfoName

        binding.instantInfoName.text = driverBehaviorViewModel.instantaneousInfoName
        binding.ongoingInfoName.text = driverBehaviorViewModel.ongoingInfoName
        binding.lastInfoName.text = driverBehaviorViewModel.lastInfoName
        binding.overallInfoName.text = driverBehaviorViewModel.overallInfoName

        // Runs last, after the binding views it links into the host's focus maps exist.
        defineFocusMap()
    }

    /**
     * Only when this is the last back-stack entry is the bottom sheet collapsed to peek height 0
     * and hidden; with other entries below, the panel stays for them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewIsClosing = true
        if (parentActivity != null) {
            val activity = parentActivity as MapActivity
            if (activity.getBackStackEntryCount() == 1) {
                activity.bottomPanelHeight = 0
                activity.bottomSheetView.bottomSheetBehavior?.state =
                    BottomSheetBehavior.STATE_COLLAPSED
                activity.bottomSheetView.bottomSheetBehavior?.peekHeight =
                    0
                activity.hideBottomPanel()
            }
            activity.removeOrientationChangeListener(this)
        }
    }

    /**
     * For DriverBehaviorActivity the view is reported closed only while the activity is finishing,
     * not on a configuration re-creation; for MapActivity it is always reported, then the map bar
     * sizes are recomputed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (activity is DriverBehaviorActivity &&
            activity != null &&
            requireActivity().isFinishing
        ) {
            GEMChartView.onViewClosed(viewId)
        } else if (activity is MapActivity) {
            GEMChartView.onViewClosed(viewId)
            // Posted to the UI handler, so activity is checked again because the fragment may have
            // been detached by the time it runs.
            GEMApplication.uiHandler.post {
                if (activity != null) {
                    val activity = this.activity as MapActivity
                    // Top bar is the status bar plus the toolbar when visible; bottom bar is the
                    // custom bottom toolbar's measured height when visible, else 0; left width is
                    // reset to 0.
                    var topBarHeight = 0
                    var bottomBarHeight = 0
                    topBarHeight += activity.getStatusBarHeightForAllVersions()
                    if (activity.toolbars.isToolbarVisible())
                        topBarHeight += activity.toolbars.getToolbarHeight()
                    if (activity.contentMainBinding.customBottomToolbar.visibility == View.VISIBLE) {
                        bottomBarHeight = activity.contentMainBinding.customBottomToolbar.measuredHeight
                    }
                    GEMSdk.post {
                        activity.setBarsDimensions(topBarHeight, bottomBarHeight, 0)
                    }
                }
            }
        }
    }

    /**
     * Reloads only the chart data and redraws the gauge and all five charts; the title and info
     * names set in onViewCreated stay as they were.
     */
    fun refreshChart() {
        driverBehaviorViewModel.loadChartData()
        setChartData()
    }

    /**
     * Passes false so setConstraints resizes without showing the panel again and reports sizes
     * through setBarsDimensions.
     */
    override fun onOrientationChanged(isLandscapeOrientation: Boolean) {
        this.isLandscapeOrientation = isLandscapeOrientation
        setConstraints(isLandscapeOrientation, false)
    }

    /**
     * While the root is visible only the theme colors are reapplied and the superclass handler is
     * not called; when hidden, only the superclass handler runs.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (binding.root.visibility == View.VISIBLE) {
            // To refresh the night theme if the night theme mode has changed
            isNightThemeOn = AppUtils.isNightThemeOn()
            val defaultTextColor = getLabelsTextColor()

            val cardBackgroundColor = ContextCompat.getColor(requireActivity(),
                if (isNightThemeOn) R.color.color_surface_dark else R.color.color_white)

            binding.aggregatesScoreCard.setCardBackgroundColor(cardBackgroundColor)
            binding.aggregatesInfoCard.setCardBackgroundColor(cardBackgroundColor)
            binding.instantInfoCard.setCardBackgroundColor(cardBackgroundColor)
            binding.ongoingInfoCard.setCardBackgroundColor(cardBackgroundColor)
            binding.lastInfoCard.setCardBackgroundColor(cardBackgroundColor)
            binding.overallInfoCard.setCardBackgroundColor(cardBackgroundColor)

            binding.headerTitleFragment.setTextColor(defaultTextColor)
            binding.aggregatesScoreText.setTextColor(defaultTextColor)
            binding.aggregatesScore.setTextColor(defaultTextColor)
            binding.aggregatesInfoName.setTextColor(defaultTextColor)
            binding.instantInfoName.setTextColor(defaultTextColor)
            binding.ongoingInfoName.setTextColor(defaultTextColor)
            binding.lastInfoName.setTextColor(defaultTextColor)
            binding.overallInfoName.setTextColor(defaultTextColor)
            binding.exitButton.iconTint = ContextCompat.getColorStateList(requireContext(),
                if(isNightThemeOn) R.color.default_text_color_config_dark else R.color.default_text_color_config_light
            )
        } else {
            super.onConfigurationChanged(newConfig)
        }
    }

    /**
     * Adds key-navigation links to the host's focus maps: in full screen, Up from the scroll view
     * goes to the activity toolbar and Down from its clear button returns; in the map, the exit
     * button and scroll view link to each other. If a map is missing from focusNavMap, nothing is
     * added for that key.
     */
    private fun defineFocusMap() {
        if (isFullScreenView) {
            if (requireActivity() is DriverBehaviorActivity) {
                val activity = requireActivity() as DriverBehaviorActivity
                activity.run {
                    val focusedKeyUp =
                        this.focusNavMap[GEMActivity.EFocusKEY.Key_UP] as HashMap<View, View>?
                    focusedKeyUp?.put(this@DriverBehaviorFragment.binding.driverBehaviorScrollView, this.binding.toolbar)
                    val focusedKeyDown =
                        this.focusNavMap[GEMActivity.EFocusKEY.Key_DOWN] as HashMap<View, View>?
                    focusedKeyDown?.put(this.binding.clearButton, this@DriverBehaviorFragment.binding.driverBehaviorScrollView)
                }
            }
        } else {
            if (requireActivity() is MapActivity) {
                val activity = requireActivity() as MapActivity

                activity.run {
                    val focusedKeyUp =
                        this.focusNavMap[GEMActivity.EFocusKEY.Key_UP] as HashMap<View, View>?
                    focusedKeyUp?.put(this@DriverBehaviorFragment.binding.driverBehaviorScrollView, this@DriverBehaviorFragment.binding.exitButton)
                    val focusedKeyDown =
                        this.focusNavMap[GEMActivity.EFocusKEY.Key_DOWN] as HashMap<View, View>?
                    focusedKeyDown?.put(this@DriverBehaviorFragment.binding.exitButton, this@DriverBehaviorFragment.binding.driverBehaviorScrollView)
                }
            }
        }
    }

    /**
     * Example portrait, screen height 2000: panel 1000 px and the bottom-left button's bottom
     * margin is padding + 1000. Landscape, width 2400 at factor 0.45: panel 1080 px wide, full
     * height minus status bar, padding and the navigation bar, and the button's start margin is
     * padding + 1080.
     */
    private fun setConstraints(
        isLandscapeOrientation: Boolean,
        isFirstTimeOpen: Boolean = true
    ) {
        if (parentActivity != null) {
            val mapButtonsPadding =
                parentActivity?.resources?.getDimension(R.dimen.map_buttons_padding)?.toInt() ?: 0
            val screenHeight = AppUtils.getScreenHeight(parentActivity!!)
            var panelHeight: Int
            val screenWidth = AppUtils.getScreenWidth(parentActivity!!)
            var panelWidth: Int
            if (isLandscapeOrientation) {
                var navigationBarHeight = 0
                // The navigation bar height is subtracted only on API 33+ devices flagged as
                // tablets; elsewhere it stays 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && parentActivity?.resources?.getBoolean(
                        R.bool.isTablet
                    ) == true
                ) {
                    val windowInsets = parentActivity?.windowManager?.currentWindowMetrics?.windowInsets
                    navigationBarHeight =
                        windowInsets?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom  ?: 0
                }
                panelHeight =
                    screenHeight - navigationBarHeight - (parentActivity?.getStatusBarHeightForAllVersions()
                        ?: 0) - mapButtonsPadding
            } else {
                panelHeight = (screenHeight * portraitPanelFactor).toInt()
            }

            // This top height is used only on the resize path (isFirstTimeOpen false), where all
            // three bar sizes are sent together.
            var topBarHeight = 0
            topBarHeight += parentActivity?.getStatusBarHeight() ?: 0
            if (parentActivity?.toolbars?.isToolbarVisible() == true)
                topBarHeight += parentActivity?.toolbars?.getToolbarHeight() ?: 0
            parentActivity?.updateBottomPanelHeight(panelHeight)
            parentActivity?.updateBottomPanelPeekHeight(panelHeight)

            // Only the first sizing shows the panel, disables sheet swiping and sets the panel
            // state; rotations only resize.
            if (isFirstTimeOpen) {
                parentActivity?.updateBottomPanelState(true)
                parentActivity?.setBottomSheetSwipeEnabled(false)
                parentActivity?.showBottomPanel()
            }
            // Cloning copies the container's current constraints, so applying the set changes only
            // bottom_left_button's two connections.
            val constraintSet = ConstraintSet()
            if (isLandscapeOrientation) {
                panelWidth = (screenWidth * landscapeWidthPanelFactor).toInt()
                parentActivity?.updateBottomPanelWidth(panelWidth)
                constraintSet.clone(parentActivity?.contentMainBinding?.constraintLayoutContainer)
                constraintSet.connect(
                    R.id.bottom_left_button,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    mapButtonsPadding
                )
                constraintSet.connect(
                    R.id.bottom_left_button,
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START,
                    mapButtonsPadding + panelWidth
                )
                // First open sets just the left bar width; later resizes send top height, zero
                // bottom and the width in one setBarsDimensions call, queued with GEMSdk.post.
                if (isFirstTimeOpen) {
                    GEMSdk.post {
                        parentActivity?.setLeftBarWidth(panelWidth)
                    }
                } else {
                    GEMSdk.post {
                        parentActivity?.setBarsDimensions(topBarHeight, 0, panelWidth)
                    }
                }
            } else {
                constraintSet.clone(parentActivity?.contentMainBinding?.constraintLayoutContainer)
                constraintSet.connect(
                    R.id.bottom_left_button,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    mapButtonsPadding + panelHeight
                )
                constraintSet.connect(
                    R.id.bottom_left_button,
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START,
                    mapButtonsPadding
                )
                // Same split as landscape, but the panel counts as a bottom bar of height
                // panelHeight with no left width.
                if (isFirstTimeOpen) {
                    GEMSdk.post {
                        parentActivity?.setBottomBarHeight(panelHeight)
                    }
                } else {
                    GEMSdk.post {
                        parentActivity?.setBarsDimensions(topBarHeight, panelHeight, 0)
                    }
                }
            }
            constraintSet.applyTo(parentActivity?.contentMainBinding?.constraintLayoutContainer)
        }
    }

    /*
    * Set the bar data for the bar chart based on the items
    * */
    private fun getBarData(
        barDataSet: DriverBehaviorBarDataSet
    ): BarData {
        // Create BarData object without highlighting
        return BarData(barDataSet).apply {
            setHighlightEnabled(false)
            setBarWidth(barWidth)
        }
    }

    /*
    * Set the bar data for the bar chart based on the items
    * */
    private fun setDataToChart(
        chart: BarChart,
        barData: BarData
    ) {
        // Apply the BarData to the BarChart
        chart.apply {
            // The formatter gets the current list on each call, and the label count equals the
            // item count, so each bar index gets one label.
            setData(barData)
            xAxis.apply {
                valueFormatter = XAxisFormatter(driverBehaviorViewModel.driverBehaviorList)
                setLabelCount(driverBehaviorViewModel.driverBehaviorList.size)
            }

            axisLeft.apply {
                setTextColor(
                    getLabelsTextColor()
                )
            }
            invalidate()
        }
    }

    private fun setDataToAggregatesChart(
        chart: LineChart,
        lineData: LineData,
        yAxisMin: Int
    ) {
        // Apply the LineData to the LineChart
        chart.apply {
            // Floor sits 10 below the lowest aggregate, e.g. lowest 62 gives 52; this replaces the
            // 0 set in setAggregatesChartCustomization.
            axisLeft.axisMinimum = yAxisMin.minus(10).toFloat()
            // Marker width follows the panel: full screen width in portrait, panel width in
            // landscape, 0 when detached.
            val screenWidth = activity?.let { AppUtils.getScreenWidth(it) } ?: 0
            val finalWidth =
                if (isLandscapeOrientation) (screenWidth * landscapeWidthPanelFactor).toInt() else screenWidth
            chart.marker = AggregatesMarkerView(
                requireContext(),
                R.layout.aggregates_marker_view,
                driverBehaviorViewModel.aggregatesList,
                finalWidth
            )

            setData(lineData)

            axisLeft.apply {
                setTextColor(
                    getLabelsTextColor()
                )
            }
            invalidate()
        }
    }

    /*
    * Customize the chart
    * */
    private fun setChartCustomization(
        chart: BarChart
    ) {
        // Additional customization (e.g., colors, labels, axes, etc.)
        chart.apply {
            // Fixed ranges: y 0 to 110 leaves room above a full-height bar for its value text.
            isDragEnabled = true
            description = null
            setTouchEnabled(true)
            setDoubleTapToZoomEnabled(false)
            setExtraBottomOffset(5f)
            xAxis.apply {
                // Tilted labels so item names fit under narrow bars.
                labelRotationAngle = -40f
                position = XAxis.XAxisPosition.BOTTOM
                granularity = 1F
                isGranularityEnabled = true
                setDrawGridLines(false)
                // Half-unit margins around x 0 to 6 show seven bars centered; items past index 6
                // start outside the view until dragged.
                axisMinimum = -0.5f
                axisMaximum = 6.5f
            }

            axisLeft.apply {
                axisMinimum = 0f
                axisMaximum = 110f
                setDrawGridLines(false)
                setTextColor(
                    getLabelsTextColor()
                )
            }

            axisRight.isEnabled = false // Remove the right Y-axis
        }
    }

    /**
     * The x axis is hidden since the aggregate points have only index positions; the y floor set
     * here is replaced once data arrives.
     */
    private fun setAggregatesChartCustomization(
        chart: LineChart
    ) {
        // Additional customization (e.g., colors, labels, axes, etc.)
        chart.apply {
            isDragEnabled = true
            description = null
            setTouchEnabled(true)
            setDoubleTapToZoomEnabled(false)
            setExtraBottomOffset(5f)
            legend.isEnabled = false // Hide legend label
            xAxis.isEnabled = false
            axisLeft.apply {
                axisMinimum = 0f
                axisMaximum = 105f
                setDrawGridLines(false)
                setTextColor(
                    getLabelsTextColor()
                )
            }
            axisRight.isEnabled = false // Remove the right Y-axis
        }
    }

    /*
    * Set the chart data, customize the chart, and apply the data to the chart
    * */
    private fun setChartData() {
        // Rebuilds all entry lists from the view model on each call, so repeated calls replace
        // rather than add to chart data.
        val aggregatesEntries = ArrayList<Entry>()
        val instantEntries = ArrayList<DriverBehaviorBarEntry>()
        val ongoingEntries = ArrayList<DriverBehaviorBarEntry>()
        val lastEntries = ArrayList<DriverBehaviorBarEntry>()
        val overallEntries = ArrayList<DriverBehaviorBarEntry>()

        // aggregates score circular progress customization
        binding.aggregatesProgressBar.apply {
            // The gauge color blends min to max by score percent, e.g. score 75 takes 0.75 of the
            // way.
            progress = driverBehaviorViewModel.aggregatesScore
            isIndeterminate = false
            // Set the gradient color of the circular progress drawable for the given percent
            if (progressDrawable is LayerDrawable) {
                // The progress drawable's last layer must be a RotateDrawable around a
                // GradientDrawable; other drawable types fail these casts.
                val progressLayer = progressDrawable as LayerDrawable
                val progressDrawableLayer =
                    progressLayer.getDrawable(progressLayer.numberOfLayers - 1) as RotateDrawable
                val gradientDrawable: GradientDrawable =
                    progressDrawableLayer.drawable as GradientDrawable
                val percentByColorEvalInColor =
                    ArgbEvaluator().evaluate(
                        driverBehaviorViewModel.aggregatesScore.toFloat() * 0.01f,
                        AppUtils.getColor(driverBehaviorViewModel.aggregatesMinColor),
                        AppUtils.getColor(driverBehaviorViewModel.aggregatesMaxColor)
                    ) as Int
                gradientDrawable.setColor(percentByColorEvalInColor)
            }
        }

        binding.aggregatesScore.text = driverBehaviorViewModel.aggregatesScore.toString()

        // Populate the list with BarEntry objects for the bar chart
        for (i in 0 until driverBehaviorViewModel.driverBehaviorList.size) {
            driverBehaviorViewModel.driverBehaviorList[i].apply {
                val entryX = i.toFloat()
                instantEntries.add(
                    DriverBehaviorBarEntry(
                        this.minColor,
                        this.maxColor,
                        entryX,
                        this.instantValue.toFloat()
                    )
                )
                ongoingEntries.add(
                    DriverBehaviorBarEntry(
                        this.minColor,
                        this.maxColor,
                        entryX,
                        this.ongoingValue.toFloat()
                    )
                )
                lastEntries.add(
                    DriverBehaviorBarEntry(
                        this.minColor,
                        this.maxColor,
                        entryX,
                        this.lastValue.toFloat()
                    )
                )
                overallEntries.add(
                    DriverBehaviorBarEntry(
                        this.minColor,
                        this.maxColor,
                        entryX,
                        this.overallValue.toFloat()
                    )
                )
            }
        }

        // Aggregate points are placed by list index, one per entry, in list order.
        for (i in 0 until driverBehaviorViewModel.aggregatesList.size) {
            aggregatesEntries.add(
                Entry(
                    i.toFloat(),
                    driverBehaviorViewModel.aggregatesList[i].value.toFloat()
                )
            )
        }

        // Create the data sets with the entries
        val aggregatesLineDataSet = LineDataSet(aggregatesEntries, "")
        val instantBarDataSet = DriverBehaviorBarDataSet(instantEntries, "")
        val ongoingBarDataSet = DriverBehaviorBarDataSet(ongoingEntries, "")
        val lastBarDataSet = DriverBehaviorBarDataSet(lastEntries, "")
        val overallBarDataSet = DriverBehaviorBarDataSet(overallEntries, "")

        // Lowest aggregate value, or 0 for an empty list; drives both the y-axis floor and the
        // fill gradient.
        val aggregatesYAxisMinValue =
            driverBehaviorViewModel.aggregatesList.minByOrNull { selector -> selector.value }?.value
                ?: 0

        setLineDataSetCustomization(aggregatesLineDataSet, aggregatesYAxisMinValue)
        setBarDataSetCustomization(instantBarDataSet)
        setBarDataSetCustomization(ongoingBarDataSet)
        setBarDataSetCustomization(lastBarDataSet)
        setBarDataSetCustomization(overallBarDataSet)

        setDataToAggregatesChart(binding.aggregatesChart, LineData(aggregatesLineDataSet), aggregatesYAxisMinValue)
        setDataToChart(binding.instantChart, getBarData(instantBarDataSet))
        setDataToChart(binding.ongoingChart, getBarData(ongoingBarDataSet))
        setDataToChart(binding.lastChart, getBarData(lastBarDataSet))
        setDataToChart(binding.overallChart, getBarData(overallBarDataSet))
    }

    private fun setLineDataSetCustomization(
        lineDataSet: LineDataSet,
        yAxisMin: Int
    ) {
        lineDataSet.apply {
            setDrawValues(false)
            // Circles appear only for a single point, which draws no line segment.
            setDrawCircles(this.entries.size == 1)
            setCircleRadius(5f)
            setDrawCircleHole(false)
            setDrawFilled(true)
            lineWidth = 2f
            setColor(getLabelsTextColor(), 255)

            // Matches the axis floor when the lowest value is at least 10, e.g. 62 gives 52 and a
            // 0.52 blend; a lowest value of 8 stays 8.
            val percent = if (yAxisMin < 10) yAxisMin else yAxisMin.minus(10)
            val stepColor = ArgbEvaluator().evaluate(
                percent.toFloat() * 0.01f,
                AppUtils.getColor(driverBehaviorViewModel.aggregatesMinColor),
                AppUtils.getColor(driverBehaviorViewModel.aggregatesMaxColor)
            ) as Int
            // Fill fades from the max color at the top to the color of the chart's bottom value.
            val gradientDrawable = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(AppUtils.getColor(driverBehaviorViewModel.aggregatesMaxColor), stepColor)
            )
            gradientDrawable.cornerRadius = 0f
            fillDrawable = gradientDrawable
        }
    }

    /*
    * Customize the bar data set
    * */
    private fun setBarDataSetCustomization(
        barDataSet: DriverBehaviorBarDataSet
    ) {
        // You can customize the appearance of the bars here
        barDataSet.apply {
            // The list stays empty, so bar colors come from the per-bar getColor(index) override
            // of DriverBehaviorBarDataSet.
            colors = ArrayList<Int>().apply {
            }
            // Bar values are printed as whole numbers in the theme's label color.
            valueFormatter = ValuesFormatter()
            valueTextColor = getLabelsTextColor()
            valueTextSize = 11f
        }
    }

    /**
     * Depends on isNightThemeOn, so it gives the new color only after that flag is refreshed.
     */
    private fun getLabelsTextColor() = ContextCompat.getColor(
        requireContext(),
        if (isNightThemeOn) R.color.default_text_color_config_dark else R.color.default_text_color_config_light
    )

    /**
     * Bar entry that carries the min and max colors of its item
     * */
    private inner class DriverBehaviorBarEntry(
        val minColor: Int,
        val maxColor: Int,
        x: Float,
        y: Float
    ) : BarEntry(x, y)

    /**
     * Bar data set that colors each bar between its min and max colors by value
     * */
    private inner class DriverBehaviorBarDataSet(
        entries: List<DriverBehaviorBarEntry>,
        label: String
    ) : BarDataSet(entries, label) {
        // Blends each bar's own min and max colors by its height as a percent, e.g. y 40 gives 0.4
        // of the way to the max color.
        override fun getColor(index: Int): Int {
            val percent = entries[index].y * 0.01f
            val minColor = AppUtils.getColor((entries[index] as DriverBehaviorBarEntry).minColor)
            val maxColor = AppUtils.getColor((entries[index] as DriverBehaviorBarEntry).maxColor)

            return ArgbEvaluator().evaluate(
                percent,
                minColor,
                maxColor
            ) as Int
        }

        override fun getEntryIndex(e: Entry?): Int {
            return super.getEntryIndex(e)
        }
    }

    /**
     * Formats the x axis values with the labels of the driver behavior items
     * */
    private inner class XAxisFormatter(
        private val driverBehaviorList: List<DriverBehaviorListItem>
    ) : IndexAxisValueFormatter() {
        /**
         * Also sets the axis text color and size on each call, sized by tablet flag and
         * orientation; positions outside the list, e.g. 6 with five items, get an empty label.
         */
        override fun getFormattedValue(
            value: Float,
            axis: AxisBase?
        ): String {
            val index = value.toInt()
            if (index in driverBehaviorList.indices) {
                axis?.textColor = getLabelsTextColor()
                axis?.textSize = if (resources.getBoolean(R.bool.isTablet)) {
                    if (isLandscapeOrientation) 14f else 15f
                } else {
                    if (isLandscapeOrientation) 9.5f else 10.5f
                }
                return driverBehaviorList[index].label
            } else {
                return ""
            }
        }
    }

    /**
     * The value formatter for the bar entries
     * */
    private inner class ValuesFormatter : IValueFormatter {
        /**
         * Truncates rather than rounds, so 87.9 shows as 87.
         */
        override fun getFormattedValue(
            value: Float,
            entry: Entry?,
            dataSetIndex: Int,
            viewPortHandler: ViewPortHandler?
        ): String {
            return value.toInt().toString()
        }
    }
}
