/*
 * Fills and drives the route profile panel inside MapActivity's content binding for one engine
 * view id. showRouteProfile stores the id, registers the panel root with GEMRouteProfileView,
 * fills every section, makes the panel visible and then posts didCreateView to the SDK. Each
 * section follows a load-then-read order: a RouteProfileViewModel load call for viewId (and an
 * index) must run before the matching properties are read. The engine can later move the chart
 * pin, narrow the visible distance interval or switch the theme. Hiding the panel reports the
 * close for the id it is given.
 */
package com.lorvonex.androidsphere.route

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.map.MapActivity
import com.lorvonex.androidsphere.route.viewmodel.RouteProfileViewModel

/**
 * The route profile panel over the map, which the engine opens (GEMRouteProfileView): the elevation chart with
 * its pin and visible interval, the climb table, and the shares of surfaces, road types and steepnesses.
 */
class RouteProfileView(private val parent: MapActivity) {

    /**
     * Scoped to the parent activity, so the view model outlives this object across its calls.
     */
    private val viewModel: RouteProfileViewModel =
        ViewModelProvider(parent)[RouteProfileViewModel::class.java]
    /**
     * Stays -1 until showRouteProfile runs, so a refresh before that loads with -1.
     */
    private var viewId: Long = -1

    /**
     * Resolved on each access from the activity's content binding.
     */
    private val binding get() = parent.contentMainBinding.routeProfilePanel

    fun showRouteProfile(viewId: Long) {
        this.viewId = viewId
        GEMRouteProfileView.registerView(viewId, binding.root)
        // The exit button closes the id given to this call, even if a later show changes the
        // stored viewId.
        binding.exitButton.setOnClickListener { hideRouteProfile(viewId) }
        refreshRouteProfile()
        binding.root.visibility = View.VISIBLE
        // didCreateView is posted only after the panel has been filled and made visible.
        GEMSdk.post { GEMRouteProfileView.didCreateView(viewId) }
    }

    fun hideRouteProfile(viewId: Long) {
        binding.root.visibility = View.GONE
        GEMRouteProfileView.onViewClosed(viewId)
    }

    /**
     * Title and axis bounds must be loaded before setElevationChart reads them. themeChanged comes
     * last so the freshly built charts also get the text colour.
     */
    fun refreshRouteProfile() {
        viewModel.loadTitle(viewId)
        viewModel.loadElevationChartAxisBounds(viewId)
        binding.headerTitleFragment.text = viewModel.title
        setElevationChart()
        setClimbTable()
        setSections()
        themeChanged(parent.isNightThemeOn)
    }

    /**
     * The pin sits on the profile at the given distance.
     */
    fun updateElevationChartPinPosition(position: Double) {
        // chartYValue is valid only after this load for the same position. Dataset index 0 in the
        // Highlight is the elevation line, the only set the chart holds.
        viewModel.loadChartYValue(viewId, position)
        binding.elevationChart.highlightValue(Highlight(position.toFloat(), viewModel.chartYValue.toFloat(), 0))
    }

    /**
     * Shows only the part of the profile from minX to maxX.
     */
    fun updateElevationChartInterval(minX: Double, maxX: Double) {
        // These bounds override the ones setElevationChart took from the view model, until the
        // next refresh resets them.
        binding.elevationChart.xAxis.axisMinimum = minX.toFloat()
        binding.elevationChart.xAxis.axisMaximum = maxX.toFloat()
        binding.elevationChart.invalidate()
    }

    fun themeChanged(isNightThemeOn: Boolean) {
        val textColor = ContextCompat.getColor(
            parent,
            if (isNightThemeOn) R.color.default_text_color_config_dark else R.color.default_text_color_config_light
        )
        binding.run {
            // The highlighted texts and all four charts' axes are recoloured with the same colour.
            listOf(headerTitleFragment, climbDetailsTitle, surfacesTitle, roadsTitle, steepnessTitle,
                highlightedSurface, highlightedRoad, highlightedSteepnessText).forEach { it.setTextColor(textColor) }
            listOf(elevationChart, surfacesChart, roadsChart, steepnessChart).forEach { chart ->
                chart.xAxis.textColor = textColor
                chart.axisLeft.textColor = textColor
                chart.invalidate()
            }
        }
    }

