package com.lorvonex.androidsphere.map

import android.content.Intent

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.map.viewmodel.NavInfoViewModel

object GEMNavInfoView {
    enum class TNavInfoViewSize {
        ESmall, ELarge
    }

    /**
     * open() and refresh() compare these ordinals with plain Int type codes. Reordering or
     * inserting constants changes those codes; for example, EAndroidAuto.ordinal is currently 4.
     */
    enum class TNavInfoType {
        ENavigationInstruction,
        ERouteInstruction,
        ETracking,
        EHeadUpDisplay,
        EAndroidAuto,
        EAndroidAutoTracking
    }

    enum class THUDDisplayMode {
        EMirrored,
        EUnmirrored
    }

    enum class THUDType {
        EOff,
        EType1,
        EType2,
        EType3,
        EType4
    }

    /**
     * Fields are var, so a native call receiving this object can change them in place.
     */
    class TImageSize(var width: Int = 0, var height: Int = 0)

    /**
     * Holder passed to the image getters. Being mutable, its value can be set during the call.
     */
    class TSameImage(@JvmField var value: Boolean = false) {
        fun getValue() = value

        fun setValue(value: Boolean) {
            this.value = value
        }
    }

    /**
     * Mutable holder for a width alongside a fixed height argument in the alarm image getters.
     */
    class TImageWidth(var width: Int = 0)

    /**
     * Wall-clock milliseconds, compared against System.currentTimeMillis() in
     * refreshDriverAssistanceImage(). Zero means the view has never been closed.
     */
    var driverAssistanceViewCloseTime: Long = 0L

    external fun getCurrentSpeed(viewId: Long): String

    external fun getCurrentSpeedUnit(viewId: Long): String

    external fun getCurrentSpeedLimit(viewId: Long): String

    external fun isOverspeeding(viewId: Long): Boolean

    external fun getCurrentCityName(viewId: Long): String

    external fun getCurrentStreetName(viewId: Long): String

    external fun getTurnInstruction(viewId: Long): String

    external fun getTurnEvent(viewId: Long): Int

    external fun getDistanceToNextTurn(viewId: Long): String

    external fun getDistanceToNextTurnUnit(viewId: Long): String

    external fun getDistanceToNextTurnInMeters(viewId: Long): Long

    external fun getNextTurnEvent(viewId: Long): Int

    external fun getDistanceToNextNextTurn(viewId: Long): String

    external fun getNextDriverSide(viewId: Long): Int

    external fun getETA(viewId: Long): String

    external fun getETAUnit(viewId: Long): String

    external fun getEtaTimeMillis(viewId: Long): Long

    external fun getRTD(viewId: Long): String

    external fun getRTDUnit(viewId: Long): String

    external fun getRTT(viewId: Long): String

    external fun getRTTUnit(viewId: Long): String

    external fun getRTTColor(viewId: Long): Int

    external fun getTraveledDistance(viewId: Long): Double

    external fun getStatusText(viewId: Long): String

    external fun isInsideTraffic(viewId: Long): Boolean

    external fun getDistanceToTraffic(viewId: Long): String

    external fun getDistanceToTrafficPrefix(viewId: Long): String

    external fun getDistanceToTrafficSuffix(viewId: Long): String

    external fun getDistanceToTrafficUnit(viewId: Long): String

    external fun getTrafficEventDescription(viewId: Long): String

    external fun getNextIntermediateWaypointName(viewId: Long): String

    external fun getIntermediateWaypointsCount(viewId: Long): Int

    external fun hasIntermediateWaypoint(viewId: Long): Boolean

    external fun getIntermediateWaypointETA(viewId: Long): String

    external fun getIntermediateWaypointETAUnit(viewId: Long): String

    external fun getIntermediateWaypointRTD(viewId: Long): String

    external fun getIntermediateWaypointRTDUnit(viewId: Long): String

    external fun getIntermediateWaypointRTT(viewId: Long): String

    external fun getIntermediateWaypointRTTUnit(viewId: Long): String

    external fun getIntermediateWaypointRTTColor(viewId: Long): Int

    external fun getSocialAlarmScore(viewId: Long): String

    external fun socialAlarmCanBeVoted(viewId: Long): Boolean

    external fun getSocialAlarmDarkBackgroundColor(viewId: Long): Int

    external fun getSocialAlarmLightBackgroundColor(viewId: Long): Int

    external fun getSocialAlarmTextColor(viewId: Long): Int

    external fun getDistanceToSafetyCameraAlarm(viewId: Long): String

