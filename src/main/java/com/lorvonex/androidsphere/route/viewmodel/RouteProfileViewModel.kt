/*
 * Holds the elevation-profile data that GEMRouteProfileView reports for one profile view,
 * identified by viewId, so that UI code can read it from public properties. Each load method wraps
 * its reads in GEMSdkCall.execute and stores the results in fields instead of returning them. The
 * one exception is loadClimbListDetails, which returns the shared climb list. Counts and section
 * titles are loaded first and bound the indices that the per-index methods accept. Each per-index
 * method overwrites one set of fields, so a caller that loops over indices must read those fields
 * after each call, before it makes the next one.
 */
package com.lorvonex.androidsphere.route.viewmodel

import android.graphics.Bitmap

import androidx.lifecycle.ViewModel

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.route.Climb
import com.lorvonex.androidsphere.route.GEMRouteProfileView
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getClimbDetailsColumnText
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getClimbDetailsItemText
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getClimbDetailsRowsCount
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getElevationChartHorizontalAxisUnit
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getElevationChartMaxValueX
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getElevationChartMaxValueY
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getElevationChartMinValueX
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getElevationChartMinValueY
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getElevationChartVerticalAxisUnit
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getElevationChartVerticalBandMaxX
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getElevationChartVerticalBandMinX
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getElevationChartVerticalBandText
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getElevationChartVerticalBandsCount
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getElevationChartYValue
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getElevationChartYValues
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getElevationChartZoomThresholdDistX
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getElevationProfileButtonImage
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getElevationProfileButtonText
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getSectionTitle
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getSteepnessColor
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getSteepnessImage
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getSteepnessPercent
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getSteepnessText
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getSteepnessesCount
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getSurfaceColor
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getSurfacePercent
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getSurfaceText
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getSurfacesCount
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getTitle
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getWayColor
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getWayPercent
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getWayText
import com.lorvonex.androidsphere.route.GEMRouteProfileView.getWaysCount
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * As a ViewModel it keeps these loaded values across configuration changes. Apart from iconSize
 * and climbs, all of its state is public mutable fields that callers read directly after a load
 * call.
 */
class RouteProfileViewModel : ViewModel() {
    /**
     * The Double X bounds stay at -1.0 until loadData runs. loadElevationChartAxisBounds stores
     * separate Float copies of the same bounds in chartMinValueX and chartMaxValueX.
     */
    var mElevationChartMinValueX: Double = -1.0
    var mElevationChartMaxValueX: Double = -1.0
    /**
     * Int.MIN_VALUE marks the integer Y bounds as not yet loaded. Only loadData assigns them.
     */
    var mChartMinValueY = Int.MIN_VALUE
    var mChartMaxValueY = Int.MIN_VALUE
    var horizontalAxisUnit: String = ""
    var verticalAxisUnit: String = ""
    /**
     * Stored as a Float after conversion from the value returned by
     * getElevationChartZoomThresholdDistX.
     */
    var zoomThresholdDistX = 0F

    /**
     * The dimension is truncated to whole pixels by toInt and used as both width and height for
     * every icon requested from the profile view and passed to AppUtils.createBitmap. It is
     * resolved once at construction, so GEMApplication.appResources must already be available when
     * the view model is created.
     */
    private val iconSize = GEMApplication.appResources.getDimension(R.dimen.list_icon_size).toInt()
    var climbDetailsRowsCount: Int = 0

    // surfaces chart
    var surfaceTypesCount: Int = 0
    /**
     * Holds a single surface entry at a time. Both loadSurfaceTypeName and loadSurfacesChart
     * overwrite it for whichever index was last requested.
     */
    var surfaceTypeName = ""
    var surfaceTypeColor: Int = 0
    var surfacePercentWidth: Double = 0.0

    // ways chart
    var roadTypesCount: Int = 0
    /**
     * Holds a single way entry at a time. Both loadRoadTypeName and loadRoadsChart overwrite it.
     */
    var roadTypeName: String = ""
    var roadTypeColor: Int = 0
    var roadTypePercentWidth: Double = 0.0