    private fun setElevationChart() {
        val chart = binding.elevationChart
        chart.description?.isEnabled = false
        chart.legend.isEnabled = false
        chart.axisRight.isEnabled = false
        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.xAxis.axisMinimum = viewModel.chartMinValueX
        chart.xAxis.axisMaximum = viewModel.chartMaxValueX
        chart.axisLeft.axisMinimum = viewModel.chartMinValueY
        chart.axisLeft.axisMaximum = viewModel.chartMaxValueY
        // "%.0f" rounds the value, so 1234.6 with unit m is shown as "1235 m".
        chart.xAxis.valueFormatter = com.github.mikephil.charting.formatter.IAxisValueFormatter { value, _ ->
            String.format("%.0f %s", value, viewModel.horizontalAxisUnit)
        }
        chart.axisLeft.valueFormatter = com.github.mikephil.charting.formatter.IAxisValueFormatter { value, _ ->
            String.format("%.0f %s", value, viewModel.verticalAxisUnit)
        }

        // Asks for PLOTTED_VALUES_COUNT elevation samples across the route.
        viewModel.loadVerticalBandsCountAndYValues(viewId, PLOTTED_VALUES_COUNT)
        val yValues = viewModel.yValues ?: IntArray(0)
        // When the view model has no values, the chart is cleared instead of keeping the previous
        // route's line.
        if (yValues.isEmpty()) {
            chart.data = null
            return
        }
        // The values are spread evenly from the minimum to the maximum distance.
        val step = if (yValues.size > 1) (viewModel.chartMaxValueX - viewModel.chartMinValueX) / (yValues.size - 1) else 0f
        val entries = yValues.mapIndexed { i, y -> Entry(viewModel.chartMinValueX + i * step, y.toFloat()) }
        val elevation = LineDataSet(entries, null).apply {
            setDrawCircles(false)
            setDrawValues(false)
            setDrawFilled(true)
            lineWidth = 2f
            color = ContextCompat.getColor(parent, R.color.color_blue)
            fillColor = ContextCompat.getColor(parent, R.color.color_blue)
            mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        }
        // CombinedChart takes its data as CombinedData, here holding only the line.
        chart.data = CombinedData().apply { setData(LineData(elevation)) }
        chart.invalidate()
    }

    private fun setClimbTable() {
        viewModel.loadDataForClimbDetailsTableView(viewId)
        binding.climbDetailsTitle.text = viewModel.climbDetailsText
        val table = binding.tableView
        // The table is rebuilt from scratch on every refresh, so old rows never pile up.
        table.removeAllViews()
        val climbs = viewModel.loadClimbListDetails(viewId)
        val visible = if (climbs.isEmpty()) View.GONE else View.VISIBLE
        binding.climbDetailsTitle.visibility = visible
        table.visibility = visible
        // With no climbs, the title and table are both hidden and no header row is added.
        if (climbs.isEmpty()) return
        // The header row always comes first, followed by one row per climb in list order.
        addTableRow(viewModel.ratingText, viewModel.startEndPointsText, viewModel.lengthText, viewModel.avgGradeText)
        climbs.forEach { addTableRow(it.rating, it.startEndPoints, it.length, it.avgGrade) }
    }