    external fun getDistanceToSafetyCameraAlarmUnit(viewId: Long): String

    external fun getDistanceToSocialAlarm(viewId: Long): String

    external fun getDistanceToSocialAlarmUnit(viewId: Long): String

    external fun getRemainingDistanceInMeters(viewId: Long): Long

    external fun getRemainingTimeInSeconds(viewId: Long): Long

    external fun getMenuItemsCount(viewId: Long): Int

    external fun getMenuItemText(viewId: Long, index: Int): String

    external fun getSearchItemsCount(viewId: Long): Int

    external fun getSearchItemImageAspectRatio(viewId: Long, index: Int): Float

    external fun getTurnImage(viewId: Long, width: Int, height: Int, sameImage: TSameImage): ByteArray

    external fun getNextTurnImage(viewId: Long, width: Int, height: Int, sameImage: TSameImage): ByteArray

    external fun getTrafficImage(viewId: Long, width: Int, height: Int, sameImage: TSameImage): ByteArray

    external fun getEndOfSectionTrafficImage(viewId: Long, width: Int, height: Int): ByteArray

    external fun getLaneInfoImage(viewId: Long, size: TImageSize, sameImage: TSameImage): ByteArray

    external fun getSignPostInfoImage(viewId: Long, size: TImageSize, sameImage: TSameImage): ByteArray

    external fun getSafetyCameraAlarmImage(
        viewId: Long,
        height: Int,
        width: TImageWidth,
        sameImage: TSameImage
    ): ByteArray

    external fun getSocialAlarmImage(viewId: Long, height: Int, width: TImageWidth, sameImage: TSameImage): ByteArray

    external fun getSteepnessImage(viewId: Long, width: Int, height: Int): ByteArray

    external fun getSteepnessText(viewId: Long): String

    external fun getSteepnessColor(viewId: Long): Int

    external fun getTSRImage(viewId: Long, size: Int): ByteArray

    external fun getRoadName(viewId: Long): String

    external fun getMenuItemImage(viewId: Long, index: Int, size: Int): ByteArray

    external fun getMenuItemImageColor(viewId: Long, index: Int): Int

    external fun getSocialAlarmThumbUpImage(viewId: Long, size: Int): ByteArray

    external fun getSocialAlarmThumbDownImage(viewId: Long, size: Int): ByteArray

    external fun getReportEventImage(viewId: Long, size: Int): ByteArray

    external fun getSearchItemImage(viewId: Long, index: Int, width: Int, height: Int): ByteArray

    external fun hasRouteProfileView(viewId: Long): Boolean

    external fun getBetterRouteGain(viewId: Long): String

    external fun getTrafficDelayTime(viewId: Long): String

    external fun getTrafficDelayTimeUnit(viewId: Long): String

    external fun getTrafficDelayDistance(viewId: Long): String

    external fun getTrafficDelayDistanceUnit(viewId: Long): String

    external fun getDriverSide(viewId: Long): Int

    external fun getNextRoundaboutEntrance(viewId: Long): Int

    external fun getNextRoundaboutExit(viewId: Long): Int

    external fun getNextRoundaboutExitNumber(viewId: Long): Int

    external fun getRoundaboutExit(viewId: Long): Int

    external fun getRoundaboutEntrance(viewId: Long): Int

    external fun getRoundaboutExitNumber(viewId: Long): Int

    external fun getAutoZoomButtonImage(viewId: Long, size: Int): ByteArray

    external fun getCurrentRoadCodeImage(viewId: Long, size: TImageSize, sameImage: TSameImage): ByteArray

    external fun getNextRoadCodeImage(viewId: Long, size: TImageSize, sameImage: TSameImage): ByteArray

    external fun getHeadUpDisplayMode(viewId: Long): Int

    external fun getHeadUpDisplayType(viewId: Long): Int

    external fun getElevationChartYValue(viewId: Long, dist: Double): Int

    external fun getElevationChartYValues(viewId: Long, nValues: Int): IntArray

    external fun getElevationChartMinValueX(viewId: Long): Double

    external fun getElevationChartMinValueY(viewId: Long): Int

    external fun getElevationChartMaxValueX(viewId: Long): Double

    external fun getElevationChartMaxValueY(viewId: Long): Int

    external fun getElevationChartPinImage(viewId: Long, width: Int, height: Int): ByteArray

    external fun getElevationChartVerticalAxisUnit(viewId: Long): String

    external fun getElevationChartHorizontalAxisUnit(viewId: Long): String

    external fun getElevationChartVerticalBandsCount(viewId: Long): Int