    // steepness chart
    var steepnessTypesCount: Int = 0
    /**
     * Holds a single steepness entry at a time. Only loadSteepnessTypeName sets steepnessBmp,
     * while loadSteepnessChart sets the color instead.
     */
    var steepnessTypeName = ""
    var steepnessTypeColor: Int = 0
    var steepnessBmp: Bitmap? = null
    var steepnessTypePercentWidth: Double = 0.0

    /**
     * The same list instance is cleared and refilled by every call to loadClimbListDetails. A list
     * returned by an earlier call therefore changes contents on the next call.
     */
    private var climbs = ArrayList<Climb>()

    // texts
    var title: String = ""
    var surfaceTitle: String = ""
    var roadTitle: String = ""
    var steepnessTitleText: String = ""
    var climbDetailsText: String = ""
    var ratingText: String = ""
    var startEndPointsText: String = ""
    var lengthText: String = ""
    var startEndElevationText: String = ""
    var avgGradeText: String = ""
    var verticalBandText: String = ""
    var startElevationText: String = ""
    var stopElevationText: String = ""
    var minElevationText: String = ""
    var maxElevationText: String = ""

    /**
     * Float copies of the axis bounds, set only by loadElevationChartAxisBounds. The integer Y
     * bounds are widened to Float here.
     */
    var chartMinValueX = 0F
    var chartMaxValueX = 0F
    var chartMinValueY = 0F
    var chartMaxValueY = 0F
    var chartVerticalBandsCount: Int = 0
    /**
     * Remains null until loadVerticalBandsCountAndYValues runs, and each call replaces the whole
     * array.
     */
    var yValues: IntArray? = null
    var chartYValue: Int = 0
    var verticalBandMinX = 0.0
    var verticalBandMaxX = 0.0

    var startElevationImage: Bitmap? = null
    var stopElevationImage: Bitmap? = null
    var minElevationImage: Bitmap? = null
    var maxElevationImage: Bitmap? = null

    /**
     * Clears title before the read, so a title from an earlier load is not left in place if the
     * block does not assign a new one.
     */
    fun loadTitle(viewId: Long) {
        title = ""
        GEMSdkCall.execute{
            title = getTitle(viewId)
        }
    }

    /**
     * Fills only the raw Double and Int bounds declared at the top, leaving the Float chart bounds
     * untouched.
     */
    fun loadData(viewId: Long){
        GEMSdkCall.execute {
            mElevationChartMinValueX = getElevationChartMinValueX(viewId)
            mElevationChartMaxValueX = getElevationChartMaxValueX(viewId)
            mChartMinValueY = getElevationChartMinValueY(viewId)
            mChartMaxValueY = getElevationChartMaxValueY(viewId)
        }
    }

    /**
     * Loads the two counts that size the layout: the number of vertical bands and the number of
     * climb table rows.
     */
    fun loadInitLayout(viewId: Long) {
        GEMSdkCall.execute{
            chartVerticalBandsCount = getElevationChartVerticalBandsCount(viewId)
            climbDetailsRowsCount = getClimbDetailsRowsCount(viewId)
        }
    }

    /**
     * Loads everything needed to draw the chart axes, namely the Float bounds, both axis unit
     * labels and the zoom threshold, in one block.
     */
    fun loadElevationChartAxisBounds(viewId : Long){
        GEMSdkCall.execute {
            chartMinValueX = getElevationChartMinValueX(viewId).toFloat()
            chartMaxValueX = getElevationChartMaxValueX(viewId).toFloat()
            chartMinValueY = getElevationChartMinValueY(viewId).toFloat()
            chartMaxValueY = getElevationChartMaxValueY(viewId).toFloat()
            horizontalAxisUnit = getElevationChartHorizontalAxisUnit(viewId)
            verticalAxisUnit = getElevationChartVerticalAxisUnit(viewId)
            zoomThresholdDistX = getElevationChartZoomThresholdDistX(viewId).toFloat()
        }
    }

