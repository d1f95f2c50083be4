package com.lorvonex.androidsphere.map

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.DefaultFillFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.map.viewmodel.NavInfoViewModel
import com.lorvonex.androidsphere.route.NavElevationCustomMarkerView
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.IOrientationChangeListener

class NavInfoView(private val parent : MapActivity, private val resources : Resources) : IOrientationChangeListener, IDriverAssistanceView {
    private lateinit var navInfoViewModel : NavInfoViewModel
    private var navInfoMenuFragment : NavInfoMenuFragment? = null

    private var statusBarIsHidden = false
    private var isAutoZoomButtonVisible = false
    private var isLandscape = false

    /**
     * The order matters. The view model data is loaded first, and the axis bounds are set before
     * the data sets are built, because buildElevationDataSets reads xAxis.axisMinimum and
     * axisMaximum.
     */
    fun refreshRouteProfile() {
        navInfoViewModel.loadRouteProfileInitialData()
        setElevationChartAttributes()
        setElevationChartAxisBounds()
        buildElevationDataSets()
    }

    fun showRecordingIndicator() {
        val navInfoTopPanelBinding = parent.contentMainBinding.navigationTopPanel
        val flashingAnim = AnimationUtils.loadAnimation(parent, R.anim.alpha_animation)
        navInfoTopPanelBinding.recordImage.visibility = View.VISIBLE
        navInfoTopPanelBinding.recordImage.startAnimation(flashingAnim)

        // The panel is shifted only in tracking mode. The left margin makes room for the record
        // image: its width plus the sign padding plus the small corner padding. The other margins
        // are kept as they are.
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

        if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ETracking.ordinal) {
            val rightMargin =
                resources.getDimension(R.dimen.nav_speed_panel_sign_padding).toInt()
            val navigationPanelContainer =
                navInfoTopPanelBinding.navigationPanelContainer
            val layoutParams =
                navigationPanelContainer.layoutParams as ViewGroup.MarginLayoutParams
            // This brings the left margin back to the plain sign padding used when the record
            // image is gone.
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
        isAutoZoomButtonVisible = true
    }

    fun hideAutoZoomButton() {
        parent.contentMainBinding.autoZoomButton.visibility = View.GONE
        isAutoZoomButtonVisible = false
    }

    fun showStatusBar() {
        // The guard only acts on a real state change, so repeated calls never post a second
        // delayed update.
        if (!AppUtils.isStatusBarVisible(parent.window)) {
            statusBarIsHidden = false
            AppUtils.showStatusBar(parent.window)

            // From Android 12 (S) on, the views that depend on the status bar are adjusted 250 ms
            // later instead of at once.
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
        if (AppUtils.isStatusBarVisible(parent.window)) {
            statusBarIsHidden = true
            AppUtils.hideStatusBar(parent.window)
            setStatusBarRelatedViews()
        }
    }

    fun themeChanged(isNightTheme : Boolean) {
        val overspeedPanelTextColor: Int
        val speedPanelTextColor: Int
        val speedPanelBgColor : Int
        val alertPanelTextColor : Int

        // Night theme uses white text on the dark background. Day theme uses black text on the
        // light background.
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
            // Only visible panels are recoloured. A hidden panel keeps its old colours until
            // themeChanged runs again while it is shown.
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
            AppUtils.setBackgroundColor(
                navInfoTopPanelBinding.alarmPanel.background, speedPanelBgColor
            )
            navInfoTopPanelBinding.distanceToAlarm.setTextColor(alertPanelTextColor)
            navInfoTopPanelBinding.distanceToAlarmUnit.setTextColor(alertPanelTextColor)
        }
    }