    external fun getElevationChartVerticalBandText(viewId: Long, index: Int): String

    external fun getElevationChartVerticalBandMinX(viewId: Long, index: Int): Double

    external fun getElevationChartVerticalBandMaxX(viewId: Long, index: Int): Double

    external fun getDriverAssistanceImage(
        viewId: Long,
        index: Int,
        width: Int,
        height: Int,
        sameImage: TSameImage
    ): ByteArray

    external fun getDriverAssistanceImagesCount(viewId: Long): Int

    external fun getDriverAssistanceImageBackgroundColor(viewId: Long): Int

    private fun open(viewId: Long, infoType: Int, demoText: String, isRecording: Boolean, isMetricSystem: Boolean,
                     isAutoZoomButtonVisible: Boolean, hideStatusBar: Boolean, hideBatteryIndicator: Boolean,
                     displayCurrentStreetName: Boolean, adasInfoHasText: Boolean,
                     bottomRightFieldOffsetAsPercent: Float) {
        GEMApplication.uiHandler.post {
            // Only one type is kept for all views, so the most recent open decides how refresh()
            // routes later calls.
            navInfoType = infoType
            // Android Auto screens are never put in navInfoViewMap. For such a viewId, close()
            // takes the path that reports didCloseView straight away, and the map-based refresh
            // methods do nothing.
            if (infoType == TNavInfoType.EAndroidAuto.ordinal) {
                GEMApplication.androidAutoBridge.openNavigationScreen(viewId)
            } else {
                // With no base map activity, nothing is created or registered, so a later close()
                // for this id also reports didCloseView at once.
                GEMApplication.baseMapActivity?.also {
                    val navInfoView = NavInfoView(it)
                    navInfoViewMap[viewId] = navInfoView
                    navInfoView.showNavInfo(
                        viewId, infoType, demoText, isRecording, isMetricSystem, isAutoZoomButtonVisible,
                        hideStatusBar, hideBatteryIndicator, displayCurrentStreetName, adasInfoHasText,
                        bottomRightFieldOffsetAsPercent
                    )
                }
            }
        }
    }

    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            // A registered view is only hidden here. Its removal and the didCloseView report
            // happen later, in onViewClosed().
            if (navInfoViewMap.containsKey(viewId)) {
                navInfoViewMap[viewId]?.hideNavInfo()
            } else {
                // There is no view to hide for an unknown id, so the close is reported at once.
                // Either way, each close() ends in a didCloseView call.
                GEMSdkCall.execute {
                    didCloseView(viewId)
                }
            }
        }
    }

    private fun refresh(viewId: Long) {
        GEMApplication.uiHandler.post {
            // The branch depends on the single navInfoType value, not on viewId. After an Android
            // Auto open, every refresh goes to the bridge, whatever id is passed.
            if (navInfoType == TNavInfoType.EAndroidAuto.ordinal) {
                GEMApplication.androidAutoBridge.refreshNavInfo()
            } else {
                if (navInfoViewMap.containsKey(viewId)) {
                    navInfoViewMap[viewId]?.refreshNavInfo()
                }
            }
        }
    }

    private fun refreshSearchItems(viewId: Long) {
        GEMApplication.uiHandler.post {
            if (navInfoViewMap.containsKey(viewId)) {
                navInfoViewMap[viewId]?.refreshSearchItems()
            }
        }
    }

    private fun refreshMenuItems(viewId: Long) {
        GEMApplication.uiHandler.post {
            if (navInfoViewMap.containsKey(viewId)) {
                navInfoViewMap[viewId]?.refreshMenuItems()
            }
        }
    }

    private fun refreshMenuItem(viewId: Long, index: Int) {
        GEMApplication.uiHandler.post {
            if (navInfoViewMap.containsKey(viewId)) {
                navInfoViewMap[viewId]?.refreshMenuItem(index)
            }
        }
    }

    private fun refreshMenuItemImage(viewId: Long, index: Int) {
        GEMApplication.uiHandler.post {
            if (navInfoViewMap.containsKey(viewId)) {
                navInfoViewMap[viewId]?.refreshMenuItemImage(index)
            }
        }
    }

    private fun refreshMenuItemImageColor(viewId: Long, index: Int, argb: Int) {
        GEMApplication.uiHandler.post {
            if (navInfoViewMap.containsKey(viewId)) {
                navInfoViewMap[viewId]?.refreshMenuItemImageColor(index, argb)
            }
        }
    }

    private fun refreshDriverAssistanceImage(viewId: Long) {
        GEMApplication.uiHandler.post {
            // With Android Auto connected, the image goes to the dedicated activity, which is
            // launched if it is not already on top. The NavInfoView for viewId is not touched in
            // this case.
            if (GEMApplication.isAndroidAutoConnected) {
                if (GEMApplication.topActivity is AndroidAutoDriverAssistanceActivity) {
                    (GEMApplication.topActivity as AndroidAutoDriverAssistanceActivity).refreshDriverAssistanceImage()
                } else {
                    // 1000 * driverAssistanceNotificationTimeout is 10 000 ms. If the view was
                    // closed at t ms, it is not reopened before t + 10 000, so a user who
                    // dismissed it is not shown it again at once. While
                    // driverAssistanceViewCloseTime is still 0, the first launch is never held
                    // back.
                    if (System.currentTimeMillis() - driverAssistanceViewCloseTime >= 1000 * driverAssistanceNotificationTimeout) {
                        val intent =
                            Intent(GEMApplication.applicationContext, AndroidAutoDriverAssistanceActivity::class.java)
                        GEMApplication.topActivity?.startActivity(intent)
                    }
                }
            } else {
                if (navInfoViewMap.containsKey(viewId)) {
                    navInfoViewMap[viewId]?.refreshDriverAssistanceImage()
                }
            }
        }
    }

    private fun refreshTSRImage(viewId: Long) {
        GEMApplication.uiHandler.post {
            if (navInfoViewMap.containsKey(viewId)) {
                navInfoViewMap[viewId]?.refreshTSRImage()
            }
        }
    }

    private fun refreshDriverAssistanceText(viewId: Long, text: String) {
        GEMApplication.uiHandler.post {
            // The Android Auto connection is not checked here. Only the type of the top activity
            // decides where the text goes.
            if (GEMApplication.topActivity is AndroidAutoDriverAssistanceActivity) {
                (GEMApplication.topActivity as AndroidAutoDriverAssistanceActivity).refreshDriverAssistanceText(text)
            } else {
                if (navInfoViewMap.containsKey(viewId)) {
                    navInfoViewMap[viewId]?.refreshDriverAssistanceText(text)
                }
            }
        }
    }

    private fun refreshHeadUpDisplayType(viewId: Long, type: Int) {
        GEMApplication.uiHandler.post {
            if (navInfoViewMap.containsKey(viewId)) {
                navInfoViewMap[viewId]?.refreshHeadUpDisplayType(type)
            }
        }
    }

    private fun refreshRouteProfile(viewId: Long) {
        GEMApplication.uiHandler.post {
            if (navInfoViewMap.containsKey(viewId)) {
                navInfoViewMap[viewId]?.refreshRouteProfile()
            }
        }
    }

    private fun showRecordingIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            if (navInfoViewMap.containsKey(viewId)) {
                navInfoViewMap[viewId]?.showRecordingIndicator()
            }
        }
    }

    fun hideRecordingIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            if (navInfoViewMap.containsKey(viewId)) {
                navInfoViewMap[viewId]?.hideRecordingIndicator()
            }
        }
    }

    private fun showAutoZoomButton(viewId: Long) {
        GEMApplication.uiHandler.post {
            if (navInfoViewMap.containsKey(viewId)) {
                navInfoViewMap[viewId]?.showAutoZoomButton()
            }
        }
    }

    private fun hideAutoZoomButton(viewId: Long) {
        GEMApplication.uiHandler.post {
            if (navInfoViewMap.containsKey(viewId)) {
                navInfoViewMap[viewId]?.hideAutoZoomButton()
            }
        }
    }

    private fun showStatusBar(viewId: Long) {
        GEMApplication.uiHandler.post {
            if (navInfoViewMap.containsKey(viewId)) {
                navInfoViewMap[viewId]?.showStatusBar()
            }
        }
    }

    private fun hideStatusBar(viewId: Long) {
        GEMApplication.uiHandler.post {
            if (navInfoViewMap.containsKey(viewId)) {
                navInfoViewMap[viewId]?.hideStatusBar()
            }
        }
    }

    fun resize(viewId: Long, viewSize: Int, onlyInPortraitMode: Boolean) {
        GEMApplication.uiHandler.post {
            if (navInfoViewMap.containsKey(viewId)) {
                navInfoViewMap[viewId]?.resize(viewSize, onlyInPortraitMode)
            }
        }
    }

    fun setSocialAlarmPanelTimeOut(viewId: Long, timeOutInSeconds: Int) {
        GEMApplication.uiHandler.post {
            if (navInfoViewMap.containsKey(viewId)) {
                navInfoViewMap[viewId]?.setSocialAlarmPanelTimeOut(timeOutInSeconds)
            }
        }
    }

    /**
     * This reads the map directly instead of posting to uiHandler, so the answer reflects the map
     * at the moment of the call. An unknown id gives false.
     */
    fun isBottomPanelExpanded(viewId: Long): Boolean {
        if (navInfoViewMap.containsKey(viewId)) {
            return navInfoViewMap[viewId]?.isBottomPanelExpanded() ?: false
        }
        return false
    }

    /**
     * Unlike the methods that post to uiHandler, this one changes the map on the calling thread.
     */
    fun onViewClosed(viewId: Long) {
        // The containsKey guard lets each view report didCloseView at most once, even if
        // onViewClosed is called again for the same id.
        if (navInfoViewMap.containsKey(viewId)) {
            navInfoViewMap.remove(viewId)
            GEMSdkCall.execute {
                didCloseView(viewId)
            }
        }
    }

    private external fun didCloseView(viewId: Long)

    external fun didTapBetterRouteButton(viewId: Long)

    external fun didTapExitButton(viewId: Long)

    external fun didTapTopNavigationPanel(viewId: Long)

    external fun didTapTurnPanel(viewId: Long)

    external fun didTapAutoZoomButton(viewId: Long)

    external fun didTapShowWaypointsViewButton(viewId: Long)

    external fun didTapSpeedField(viewId: Long)

    external fun didTapRouteProfile(viewId: Long)

    external fun didTapHeadUpDisplayView(viewId: Long)

    external fun didTapMenuItem(viewId: Long, index: Int)

    external fun didTapSearchItem(viewId: Long, index: Int)

    external fun didTapSocialAlarmThumbUp(viewId: Long)

    external fun didTapSocialAlarmThumbDown(viewId: Long)

    external fun didTapBatteryIndicator(viewId: Long)

    external fun didTapReportEventButton(viewId: Long)

    external fun didTapRemoveNextIntermediateWaypointButton(viewId: Long)

    external fun didSwipeNavigationPanelLeft(viewId: Long)

    external fun didSwipeNavigationPanelRight(viewId: Long)

    external fun didMoveItem(viewId: Long, source: Int, destination: Int)

    external fun didSwipeHeadUpDisplayLeft(viewId: Long)

    external fun didSwipeHeadUpDisplayRight(viewId: Long)

    /**
     * -1 matches no TNavInfoType ordinal, so until the first open(), refresh() always takes the
     * map-based branch.
     */
    private var navInfoType = -1

    /**
     * Keyed by the native viewId. Entries are added in open() and removed only in onViewClosed().
     */
    private val navInfoViewMap: HashMap<Long, NavInfoView> = HashMap()

    /**
     * In seconds; refreshDriverAssistanceImage() converts it to milliseconds.
     */
    private const val driverAssistanceNotificationTimeout = 10 // seconds

    /**
     * Sets the charging state (charging or not),
     * the battery indicator visibility
     * and updates the current battery level.
     */
    fun setBatteryIndicator(hideBatteryIndicator: Boolean, batteryLevel: Float, isBatteryCharging: Boolean) {
        // Applied to every registered view. Android Auto screens are not in the map, so they are
        // not updated here.
        navInfoViewMap.forEach {
            it.value.setBatteryIndicator(hideBatteryIndicator, batteryLevel, isBatteryCharging)
        }
    }

    fun themeChanged(isNightTheme: Boolean) {
        navInfoViewMap.forEach {
            it.value.themeChanged(isNightTheme)
        }
    }

    fun adjustLaneContainerPosition(isLandscapeOrientation: Boolean) {
        navInfoViewMap.forEach {
            it.value.adjustLaneContainerPosition(isLandscapeOrientation)
        }
    }

    fun statusBarIsHidden(): Boolean {
        // Only the first entry of a HashMap is read. With more than one registered view, which
        // view answers is not fixed by insertion order.
        if (navInfoViewMap.isEmpty().not()) {
            val it = navInfoViewMap.iterator().next()
            return it.value.statusBarIsHidden
        }

        return false
    }

    /**
     * Returns null when no view is registered. With several views, as in statusBarIsHidden(), the
     * one chosen follows HashMap iteration order.
     */
    fun navInfoViewModel(): NavInfoViewModel? {
        if (navInfoViewMap.isEmpty()) {
            return null
        }

        val it = navInfoViewMap.iterator().next()
        return it.value.navInfoViewModel
    }
}