    /**
     * The distance value is passed through unchanged, and the elevation reported at that point
     * lands in chartYValue.
     */
    fun loadChartYValue(viewId: Long, distance: Double) {
        GEMSdkCall.execute{
            chartYValue = getElevationChartYValue(viewId, distance)
        }
    }

    fun loadChartVerticalBandsCount(viewId: Long) {
        GEMSdkCall.execute {
            chartVerticalBandsCount = getElevationChartVerticalBandsCount(viewId)
        }
    }

    /**
     * For each row from 0 to climbDetailsRowsCount - 1, reads five cells by passing a
     * TClimbDetailsInfoType ordinal as the column number and builds one Climb from them. For
     * example, with 3 rows the method makes 15 reads and returns a list of 3 Climbs. With 0 rows
     * it returns an empty list.
     */
    fun loadClimbListDetails(viewId: Long) : List<Climb> {
        GEMSdkCall.execute {
            climbDetailsRowsCount = getClimbDetailsRowsCount(viewId)
            climbs.clear()
            for (index in 0 until climbDetailsRowsCount) {
                var rating = getClimbDetailsItemText(viewId,
                    index,
                    GEMRouteProfileView.TClimbDetailsInfoType.ERating.ordinal
                )
                var startEndPoints = getClimbDetailsItemText(viewId,
                    index,
                    GEMRouteProfileView.TClimbDetailsInfoType.EStartEndPoints.ordinal
                )
                var length = getClimbDetailsItemText(viewId,
                    index,
                    GEMRouteProfileView.TClimbDetailsInfoType.ELength.ordinal
                )
                var startEndElevation = getClimbDetailsItemText(viewId,
                    index,
                    GEMRouteProfileView.TClimbDetailsInfoType.EStartEndElevation.ordinal
                )
                var avgGrade = getClimbDetailsItemText(viewId,
                    index,
                    GEMRouteProfileView.TClimbDetailsInfoType.EAvgGrade.ordinal
                )
                var climb = Climb(rating, startEndPoints, length, startEndElevation, avgGrade)
                // Because the list was just cleared and indices rise from 0, add(index, ...)
                // always appends at the end.
                climbs.add(index, climb)
            }
        }
        return climbs
    }

    /**
     * Loads the surface count, which bounds the index for loadSurfacesChart, together with the
     * heading for the surfaces section.
     */
    fun loadSurfacesTypesCountAndTitle(viewId: Long) {
        GEMSdkCall.execute {
            surfaceTypesCount = getSurfacesCount(viewId)
            surfaceTitle = getSectionTitle(
                viewId,
                GEMRouteProfileView.TRouteProfileSectionType.ESurfaces.ordinal
            )
        }
    }

    fun loadRoadsTypesCountAndTitle(viewId: Long) {
        GEMSdkCall.execute {
            roadTypesCount = getWaysCount(viewId)
            roadTitle = getSectionTitle(
                viewId,
                GEMRouteProfileView.TRouteProfileSectionType.EWays.ordinal
            )
        }
    }

    fun loadSteepnessTypesCountAndTitle(viewId: Long) {
        GEMSdkCall.execute {
            steepnessTypesCount = getSteepnessesCount(viewId)
            steepnessTitleText = getSectionTitle(
                viewId,
                GEMRouteProfileView.TRouteProfileSectionType.ESteepnesses.ordinal
            )
        }
    }