    private fun addTableRow(vararg cells: String) {
        val row = LinearLayout(parent).apply { orientation = LinearLayout.HORIZONTAL }
        cells.forEach { text ->
            row.addView(TextView(parent).apply { this.text = text }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        binding.tableView.addView(row)
    }

    private fun setSections() {
        viewModel.loadSurfacesTypesCountAndTitle(viewId)
        binding.surfacesTitle.text = viewModel.surfaceTitle
        setShareChart(binding.surfacesChart, viewModel.surfaceTypesCount, binding.highlightedSurface) { index ->
            viewModel.loadSurfacesChart(viewId, index)
            Triple(viewModel.surfacePercentWidth, viewModel.surfaceTypeName, viewModel.surfaceTypeColor)
        }

        viewModel.loadRoadsTypesCountAndTitle(viewId)
        binding.roadsTitle.text = viewModel.roadTitle
        setShareChart(binding.roadsChart, viewModel.roadTypesCount, binding.highlightedRoad) { index ->
            viewModel.loadRoadsChart(viewId, index)
            Triple(viewModel.roadTypePercentWidth, viewModel.roadTypeName, viewModel.roadTypeColor)
        }

        viewModel.loadSteepnessTypesCountAndTitle(viewId)
        binding.steepnessTitle.text = viewModel.steepnessTitleText
        // Filled by the steepness loader as it runs, so that the image can match the largest share
        // once the chart is built.
        var largestSteepnessIndex = 0
        var largestSteepnessPercent = 0.0
        setShareChart(binding.steepnessChart, viewModel.steepnessTypesCount, binding.highlightedSteepnessText) { index ->
            viewModel.loadSteepnessChart(viewId, index)
            // Index 0 seeds the maximum. Later types replace it only when strictly larger, so a
            // tie keeps the earlier type.
            if (index == 0 || viewModel.steepnessTypePercentWidth > largestSteepnessPercent) {
                largestSteepnessIndex = index
                largestSteepnessPercent = viewModel.steepnessTypePercentWidth
            }
            Triple(viewModel.steepnessTypePercentWidth, viewModel.steepnessTypeName, viewModel.steepnessTypeColor)
        }
        if (viewModel.steepnessTypesCount > 0) {
            // Reloads the winning type so that steepnessBmp is read for it and not for the last
            // type loaded.
            viewModel.loadSteepnessTypeName(viewId, largestSteepnessIndex)
            binding.highlightedSteepnessImage.setImageBitmap(viewModel.steepnessBmp)
        }
    }

    /**
     * One bar per type, as high as its share (percent), in the type's colour; the largest share is named below.
     */
    private fun setShareChart(chart: CombinedChart, count: Int, highlighted: TextView, load: (Int) -> Triple<Double, String, Int>) {
        val entries = ArrayList<BarEntry>()
        val colors = ArrayList<Int>()
        var largest: Pair<Double, String>? = null
        // load(i) runs the view model load for type i and returns that type's share, name and
        // colour, in index order.
        for (i in 0 until count) {
            val (percent, name, color) = load(i)
            entries.add(BarEntry(i.toFloat(), percent.toFloat()))
            colors.add(color)
            // A strict comparison keeps the first of equal shares. For example, shares 20, 50 and
            // 30 give bars at x = 0, 1 and 2, and the name of type 1 is shown.
            if (largest == null || percent > largest.first) largest = percent to name
        }
        // With zero types the highlighted text is emptied.
        highlighted.text = largest?.second ?: ""
        chart.description?.isEnabled = false
        chart.legend.isEnabled = false
        chart.axisRight.isEnabled = false
        chart.xAxis.isEnabled = false
        // With no types the chart is cleared rather than left showing earlier bars.
        if (entries.isEmpty()) {
            chart.data = null
            return
        }
        val dataSet = BarDataSet(entries, null).apply {
            this.colors = colors.ifEmpty { arrayListOf(Color.GRAY) }
            setDrawValues(false)
        }
        // The bars carry the per-type colours collected in load order.
        chart.data = CombinedData().apply { setData(BarData(dataSet)) }
        chart.invalidate()
    }

    companion object {
        /**
         * The number of elevation samples requested from the view model for the chart.
         */
        private const val PLOTTED_VALUES_COUNT = 300
    }
}