    override fun onOrientationChanged(isLandscapeOrientation: Boolean) {
        isLandscape = isLandscapeOrientation

        if (isLandscapeOrientation) {
            adjustNavInfoConstraints(true)

            // The lane container, street text and road code image are moved only for navigation
            // instructions.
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
        // The nav info is redrawn only when the top panel is visible and shows navigation
        // instructions, so the new layout is applied right away.
        if (navigationTopPanelVisible && this.navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ENavigationInstruction.ordinal
        ) refreshNavInfo()
    }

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
        // These are extra offsets on the left, top, right and bottom. The -20 at the bottom takes
        // back the 20 added at the top.
        navElevationChart.setExtraOffsets(0f, 20f, 17f, -20f)
        navElevationChart.fitScreen()

        // The click is handed to GEMSdk as an action instead of being handled on the UI thread
        // here.
        navElevationChart.setOnClickListener {
            GEMSdk.post(ElevationChartClickAction(this))
        }

        // The marker uses the pin image and unit from the view model, so
        // loadRouteProfileInitialData must run before this.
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

        // With no plotted values the method returns before clearing, so the chart keeps whatever
        // data it showed before.
        if (navInfoViewModel.yValues.size == 0) {
            return
        }
        // Clearing the data and the highlight first stops the marker from pointing at an entry of
        // the previous profile.
        navElevationChart.data = null
        navElevationChart.highlightValue(null)
        val dataSets = ArrayList<ILineDataSet>()

        var xPos = navElevationChart.xAxis.axisMinimum
        val maxX = navElevationChart.xAxis.axisMaximum

        val entrySet: MutableList<Entry> = ArrayList()
        val darkerBandEntriesList: MutableList<MutableList<Entry>> = ArrayList()
        // Plotted values are spread evenly across the axis. For example, an axis of 0..100 with 11
        // values gives offset 10 and entries at 0, 10, ..., 90.
        val offset = (maxX - xPos) / (navInfoViewModel.elevationChartPlottedValuesCount - 1)
        // The loop stops one short of the last value. yValues must hold at least
        // elevationChartPlottedValuesCount items.
        val n: Int = navInfoViewModel.elevationChartPlottedValuesCount - 1
        navInfoViewModel.xValues = FloatArray(navInfoViewModel.elevationChartPlottedValuesCount)

        for (i in 0 until n) {
            entrySet.add(Entry(xPos, navInfoViewModel.yValues[i]))
            navInfoViewModel.xValues[i] = xPos
            xPos += offset
        }

        // The last point is pinned to maxX rather than to the accumulated xPos, so float rounding
        // in the repeated additions cannot leave the curve short of the axis end.
        navInfoViewModel.xValues[n] = maxX
        entrySet.add(Entry(maxX, navInfoViewModel.yValues[n]))
        // Entries list ends here
        if(navInfoViewModel.elevationChartVerticalBandsCount > 0) {
            // One list is added per band, even when it is empty, so that darkerBandEntriesList[i]
            // matches band i in the second loop.
            for (i in 0 until navInfoViewModel.elevationChartVerticalBandsCount) {
                val darkerBandEntries: MutableList<Entry> = ArrayList()
                navInfoViewModel.loadVerticalMinAndMaxX(i)

                for (entry in entrySet) {
                    val minX: Double = navInfoViewModel.elevationChartVerticalBandMinX
                    val maxXVerticalBand: Double = navInfoViewModel.elevationChartVerticalBandMaxX
                    val xPosVerticalBar: Double = entry.x.toDouble()
                    // The range is inclusive at both ends, so an entry on a shared boundary goes
                    // into both neighbouring bands. Band sets reuse the same Entry objects as the
                    // main line.
                    if (xPosVerticalBar in minX..maxXVerticalBand) {
                        darkerBandEntries.add(entry)
                    }
                }

                darkerBandEntriesList.add(i, darkerBandEntries)
            }
        }
        val combinedData = CombinedData()

        // line data
        val darkBlueColor = Color.parseColor("#D964b1ff")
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
        dataSetVerticalBars.axisDependency = YAxis.AxisDependency.LEFT
        dataSetVerticalBars.setDrawIcons(false)
        dataSetVerticalBars.setDrawValues(true)
        dataSetVerticalBars.setDrawFilled(true)
        dataSetVerticalBars.setDrawCircles(false)
        dataSetVerticalBars.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        // The value gap is one per eleventh of the plotted values. For example, 50 values give 4,
        // and fewer than 11 give 0.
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
        // Band texts "0" to "4" map to a run of orange to yellow line colours. Any other text
        // keeps the white set above. The value text stays white in every case.
        when (navInfoViewModel.elevationChartVerticalBandText) {
            "0" -> verticalBarColor = Color.parseColor("#FF6428")
            "1" -> verticalBarColor = Color.parseColor("#FF8C28")
            "2" -> verticalBarColor = Color.parseColor("#FFB428")
            "3" -> verticalBarColor = Color.parseColor("#FFDC28")
            "4" -> verticalBarColor = Color.parseColor("#FFF028")
            else -> verticalBarColor = Color.WHITE
        }
        dataSetVerticalBars.fillColor =
            ContextCompat.getColor(parent, R.color.color_blue)
        dataSetVerticalBars.color = verticalBarColor
    }

}