    /**
     * Loads the climb table heading and its five column headers. The headers use the same
     * TClimbDetailsInfoType ordinals as loadClimbListDetails, so each header lines up with the
     * matching Climb field.
     */
    fun loadDataForClimbDetailsTableView(viewId: Long){
        GEMSdkCall.execute {
            chartVerticalBandsCount = getElevationChartVerticalBandsCount(viewId)
            climbDetailsText = getSectionTitle(viewId, GEMRouteProfileView.TRouteProfileSectionType.EClimbDetails.ordinal)
            ratingText = getClimbDetailsColumnText(viewId, GEMRouteProfileView.TClimbDetailsInfoType.ERating.ordinal)
            startEndPointsText = getClimbDetailsColumnText(viewId, GEMRouteProfileView.TClimbDetailsInfoType.EStartEndPoints.ordinal)
            lengthText = getClimbDetailsColumnText(viewId, GEMRouteProfileView.TClimbDetailsInfoType.ELength.ordinal)
            startEndElevationText = getClimbDetailsColumnText(viewId, GEMRouteProfileView.TClimbDetailsInfoType.EStartEndElevation.ordinal)
            avgGradeText = getClimbDetailsColumnText(viewId, GEMRouteProfileView.TClimbDetailsInfoType.EAvgGrade.ordinal)
        }
    }

    /**
     * The count argument is passed straight through as the second argument of
     * getElevationChartVerticalBandText, and the result overwrites verticalBandText.
     */
    fun loadVerticalBandText(viewId: Long, count: Int){
        GEMSdkCall.execute{
            verticalBandText = getElevationChartVerticalBandText(viewId, count)
        }
    }

    /**
     * elevationChartPlottedValuesCount is forwarded as the number of Y values requested. The band
     * count is refreshed in the same block.
     */
    fun loadVerticalBandsCountAndYValues(viewId: Long, elevationChartPlottedValuesCount : Int){
        GEMSdkCall.execute{
            yValues = getElevationChartYValues(viewId, elevationChartPlottedValuesCount)
            chartVerticalBandsCount = getElevationChartVerticalBandsCount(viewId)
        }
    }

    /**
     * Repeats the same three steps for four button types: departure, destination, minimum and
     * maximum elevation. Each image is requested at iconSize by iconSize, wrapped with
     * AppUtils.createBitmap, and paired with its text. The !! means a null text throws
     * NullPointerException inside the block, and any later buttons in the sequence are then left
     * unassigned.
     */
    fun loadElevationExtraInfo(viewId : Long){
        GEMSdkCall.execute {
            var bmp = getElevationProfileButtonImage(viewId, GEMRouteProfileView.TElevationProfileButtonType.EElevationAtDeparture.ordinal, iconSize, iconSize)
            startElevationImage = AppUtils.createBitmap(bmp, iconSize, iconSize)
            startElevationText = getElevationProfileButtonText(viewId, GEMRouteProfileView.TElevationProfileButtonType.EElevationAtDeparture.ordinal)!!

            bmp = getElevationProfileButtonImage(viewId, GEMRouteProfileView.TElevationProfileButtonType.EElevationAtDestination.ordinal, iconSize, iconSize)
            stopElevationImage = AppUtils.createBitmap(bmp, iconSize, iconSize)
            stopElevationText = getElevationProfileButtonText(viewId, GEMRouteProfileView.TElevationProfileButtonType.EElevationAtDestination.ordinal)!!

            bmp = getElevationProfileButtonImage(viewId, GEMRouteProfileView.TElevationProfileButtonType.EMinElevation.ordinal, iconSize, iconSize)
            minElevationImage = AppUtils.createBitmap(bmp, iconSize, iconSize)
            minElevationText = getElevationProfileButtonText(viewId, GEMRouteProfileView.TElevationProfileButtonType.EMinElevation.ordinal)!!

            bmp = getElevationProfileButtonImage(viewId, GEMRouteProfileView.TElevationProfileButtonType.EMaxElevation.ordinal, iconSize, iconSize)
            maxElevationImage = AppUtils.createBitmap(bmp, iconSize, iconSize)
            maxElevationText = getElevationProfileButtonText(viewId, GEMRouteProfileView.TElevationProfileButtonType.EMaxElevation.ordinal)!!
        }
    }

    fun loadSurfaceTypesCount(viewId : Long){
        GEMSdkCall.execute {
            surfaceTypesCount = getSurfacesCount(viewId)
        }
    }

