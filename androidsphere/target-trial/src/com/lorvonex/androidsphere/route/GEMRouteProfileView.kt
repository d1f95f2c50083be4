package com.lorvonex.androidsphere.route

import android.view.View

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall

import java.util.HashMap

/**
 * Unlike the other two views, this one declares its own native entry points.
 */
object GEMRouteProfileView {
    private val routeProfileViewsMap = HashMap<Long, View>()

    /**
     * Registration does not call didCreateView; a null id is ignored and a repeated id replaces
     * the view.
     */
    fun registerView(viewId: Long?, routeProfileView: View) {
        if (viewId != null)
            routeProfileViewsMap[viewId] = routeProfileView
    }

    private fun unregisterActivity(viewId: Long?) {
        if (viewId != null)
            routeProfileViewsMap.remove(viewId)
    }

    /**
     * Mutable holder, so a width can be written back through a shared reference.
     */
    class TImageWidth(var width: Int = 0)

    enum class TRouteProfileSectionType {
        EElevation, EClimbDetails, EWays, ESurfaces, ESteepnesses
    }

    enum class TElevationProfileButtonType {
        EElevationAtDeparture, EElevationAtDestination, EMinElevation, EMaxElevation
    }

    enum class TClimbDetailsInfoType {
        ERating, EStartEndPoints, EStartEndElevation, ELength, EAvgGrade
    }

    enum class TTouchChartEvent {
        EDown, EMove, EUp
    }

    @Suppress("unused")
    private fun open(viewId: Long) {
        GEMApplication.uiHandler.post {
            val baseMapActivity = GEMApplication.baseMapActivity
            baseMapActivity?.routeProfileView?.showRouteProfile(viewId)
        }
    }

    /**
     * Unregistered ids are ignored; the id is passed on so the matching profile is hidden.
     */
    fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            if (routeProfileViewsMap.containsKey(viewId)) {
                val baseMapActivity = GEMApplication.baseMapActivity
                baseMapActivity?.routeProfileView?.hideRouteProfile(viewId)
            }
        }
    }

    /**
     * Runs on the caller's thread, not posted. It hides the profile for the first key in HashMap
     * iteration order, which is not registration order, so with several registered views the
     * choice is arbitrary.
     */
    fun close() {
        if (routeProfileViewsMap.isNotEmpty()) {
            val baseMapActivity = GEMApplication.baseMapActivity
            baseMapActivity?.routeProfileView?.hideRouteProfile(routeProfileViewsMap.keys.elementAt(0))
        }
    }

    /**
     * The id only gates the call; refreshRouteProfile refreshes whatever profile is shown.
     */
    fun refresh(viewId: Long) {
        GEMApplication.uiHandler.post {
            if (routeProfileViewsMap.containsKey(viewId)) {
                val baseMapActivity = GEMApplication.baseMapActivity
                baseMapActivity?.routeProfileView?.refreshRouteProfile()
            }
        }
    }

    @Suppress("unused")
    fun updateElevationChartPinPosition(viewId: Long, position: Double) {
        GEMApplication.uiHandler.post {
            if (routeProfileViewsMap.containsKey(viewId)) {
                val baseMapActivity = GEMApplication.baseMapActivity
                baseMapActivity?.routeProfileView?.updateElevationChartPinPosition(position)
            }
        }
    }

    @Suppress("unused")
    fun updateElevationChartInterval(viewId: Long, minX: Double, maxX: Double) {
        GEMApplication.uiHandler.post {
            if (routeProfileViewsMap.containsKey(viewId)) {
                val baseMapActivity = GEMApplication.baseMapActivity
                baseMapActivity?.routeProfileView?.updateElevationChartInterval(minX, maxX)
            }
        }
    }

    /**
     * Unlike the other views there is no registration check, so didCloseView is called even for an
     * id that was never registered or was already removed.
     */
    fun onViewClosed(viewId: Long) {
        unregisterActivity(viewId)
        GEMSdkCall.execute { didCloseView(viewId) }
    }

    external fun didCreateView(viewId: Long)
    external fun didCloseView(viewId: Long)
    /**
     * Null when native returns no image bytes; callers must handle it.
     */
    external fun getImage(viewId: Long, width: Int, height: Int): ByteArray?
    external fun getTitle(viewId: Long): String
    external fun getSectionTitle(viewId: Long, section: Int): String
    external fun getClimbDetailsRowsCount(viewId: Long): Int
    external fun getClimbDetailsItemText(viewId: Long, row: Int, infoType: Int): String
    external fun getClimbDetailsColumnText(viewId: Long, infoType: Int): String
    external fun getElevationProfileButtonText(viewId: Long, buttonType: Int): String
    external fun getElevationProfileButtonImage(
        viewId: Long, buttonType: Int, width: Int, height: Int
    ): ByteArray?

    external fun getElevationChartVerticalBandsCount(viewId: Long): Int
    external fun getElevationChartVerticalBandMinX(viewId: Long, index: Int): Double
    external fun getElevationChartVerticalBandMaxX(viewId: Long, index: Int): Double
    external fun getElevationChartVerticalBandText(viewId: Long, index: Int): String
    external fun getElevationChartPinImage(viewId: Long, width: Int, height: Int): ByteArray?
    external fun getElevationChartHorizontalAxisUnit(viewId: Long): String
    external fun getElevationChartVerticalAxisUnit(viewId: Long): String
    external fun getElevationChartZoomThresholdDistX(viewId: Long): Double
    external fun onZoomElevationChart(viewId: Long, minX: Double, maxX: Double)
    external fun getElevationChartMinValueX(viewId: Long): Double
    external fun getElevationChartMaxValueX(viewId: Long): Double
    external fun getElevationChartMinValueY(viewId: Long): Int
    external fun getElevationChartMaxValueY(viewId: Long): Int
    external fun getElevationChartYValue(viewId: Long, dist: Double): Int
    external fun getElevationChartYValues(viewId: Long, nValues: Int): IntArray?
    external fun onPushButton(viewId: Long, buttonType: Int)
    external fun onScrollElevationChart(viewId: Long, minX: Double, maxX: Double)
    /**
     * bUpdateMap is passed through as given; the other interval callbacks take no such flag.
     */
    external fun onElevationChartIntervalUpdate(viewId: Long, minX: Double, maxX: Double, bUpdateMap: Boolean)
    external fun onTouchElevationChart(viewId: Long, evt: Int, x: Double)
    external fun getWaysCount(viewId: Long): Int
    external fun getWayPercent(viewId: Long, index: Int): Double
    external fun getWayColor(viewId: Long, index: Int): Int
    external fun getWayText(viewId: Long, index: Int): String
    external fun onTouchWaysChart(viewId: Long, evt: Int, x: Double)
    external fun getSurfacesCount(viewId: Long): Int
    external fun getSurfacePercent(viewId: Long, index: Int): Double
    external fun getSurfaceColor(viewId: Long, index: Int): Int
    external fun getSurfaceText(viewId: Long, index: Int): String
    external fun onTouchSurfacesChart(viewId: Long, evt: Int, x: Double)
    external fun getSteepnessesCount(viewId: Long): Int
    external fun getSteepnessPercent(viewId: Long, index: Int): Double
    external fun getSteepnessColor(viewId: Long, index: Int): Int
    external fun getSteepnessImage(viewId: Long, index: Int, width: Int, height: Int): ByteArray?
    external fun getSteepnessText(viewId: Long, index: Int): String
    external fun onTouchSteepnessesChart(viewId: Long, evt: Int, x: Double)
}