    fun loadSurfacePercentWidth(viewId: Long, index : Int){
        GEMSdkCall.execute {
            surfacePercentWidth = getSurfacePercent(viewId, index)
        }
    }

    /**
     * The Elvis operator turns a null result from GEMSdkCall.execute into an empty name rather
     * than null.
     */
    fun loadSurfaceTypeName(viewId : Long, index : Int){
        surfaceTypeName = GEMSdkCall.execute {
            getSurfaceText(viewId, index)
        } ?: ""
    }

    fun loadRoadTypesCount(viewId : Long){
        GEMSdkCall.execute {
            roadTypesCount = getWaysCount(viewId)
        }
    }

    /**
     * The block's result is converted to Double, and 0.0 is stored when execute yields null.
     */
    fun loadRoadTypePercentWidth(viewId: Long, index : Int){
        roadTypePercentWidth = GEMSdkCall.execute {
            getWayPercent(viewId, index)
        }?.toDouble() ?:0.0
    }

    fun loadRoadTypeName(viewId: Long, index : Int){
        roadTypeName = GEMSdkCall.execute{
            getWayText(viewId, index)
        } ?: ""
    }

    fun loadSteepnessTypesCount(viewId: Long){
        GEMSdkCall.execute{
            steepnessTypesCount = getSteepnessesCount(viewId)
        }
    }

    /**
     * Works the same way as loadRoadTypePercentWidth, falling back to 0.0 when execute yields
     * null.
     */
    fun loadSteepnessTypePercentWidth(viewId: Long, index: Int){
        steepnessTypePercentWidth = GEMSdkCall.execute{
            getSteepnessPercent(viewId, index)
        }?.toDouble() ?:0.0
    }

    /**
     * Clears the name before the read and then sets both the name and the steepness icon for this
     * index.
     */
    fun loadSteepnessTypeName(viewId: Long, index: Int){
        steepnessTypeName = ""
        GEMSdkCall.execute {
            steepnessTypeName = getSteepnessText(viewId, index)
            val bmp = getSteepnessImage(viewId, index, iconSize, iconSize)
            steepnessBmp = AppUtils.createBitmap(bmp, iconSize, iconSize)
        }
    }
    /**
     * Fills the width, name and color of one surface entry in a single block. The raw color value
     * is passed through AppUtils.getColor before it is stored.
     */
    fun loadSurfacesChart(viewId: Long, index: Int){
        GEMSdkCall.execute {
            surfacePercentWidth = getSurfacePercent(viewId, index)
            surfaceTypeName = getSurfaceText(viewId, index)
            surfaceTypeColor = AppUtils.getColor(getSurfaceColor(viewId, index))
        }
    }
    /**
     * Works the same way as loadSurfacesChart, but for way entries.
     */
    fun loadRoadsChart(viewId: Long, index: Int){
        GEMSdkCall.execute {
            roadTypePercentWidth = getWayPercent(viewId, index)
            roadTypeName = getWayText(viewId, index)
            roadTypeColor = AppUtils.getColor(getWayColor(viewId, index))
        }
    }
    /**
     * Works the same way as loadSurfacesChart, but for steepness entries. It does not touch
     * steepnessBmp.
     */
    fun loadSteepnessChart(viewId: Long, index: Int){
        GEMSdkCall.execute {
            steepnessTypePercentWidth = getSteepnessPercent(viewId, index)
            steepnessTypeName = getSteepnessText(viewId, index)
            steepnessTypeColor = AppUtils.getColor(getSteepnessColor(viewId, index))
        }
    }

    /**
     * Loads the X extent of one vertical band, whose index should be below
     * chartVerticalBandsCount, into the two shared fields.
     */
    fun loadVerticalMinAndMaxX(viewId: Long, index : Int){
        GEMSdkCall.execute{
            verticalBandMinX = getElevationChartVerticalBandMinX(viewId, index)
            verticalBandMaxX = getElevationChartVerticalBandMaxX(viewId, index)
        }
    }

}
