/*
 * Pulls navigation display data from GEMNavInfoView native calls, keyed by viewId, into a shared
 * NavInfo object and into this view model's own fields, turning native image data into Bitmaps
 * through AppUtils.createBitmap. viewId and navInfoType must be set before loadNavInfoData runs,
 * because it reads only the fields that the selected navInfoType branch needs. Most images are
 * fetched with a TSameImage flag that is reset to false before each call. When the flag comes back
 * true, the previous bitmap is kept and a matching bSame flag records that. Separate load methods
 * fill menu items, search buttons, the battery indicator and the route profile elevation chart.
 * The refresh methods update single menu entries by index.
 */
package com.lorvonex.androidsphere.map.viewmodel

import android.content.res.Resources
import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.map.GEMNavInfoView
import com.lorvonex.androidsphere.map.GEMNavInfoView.TNavInfoType
import com.lorvonex.androidsphere.map.MapActivity
import com.lorvonex.androidsphere.map.model.NavInfo
import com.lorvonex.androidsphere.map.model.NavMenuItem
import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.androidsphere.native_.Native.TUIImage
import com.lorvonex.androidsphere.utils.AppUtils
import kotlin.math.max

class NavInfoViewModel : ViewModel() {

    var isInSplitScreenMode = false
    /**
     * Each bSame flag is true after the latest load when the native call reported its image
     * unchanged and the NavInfo bitmap was left as it was, and false when a new bitmap was stored.
     */
    var bSameTurnImage = false
    var bSameLaneInfoImage = false
    private var bSameADASImage0 = false
    private var bSameADASImage1 = false
    var bSameTrafficImage = false
    private var bSameRoadCodeImage = false
    private var bSameNextTurnImage = false
    var bSameSocialAlarmImage = false
    var bSameSignPostImage = false
    var bSameCameraAlarmImage = false

    private var menuItemsCount = 0
    var searchItemsCount = 0
    /**
     * Incremented each time the head-up display branch stores a new turn bitmap, so a changed
     * value means a new image.
     */
    var hudTurnImageId = 0L
    /**
     * These bitmaps are written by the load methods below. The battery background, fill and
     * charging images are created once and then reused.
     */
    var reportEventBitmap: Bitmap? = null
    var batteryIndicatorBackgroundBitmap: Bitmap? = null
    var batteryIndicatorBackgroundFillBitmap: Bitmap? = null
    var batteryIndicatorForegroundBitmap: Bitmap? = null
    var batteryChargingBitmap: Bitmap? = null

    // Route profile data
    var elevationChartVerticalBandsCount = 0
    /**
     * Number of elevation samples requested from native code, chosen by
     * loadRouteProfileInitialData from the vertical band count.
     */
    var elevationChartPlottedValuesCount = 0
    /**
     * Bounds of the single band most recently loaded by loadVerticalMinAndMaxX. They are
     * overwritten on each call, not kept per band.
     */
    var elevationChartVerticalBandMinX = 0.0
    var elevationChartVerticalBandMaxX = 0.0
    /**
     * Chart axis ranges, filled by loadRouteProfileInitialData.
     */
    var elevationChartMinValueX = 0.0
    var elevationChartMaxValueX = 0.0
    var elevationChartMinValueY = 0
    var elevationChartMaxValueY = 0

    /**
     * Set only when at least one driver assistance image exists. Otherwise it keeps its last
     * value.
     */
    var nAdasBackgroundColor = 0
    /**
     * Refreshed on each navigation instruction load that has a parent activity, and it gates the
     * route profile fields written there.
     */
    var hasRouteProfileView = false
    var elevationChartPinImage: Bitmap? = null

    /**
     * Incremented whenever a new current road code bitmap is stored, so a different value means
     * the image changed.
     */
    var currentRoadCodeImageId = 0
    /**
     * Set to true when the intermediate waypoint presence flips. Nothing in this class sets it
     * back to false.
     */
    var shouldAdjustBottomPanelDimensions = false

    /**
     * Shared output of every load method. Fields not touched by the active branch keep the values
     * from earlier calls.
     */
    var navInfo: NavInfo = NavInfo()
    /**
     * -1 means no view yet. loadNavInfoData returns false while viewId is negative.
     */
    var viewId = -1L
    /**
     * Compared against TNavInfoType ordinals. -1 matches none, so it falls to the branch that
     * returns false.
     */
    var navInfoType = -1
    /**
     * Replaced only when the native search item count is positive. Otherwise the previous array
     * stays.
     */
    var searchButtonsImages: Array<Bitmap?> = Array(0) { null }
    /**
     * Rebuilt by loadMenuItems. The refresh methods index into it and ignore indices outside its
     * size.
     */
    var menuItemsList: List<NavMenuItem> = ArrayList()

    /**
     * Elevation samples from loadRouteProfileInitialData, or an empty array when native code
     * returns null.
     */
    var yValues: IntArray = IntArray(0)
    var xValues: FloatArray = FloatArray(0)

    var elevationChartHorizontalAxisUnit = ""
    var elevationChartVerticalAxisUnit = ""
    var elevationChartVerticalBandText = ""

    /**
     * Dimensions are read once, when the view model is constructed, and converted to whole pixels
     * with toInt.
     */
    val resources: Resources = GEMApplication.appResources
    val navigationPanelPadding = resources.getDimension(R.dimen.nav_top_panel_padding).toInt()
    private val smallPadding = resources.getDimension(R.dimen.small_padding).toInt()
    private val lanePanelPadding = resources.getDimension(R.dimen.route_status_text_lateral_padding).toInt()
    private val smallMargin = resources.getDimension(R.dimen.nav_speed_panel_sign_padding).toInt()
    private val turnMinWidth = resources.getDimension(R.dimen.nav_top_panel_turn_min_width).toInt()

    private val navigationImageSize = resources.getDimension(R.dimen.navigation_image_size).toInt()
    private val signPostImageSize = resources.getDimension(R.dimen.sign_post_image_size).toInt()
    /**
     * A var because the Android Auto branch overwrites it with 128. Later loads in any branch then
     * use 128 for turn images.
     */
    private var turnImageSize = resources.getDimension(R.dimen.nav_top_panel_big_img_size).toInt()
    private val hudTurnImageSize = resources.getDimension(R.dimen.head_up_display_turn_image_size).toInt()
    private val searchButtonsImageSize = resources.getDimension(R.dimen.nav_speed_panel_sign_size).toInt()
    private val menuItemsImageSize = resources.getDimension(R.dimen.map_button_height).toInt()
    private val autoZoomButtonSize = resources.getDimension(R.dimen.maps_item_height).toInt()
    private val batteryIndicatorSize = resources.getDimension(R.dimen.battery_indicator_height).toInt()
    private val adasImgSize = resources.getDimension(R.dimen.nav_top_panel_adas_img_size).toInt()
    private val pinImageSize = resources.getDimension(R.dimen.route_profile_custom_pin_size).toInt()


    companion object {
        // Share of the surface width given to the navigation panel in landscape: 0.45 normally,
        // 0.55 in split screen mode.
        const val navInfoPanelFactor = 0.45
        const val navInfoPanelFactorSplitScreen = 0.55
    }

    /**
     * Reads the data for the current navInfoType into navInfo and returns the block's result
     * through GEMSdkCall.execute. The result is true for a handled type and false for a negative
     * viewId or an unknown type. The parent activity supplies the surface and panel sizes, and
     * only the navigation instruction branch uses it.
     */
    fun loadNavInfoData(parent: MapActivity? = null): Boolean? {
        return GEMSdkCall.execute {
            // Bails out before any native call when no view id has been assigned.
            if (viewId < 0) return@execute false

            // One flag object is reused for every image request in the call, which is why it is
            // set back to false before each request.
            var sameImage = GEMNavInfoView.TSameImage()

            when (navInfoType) {
                // Android Auto reads route totals, the current and the next manoeuvre, and then
                // the images, traffic and alarms.
                TNavInfoType.EAndroidAuto.ordinal -> {
                    // Fixed pixel size used here instead of the dimension resource. Because the
                    // field stays changed, later calls keep this size.
                    turnImageSize = 128

                    navInfo.remainingDistanceInMeters = GEMNavInfoView.getRemainingDistanceInMeters(viewId)
                    navInfo.remainingTimeInSeconds = GEMNavInfoView.getRemainingTimeInSeconds(viewId)
                    navInfo.etaTimeMillis = GEMNavInfoView.getEtaTimeMillis(viewId)
                    navInfo.turnInstruction = GEMNavInfoView.getTurnInstruction(viewId)
                    navInfo.distanceToNextTurnInMeters = GEMNavInfoView.getDistanceToNextTurnInMeters(viewId)
                    // Road name is filled with the turn instruction text, not read from a separate
                    // native getter.
                    navInfo.roadName = navInfo.turnInstruction
                    navInfo.turnEvent = GEMNavInfoView.getTurnEvent(viewId)
                    navInfo.driverSide = GEMNavInfoView.getDriverSide(viewId)
                    navInfo.roundaboutExitNumber = GEMNavInfoView.getRoundaboutExitNumber(viewId)
                    navInfo.roundaboutEntrance = GEMNavInfoView.getRoundaboutEntrance(viewId)
                    navInfo.roundaboutExit = GEMNavInfoView.getRoundaboutExit(viewId)

                    navInfo.distanceToNextTurn = GEMNavInfoView.getDistanceToNextTurn(viewId)
                    navInfo.distanceToNextTurnUnit = GEMNavInfoView.getDistanceToNextTurnUnit(viewId)

                    // Next turn data
                    navInfo.distanceToNextNextTurn = GEMNavInfoView.getDistanceToNextNextTurn(viewId)
                    navInfo.nextTurnEvent = GEMNavInfoView.getNextTurnEvent(viewId)
                    navInfo.nextDriverSide = GEMNavInfoView.getNextDriverSide(viewId)
                    navInfo.nextRoundaboutExitNumber = GEMNavInfoView.getNextRoundaboutExitNumber(viewId)
                    navInfo.nextRoundaboutEntrance = GEMNavInfoView.getNextRoundaboutEntrance(viewId)
                    navInfo.nextRoundaboutExit = GEMNavInfoView.getNextRoundaboutExit(viewId)

                    sameImage.setValue(false)
                    val turnImageInfo = GEMNavInfoView.getTurnImage(
                        viewId, turnImageSize, turnImageSize, sameImage
                    )
                    // A true flag after the call means the native turn image has not changed, so
                    // the previous bitmap and its state are kept.
                    if (!sameImage.getValue()) {
                        navInfo.turnImage = AppUtils.createBitmap(turnImageInfo, turnImageSize, turnImageSize)
                        bSameTurnImage = false
                    } else {
                        bSameTurnImage = true
                    }

                    sameImage.setValue(false)
                    val nextTurnImageInfo = GEMNavInfoView.getNextTurnImage(
                        viewId, turnImageSize, turnImageSize, sameImage
                    )
                    if (!sameImage.getValue()) {
                        navInfo.nextTurnImage = AppUtils.createBitmap(nextTurnImageInfo, turnImageSize, turnImageSize)
                        bSameNextTurnImage = false
                    } else {
                        bSameNextTurnImage = true
                    }

                    sameImage.setValue(false)
                    // Lane, sign post and road code images use fixed 500 by 74 request sizes in
                    // this branch, unlike the layout-derived sizes in the navigation instruction
                    // branch.
                    val laneImageSize = GEMNavInfoView.TImageSize(500, 74)
                    val laneImage = GEMNavInfoView.getLaneInfoImage(viewId, laneImageSize, sameImage)
                    // Only replace the image when it changed.
                    if (!sameImage.getValue()) {
                        navInfo.laneInfoImage =
                            AppUtils.createBitmap(laneImage, laneImageSize.width, laneImageSize.height)
                    }

                    sameImage.setValue(false)
                    val signPostImageSize = GEMNavInfoView.TImageSize(500, 74)
                    val signPostImage = GEMNavInfoView.getSignPostInfoImage(viewId, signPostImageSize, sameImage)
                    // Only replace the image when it changed.
                    if (!sameImage.getValue()) {
                        navInfo.signPostImage =
                            AppUtils.createBitmap(signPostImage, signPostImageSize.width, signPostImageSize.height)
                    }

                    sameImage.setValue(false)
                    // Width 0 is requested. The bitmap is then built from the width read back from
                    // the same size object after the call, so it uses the width the native call
                    // leaves there.
                    var roadCodeImageSize = GEMNavInfoView.TImageSize(0, 74)
                    val roadCodeImage = GEMNavInfoView.getNextRoadCodeImage(viewId, roadCodeImageSize, sameImage)
                    if (!sameImage.getValue()) {
                        navInfo.roadCodeImage =
                            AppUtils.createBitmap(roadCodeImage, roadCodeImageSize.width, roadCodeImageSize.height)
                    }

                    sameImage.setValue(false)
                    // One width holder is shared by both alarm loads, so the social alarm call
                    // receives the object after the safety camera call has used it.
                    var safetyCameraAlarmImageWidth = GEMNavInfoView.TImageWidth()
                    loadSafetyCamera(sameImage, safetyCameraAlarmImageWidth)

                    sameImage.setValue(false)
                    loadSocialAlarm(sameImage, safetyCameraAlarmImageWidth)

                    //Traffic
                    sameImage.setValue(false)
                    val trafficImageInfo =
                        GEMNavInfoView.getTrafficImage(viewId, navigationImageSize, navigationImageSize, sameImage)
                    if (!sameImage.getValue()) {
                        navInfo.trafficImage =
                            AppUtils.createBitmap(trafficImageInfo, navigationImageSize, navigationImageSize)
                        bSameTrafficImage = false
                    } else {
                        bSameTrafficImage = true
                    }

                    // Traffic details are refreshed only while a traffic bitmap exists, new or
                    // kept. When it is null, the previous traffic values stay in navInfo.
                    if (navInfo.trafficImage != null) {
                        // The end-of-section image is created once and reused on later loads.
                        if (navInfo.endOfSectionImage == null) {
                            val endOfSectionTrafficImage =
                                GEMNavInfoView.getEndOfSectionTrafficImage(viewId, navigationImageSize, navigationImageSize)
                            navInfo.endOfSectionImage = AppUtils.createBitmap(
                                endOfSectionTrafficImage, navigationImageSize, navigationImageSize)
                        }

                        navInfo.isInsideTraffic = GEMNavInfoView.isInsideTraffic(viewId)
                        navInfo.trafficEventDescription = GEMNavInfoView.getTrafficEventDescription(viewId)
                        navInfo.distanceToTraffic = GEMNavInfoView.getDistanceToTraffic(viewId)
                        navInfo.distanceToTrafficPrefix = GEMNavInfoView.getDistanceToTrafficPrefix(viewId)
                        navInfo.distanceToTrafficSuffix = GEMNavInfoView.getDistanceToTrafficSuffix(viewId)
                        navInfo.distanceToTrafficUnit = GEMNavInfoView.getDistanceToTrafficUnit(viewId)

                        navInfo.trafficDelayDistance = GEMNavInfoView.getTrafficDelayDistance(viewId)
                        navInfo.trafficDelayDistanceUnit = GEMNavInfoView.getTrafficDelayDistanceUnit(viewId)
                        navInfo.trafficDelayTime = GEMNavInfoView.getTrafficDelayTime(viewId)
                        navInfo.trafficDelayTimeUnit = GEMNavInfoView.getTrafficDelayTimeUnit(viewId)
                    }
                    true
                }

                TNavInfoType.EAndroidAutoTracking.ordinal -> {
                    navInfo.currentSpeed = GEMNavInfoView.getCurrentSpeed(viewId)
                    navInfo.currentSpeedUnit = GEMNavInfoView.getCurrentSpeedUnit(viewId)
                    navInfo.currentSpeedLimit = GEMNavInfoView.getCurrentSpeedLimit(viewId)
                    navInfo.isOverspeeding = GEMNavInfoView.isOverspeeding(viewId)
                    // The alarm loads run after this reset, so the values they write are not
                    // affected by it.
                    navInfo.resetNavigationPanelsInfo()

                    sameImage.setValue(false)
                    val safetyCameraAlarmImageWidth = GEMNavInfoView.TImageWidth()
                    loadSafetyCamera(sameImage, safetyCameraAlarmImageWidth)

                    sameImage.setValue(false)
                    loadSocialAlarm(sameImage, safetyCameraAlarmImageWidth)

                    true
                }

                // Full navigation panel: route totals, status, street, speed and waypoint data are
                // always read. The images and traffic below are read only when a parent activity
                // is passed.
                TNavInfoType.ENavigationInstruction.ordinal -> {
                    navInfo.eta = GEMNavInfoView.getETA(viewId)
                    navInfo.etaUnit = GEMNavInfoView.getETAUnit(viewId)
                    navInfo.rtt = GEMNavInfoView.getRTT(viewId)
                    navInfo.rttUnit = GEMNavInfoView.getRTTUnit(viewId)
                    navInfo.rttColor = AppUtils.getColor(GEMNavInfoView.getRTTColor(viewId))
                    navInfo.rtd = GEMNavInfoView.getRTD(viewId)
                    navInfo.rtdUnit = GEMNavInfoView.getRTDUnit(viewId)
                    navInfo.statusText = GEMNavInfoView.getStatusText(viewId)
                    navInfo.currentStreetName = GEMNavInfoView.getCurrentStreetName(viewId)
                    navInfo.currentCityName = GEMNavInfoView.getCurrentCityName(viewId)
                    navInfo.currentSpeed = GEMNavInfoView.getCurrentSpeed(viewId)
                    navInfo.currentSpeedUnit = GEMNavInfoView.getCurrentSpeedUnit(viewId)
                    navInfo.currentSpeedLimit = GEMNavInfoView.getCurrentSpeedLimit(viewId)
                    navInfo.isOverspeeding = GEMNavInfoView.isOverspeeding(viewId)

                    //Intermediate waypoint info
                    val hasIntermediateWaypoint = GEMNavInfoView.hasIntermediateWaypoint(viewId)
                    // Only a change in waypoint presence flags the bottom panel for adjustment. An
                    // unchanged value leaves the flag as it is.
                    if (hasIntermediateWaypoint != navInfo.hasIntermediateWaypoint) {
                        navInfo.hasIntermediateWaypoint = hasIntermediateWaypoint
                        shouldAdjustBottomPanelDimensions = true
                    }

                    if (navInfo.hasIntermediateWaypoint) {
                        navInfo.intermediateWaypointETA = GEMNavInfoView.getIntermediateWaypointETA(viewId)
                        navInfo.intermediateWaypointETAUnit = GEMNavInfoView.getIntermediateWaypointETAUnit(viewId)
                        navInfo.intermediateWaypointRTT = GEMNavInfoView.getIntermediateWaypointRTT(viewId)
                        navInfo.intermediateWaypointRTTUnit = GEMNavInfoView.getIntermediateWaypointRTTUnit(viewId)
                        navInfo.intermediateWaypointRTTColor =
                            AppUtils.getColor(GEMNavInfoView.getIntermediateWaypointRTTColor(viewId))
                        navInfo.intermediateWaypointRTD = GEMNavInfoView.getIntermediateWaypointRTD(viewId)
                        navInfo.intermediateWaypointRTDUnit = GEMNavInfoView.getIntermediateWaypointRTDUnit(viewId)
                    } else {
                        // Without an intermediate waypoint, all its fields are cleared so stale
                        // values are not shown.
                        navInfo.intermediateWaypointETA = null
                        navInfo.intermediateWaypointETAUnit = null
                        navInfo.intermediateWaypointRTT = null
                        navInfo.intermediateWaypointRTTUnit = null
                        navInfo.intermediateWaypointRTTColor = null
                        navInfo.intermediateWaypointRTD = null
                        navInfo.intermediateWaypointRTDUnit = null
                    }

                    navInfo.intermediateWaypointsCount = GEMNavInfoView.getIntermediateWaypointsCount(viewId)
                    navInfo.nextIntermediateWaypointName = GEMNavInfoView.getNextIntermediateWaypointName(viewId)

                    // Everything inside this block needs the activity's measured sizes. Without a
                    // parent, images, traffic, auto zoom and the route profile are not refreshed.
                    parent?.let { parent ->
                        val panelImageHeight = if (parent.bottomPanelHeight > 0) {
                            parent.bottomPanelHeight - lanePanelPadding * 2 - smallMargin - AppUtils.getSizeInPixels(
                                2
                            )
                        } else {
                            navigationImageSize
                        }

                        //Road code
                        var roadCodeImageSize =
                            GEMNavInfoView.TImageSize(0, AppUtils.getSizeInPixels(4) + panelImageHeight / 2)
                        // Height is 4 converted pixels plus half the panel image height, so 166
                        // gives 4 + 83 in the example above. Width 0 is sent and then read back
                        // for the bitmap.
                        val roadCodeImage = GEMNavInfoView.getCurrentRoadCodeImage(viewId, roadCodeImageSize, sameImage)
                        if (!sameImage.getValue()) {
                            navInfo.currentRoadCodeImage =
                                AppUtils.createBitmap(roadCodeImage, roadCodeImageSize.width, roadCodeImageSize.height)
                            // The counter moves only when a new road code bitmap was stored.
                            currentRoadCodeImageId++
                        }

                        sameImage.setValue(false)
                        var safetyCameraAlarmImageWidth = GEMNavInfoView.TImageWidth()
                        loadSafetyCamera(sameImage, safetyCameraAlarmImageWidth)

                        sameImage.setValue(false)
                        loadSocialAlarm(sameImage, safetyCameraAlarmImageWidth)

                        // Turn, sign post, next road code and lane images are read only when there
                        // is no status text. With status text they keep their earlier values and
                        // flags.
                        if (navInfo.statusText.isNullOrEmpty()) {
                            sameImage.setValue(false)
                            //Turn image
                            navInfo.turnInstruction = GEMNavInfoView.getTurnInstruction(viewId)
                            navInfo.distanceToNextTurn = GEMNavInfoView.getDistanceToNextTurn(viewId)
                            navInfo.distanceToNextTurnUnit = GEMNavInfoView.getDistanceToNextTurnUnit(viewId)
                            val turnImageInfo =
                                GEMNavInfoView.getTurnImage(viewId, turnImageSize, turnImageSize, sameImage)
                            if (!sameImage.getValue()) {
                                navInfo.turnImage = AppUtils.createBitmap(turnImageInfo, turnImageSize, turnImageSize)
                                bSameTurnImage = false
                            } else {
                                bSameTurnImage = true
                            }

                            //Lane info
                            var adasImagePadding = 0
                            // Reserves room for the driver assistance image when one is present:
                            // image size, panel padding and two small paddings.
                            if (navInfo.nADASImagesCount > 0) {
                                adasImagePadding = adasImgSize + navigationPanelPadding + smallPadding * 2
                            }
                            sameImage.setValue(false)
                            // Portrait uses the full surface width, landscape only the panel's share of it
                            val screenWidth: Int =
                                if (parent.surfaceWidth() <= parent.surfaceHeight()) {
                                    parent.surfaceWidth()
                                } else {
                                    val factor = if (isInSplitScreenMode) {
                                        navInfoPanelFactorSplitScreen
                                    } else {
                                        navInfoPanelFactor
                                    }
                                    ((parent.surfaceWidth() * factor).toInt()) - (smallMargin * 2)
                                }

                            // Sign post width is what remains of the panel after the turn column,
                            // which is at least turnMinWidth, three paddings and the driver
                            // assistance space. For example, 884 - max(128, 150) - 3*16 - 0 = 686.
                            val signPostImageWidth =
                                screenWidth - max(turnImageSize, turnMinWidth) - navigationPanelPadding * 3 - adasImagePadding
                            // The label qualifies the name because a local of the same name
                            // shadows the dimension field here.
                            var signPostImageSize =
                                GEMNavInfoView.TImageSize(signPostImageWidth, this@NavInfoViewModel.signPostImageSize)
                            val signPostImage =
                                GEMNavInfoView.getSignPostInfoImage(viewId, signPostImageSize, sameImage)
                            // Only replace the image when it changed.
                            if (!sameImage.getValue()) {
                                navInfo.signPostImage = AppUtils.createBitmap(
                                    signPostImage,
                                    signPostImageSize.width,
                                    signPostImageSize.height
                                )
                                bSameSignPostImage = false
                            } else {
                                bSameSignPostImage = true
                            }

                            sameImage.setValue(false)
                            // The next road code image shares the sign post width but uses
                            // navigationImageSize for its height.
                            var roadCodeImageSize =
                                GEMNavInfoView.TImageSize(signPostImageWidth, navigationImageSize)
                            val roadCodeImage =
                                GEMNavInfoView.getNextRoadCodeImage(viewId, roadCodeImageSize, sameImage)
                            if (!sameImage.getValue()) {
                                bSameRoadCodeImage = false
                                navInfo.roadCodeImage = AppUtils.createBitmap(
                                    roadCodeImage,
                                    roadCodeImageSize.width,
                                    roadCodeImageSize.height
                                )
                            } else {
                                bSameRoadCodeImage = true
                            }

                            sameImage.setValue(false)
                            val laneImageWidth: Int
                            val laneImageHeightPadding: Int
                            // In portrait the lane image spans the full width. In landscape it
                            // gets the width left beside the panel, with extra margin added to the
                            // padding.
                            if (parent.surfaceWidth() <= parent.surfaceHeight()) {
                                laneImageWidth = parent.surfaceWidth()
                                laneImageHeightPadding = navigationPanelPadding
                            } else {
                                // Continuing the example, 2000 - 884 = 1116 pixels remain for the
                                // lane image in landscape.
                                laneImageWidth = parent.surfaceWidth() - screenWidth
                                laneImageHeightPadding = navigationPanelPadding + (smallMargin * 2)
                            }

                            // Padding is taken from both sides of the width, and the height
                            // matches the panel image height computed above.
                            var laneImageSize =
                                GEMNavInfoView.TImageSize(laneImageWidth - laneImageHeightPadding * 2, panelImageHeight)
                            val laneImage = GEMNavInfoView.getLaneInfoImage(viewId, laneImageSize, sameImage)
                            if (!sameImage.getValue()) {
                                navInfo.laneInfoImage =
                                    AppUtils.createBitmap(laneImage, laneImageSize.width, laneImageSize.height)
                                bSameLaneInfoImage = false
                            } else {
                                bSameLaneInfoImage = true
                            }

                        }

                        //Traffic
                        sameImage.setValue(false)
                        val trafficImageInfo =
                            GEMNavInfoView.getTrafficImage(viewId, navigationImageSize, navigationImageSize, sameImage)
                        if (!sameImage.getValue()) {
                            navInfo.trafficImage =
                                AppUtils.createBitmap(trafficImageInfo, navigationImageSize, navigationImageSize)
                            bSameTrafficImage = false
                        } else {
                            bSameTrafficImage = true
                        }

                        // Same rule as the Android Auto branch: traffic details are refreshed only
                        // while a traffic bitmap is present.
                        if (navInfo.trafficImage != null) {
                            if (navInfo.endOfSectionImage == null) {
                                val endOfSectionTrafficImage =
                                    GEMNavInfoView.getEndOfSectionTrafficImage(
                                        viewId, navigationImageSize, navigationImageSize
                                    )
                                navInfo.endOfSectionImage = AppUtils.createBitmap(
                                    endOfSectionTrafficImage, navigationImageSize, navigationImageSize)
                            }

                            navInfo.isInsideTraffic = GEMNavInfoView.isInsideTraffic(viewId)
                            navInfo.trafficEventDescription = GEMNavInfoView.getTrafficEventDescription(viewId)
                            navInfo.distanceToTraffic = GEMNavInfoView.getDistanceToTraffic(viewId)
                            navInfo.distanceToTrafficPrefix = GEMNavInfoView.getDistanceToTrafficPrefix(viewId)
                            navInfo.distanceToTrafficSuffix = GEMNavInfoView.getDistanceToTrafficSuffix(viewId)
                            navInfo.distanceToTrafficUnit = GEMNavInfoView.getDistanceToTrafficUnit(viewId)

                            navInfo.trafficDelayDistance = GEMNavInfoView.getTrafficDelayDistance(viewId)
                            navInfo.trafficDelayDistanceUnit = GEMNavInfoView.getTrafficDelayDistanceUnit(viewId)
                            navInfo.trafficDelayTime = GEMNavInfoView.getTrafficDelayTime(viewId)
                            navInfo.trafficDelayTimeUnit = GEMNavInfoView.getTrafficDelayTimeUnit(viewId)
                        }

                        navInfo.betterRouteGain = GEMNavInfoView.getBetterRouteGain(viewId)

                        //Auto zoom button
                        if (navInfo.autoZoomImage == null) {
                            navInfo.autoZoomImage = AppUtils.createBitmap(
                                GEMNavInfoView.getAutoZoomButtonImage(viewId, autoZoomButtonSize),
                                autoZoomButtonSize, autoZoomButtonSize
                            )
                        }

                        // Route profile values, including the steepness image, are read only when
                        // native code reports a route profile view. The steepness bitmap is
                        // rebuilt on every such load.
                        hasRouteProfileView = GEMNavInfoView.hasRouteProfileView(viewId)
                        if (hasRouteProfileView) {
                            navInfo.traveledDistance = GEMNavInfoView.getTraveledDistance(viewId)
                            // The chart Y value is taken at the distance just read, so it must
                            // follow getTraveledDistance.
                            navInfo.chartYValue = GEMNavInfoView.getElevationChartYValue(viewId, navInfo.traveledDistance)
                            navInfo.steepnessColor = GEMNavInfoView.getSteepnessColor(viewId)
                            navInfo.steepnessText = GEMNavInfoView.getSteepnessText(viewId)
                            navInfo.steepnessImage = AppUtils.createBitmap(
                                GEMNavInfoView.getSteepnessImage(viewId, pinImageSize, pinImageSize),
                                pinImageSize, pinImageSize
                            )
                        }
                    }
                    true
                }

                // Route instruction always rebuilds the turn bitmap. It passes a fresh flag object
                // and never checks it, then clears the safety camera image.
                TNavInfoType.ERouteInstruction.ordinal -> {
                    navInfo.turnInstruction = GEMNavInfoView.getTurnInstruction(viewId)
                    navInfo.distanceToNextTurn = GEMNavInfoView.getDistanceToNextTurn(viewId)
                    navInfo.distanceToNextTurnUnit = GEMNavInfoView.getDistanceToNextTurnUnit(viewId)
                    val turnImageInfo = GEMNavInfoView.getTurnImage(
                        viewId, turnImageSize, turnImageSize,
                        GEMNavInfoView.TSameImage()
                    )
                    navInfo.turnImage = AppUtils.createBitmap(turnImageInfo, turnImageSize, turnImageSize)

                    navInfo.resetNavigationPanelsInfo(false)
                    navInfo.safetyCameraAlarmImage = null
                    true
                }

                // Tracking reads speed data and alarms in the same order as the Android Auto
                // tracking branch.
                TNavInfoType.ETracking.ordinal -> {
                    navInfo.currentSpeed = GEMNavInfoView.getCurrentSpeed(viewId)
                    navInfo.currentSpeedUnit = GEMNavInfoView.getCurrentSpeedUnit(viewId)
                    navInfo.currentSpeedLimit = GEMNavInfoView.getCurrentSpeedLimit(viewId)
                    navInfo.isOverspeeding = GEMNavInfoView.isOverspeeding(viewId)
                    navInfo.resetNavigationPanelsInfo()

                    sameImage.setValue(false)
                    val safetyCameraAlarmImageWidth = GEMNavInfoView.TImageWidth()
                    loadSafetyCamera(sameImage, safetyCameraAlarmImageWidth)

                    sameImage.setValue(false)
                    loadSocialAlarm(sameImage, safetyCameraAlarmImageWidth)
                    true
                }

                // Head-up display reads its type, mode, ETA, speed and next turn, using the
                // dedicated HUD turn image size.
                TNavInfoType.EHeadUpDisplay.ordinal -> {
                    navInfo.headUpDisplayType = GEMNavInfoView.getHeadUpDisplayType(viewId)
                    navInfo.headUpDisplayMode = GEMNavInfoView.getHeadUpDisplayMode(viewId)
                    navInfo.eta = GEMNavInfoView.getETA(viewId)
                    navInfo.currentSpeed = GEMNavInfoView.getCurrentSpeed(viewId)
                    navInfo.currentSpeedUnit = GEMNavInfoView.getCurrentSpeedUnit(viewId)
                    navInfo.currentSpeedLimit = GEMNavInfoView.getCurrentSpeedLimit(viewId)
                    sameImage.setValue(false)
                    navInfo.distanceToNextTurn = GEMNavInfoView.getDistanceToNextTurn(viewId)
                    navInfo.distanceToNextTurnUnit = GEMNavInfoView.getDistanceToNextTurnUnit(viewId)
                    val turnImageInfo =
                        GEMNavInfoView.getTurnImage(viewId, hudTurnImageSize, hudTurnImageSize, sameImage)
                    if (!sameImage.getValue()) {
                        navInfo.turnImage = AppUtils.createBitmap(turnImageInfo, hudTurnImageSize, hudTurnImageSize)
                        // The bitmap and the counter change only for a new turn image, so an
                        // unchanged image keeps both.
                        hudTurnImageId++
                    }
                    true
                }

                else -> {
                    // Any navInfoType without a branch, including the -1 default, reports failure
                    // and changes nothing.
                    false
                }
            }
        }
    }

    /**
     * Fetches up to two driver assistance images at the given square size. When the native count
     * is zero, the previous images, flags and background color stay as they are.
     */
    fun loadDriverAssistanceImage(imageSize: Int = navigationImageSize) =
        GEMSdkCall.execute {
            navInfo.nADASImagesCount = GEMNavInfoView.getDriverAssistanceImagesCount(viewId)

            if (navInfo.nADASImagesCount > 0) {
                nAdasBackgroundColor = AppUtils.getColor(
                    GEMNavInfoView.getDriverAssistanceImageBackgroundColor(viewId)
                )

                val bSameImage = GEMNavInfoView.TSameImage()
                // The flag object is new, so no reset is needed before the first image. The second
                // request resets it explicitly.
                val adasImage0 = GEMNavInfoView.getDriverAssistanceImage(viewId, 0, imageSize, imageSize, bSameImage)
                if (!bSameImage.getValue()) {
                    navInfo.adasImage0 = AppUtils.createBitmap(adasImage0, imageSize, imageSize)
                    bSameADASImage0 = false
                } else {
                    bSameADASImage0 = true
                }

                // The second image is requested only when at least two exist. With exactly one,
                // adasImage1 keeps its earlier bitmap.
                if (navInfo.nADASImagesCount > 1) {
                    bSameImage.setValue(false)
                    val adasImage1 = GEMNavInfoView.getDriverAssistanceImage(viewId, 1, imageSize, imageSize, bSameImage)
                    if (!bSameImage.getValue()) {
                        navInfo.adasImage1 = AppUtils.createBitmap(adasImage1, imageSize, imageSize)
                        bSameADASImage1 = false
                    } else {
                        bSameADASImage1 = true
                    }
                }
            }
        }

    /**
     * Builds the traffic sign image at the given square size. Unlike the other loaders, it calls
     * native code directly, without GEMSdkCall.execute.
     */
    fun loadTSRImage(imageSize: Int) {
        navInfo.tsrImage = AppUtils.createBitmap(GEMNavInfoView.getTSRImage(viewId, imageSize), imageSize, imageSize)
    }

    /**
     * Rebuilds one bitmap per search item when the count is positive. A zero or negative count
     * leaves the previous array and its bitmaps unchanged.
     */
    fun loadSearchItemsImages() =
        GEMSdkCall.execute {
            searchItemsCount = GEMNavInfoView.getSearchItemsCount(viewId)
            if (searchItemsCount > 0) {
                searchButtonsImages = Array(searchItemsCount) { index ->
                    val searchItemImageAspectRatio = GEMNavInfoView.getSearchItemImageAspectRatio(viewId, index)
                    // Width follows the item's aspect ratio at the fixed button height. For
                    // example, size 48 with ratio 1.5 gives 72, and toInt truncates any fraction.
                    val width = (searchButtonsImageSize * searchItemImageAspectRatio).toInt()
                    val searchItemsImage =
                        GEMNavInfoView.getSearchItemImage(viewId, index, width, searchButtonsImageSize)
                    AppUtils.createBitmap(searchItemsImage, width, searchButtonsImageSize)
                }
            }
        }

    /**
     * Always rebuilds the report event bitmap as a square of the menu item image size.
     */
    fun loadReportEventImage() =
        GEMSdkCall.execute {
            reportEventBitmap = AppUtils.createBitmap(
                GEMNavInfoView.getReportEventImage(viewId, menuItemsImageSize),
                menuItemsImageSize, menuItemsImageSize
            )
        }

    /**
     * Replaces menuItemsList with new NavMenuItem entries filled from native text, color and
     * image. The list is built first and then filled by index.
     */
    fun loadMenuItems() =
        GEMSdkCall.execute {
            menuItemsCount = GEMNavInfoView.getMenuItemsCount(viewId)

            // A count of zero yields an empty list. A negative count skips the rebuild and keeps
            // the previous list.
            if (menuItemsCount >= 0) {
                menuItemsList = ArrayList<NavMenuItem>(menuItemsCount).apply {
                    for (i in 0 until menuItemsCount) {
                        add(NavMenuItem())
                    }
                }

                for (i in 0 until menuItemsCount) {
                    menuItemsList[i]?.apply {
                        itemText = GEMNavInfoView.getMenuItemText(viewId, i)
                        itemImageColor = GEMNavInfoView.getMenuItemImageColor(viewId, i)
                        itemImage = AppUtils.createBitmap(
                            GEMNavInfoView.getMenuItemImage(viewId, i, menuItemsImageSize),
                            menuItemsImageSize, menuItemsImageSize
                        )
                    }
                }
            }
        }

    /**
     * Builds the battery images at one square size. The empty, full and charging images are
     * created only while they are null. The level picks the foreground in tenths, so 1 selects the
     * 10 percent image and 10 the 100 percent image.
     */
    fun loadBatteryIndicator(level: Int) =
        GEMSdkCall.execute {

            if (batteryIndicatorBackgroundBitmap == null) {
                batteryIndicatorBackgroundBitmap = AppUtils.createBitmap(
                    Native.getUIImage(TUIImage.BatteryLevelIndicator0.ordinal, batteryIndicatorSize),
                    batteryIndicatorSize,
                    batteryIndicatorSize
                )
            }
            if (batteryIndicatorBackgroundFillBitmap == null) {
                batteryIndicatorBackgroundFillBitmap =
                    AppUtils.createBitmap(
                        Native.getUIImage(TUIImage.BatteryLevelIndicator100.ordinal, batteryIndicatorSize),
                        batteryIndicatorSize, batteryIndicatorSize
                    )
            }
            if (batteryChargingBitmap == null) {
                batteryChargingBitmap =
                    AppUtils.createBitmap(
                        Native.getUIImage(TUIImage.BatteryCharging.ordinal, batteryIndicatorSize),
                        batteryIndicatorSize, batteryIndicatorSize
                    )
            }

            // Levels outside 1 to 10, such as 0 or 11, return early and leave the previous
            // foreground bitmap in place.
            batteryIndicatorForegroundBitmap = when (level) {
                1 -> AppUtils.createBitmap(
                    Native.getUIImage(
                        TUIImage.BatteryLevelIndicator10.ordinal, batteryIndicatorSize
                    ), batteryIndicatorSize, batteryIndicatorSize
                )

                2 -> AppUtils.createBitmap(
                    Native.getUIImage(
                        TUIImage.BatteryLevelIndicator20.ordinal, batteryIndicatorSize
                    ), batteryIndicatorSize, batteryIndicatorSize
                )

                3 -> AppUtils.createBitmap(
                    Native.getUIImage(
                        TUIImage.BatteryLevelIndicator30.ordinal, batteryIndicatorSize
                    ), batteryIndicatorSize, batteryIndicatorSize
                )

                4 -> AppUtils.createBitmap(
                    Native.getUIImage(
                        TUIImage.BatteryLevelIndicator40.ordinal, batteryIndicatorSize
                    ), batteryIndicatorSize, batteryIndicatorSize
                )

                5 -> AppUtils.createBitmap(
                    Native.getUIImage(
                        TUIImage.BatteryLevelIndicator50.ordinal, batteryIndicatorSize
                    ), batteryIndicatorSize, batteryIndicatorSize
                )

                6 -> AppUtils.createBitmap(
                    Native.getUIImage(
                        TUIImage.BatteryLevelIndicator60.ordinal, batteryIndicatorSize
                    ), batteryIndicatorSize, batteryIndicatorSize
                )

                7 -> AppUtils.createBitmap(
                    Native.getUIImage(
                        TUIImage.BatteryLevelIndicator70.ordinal, batteryIndicatorSize
                    ), batteryIndicatorSize, batteryIndicatorSize
                )

                8 -> AppUtils.createBitmap(
                    Native.getUIImage(
                        TUIImage.BatteryLevelIndicator80.ordinal, batteryIndicatorSize
                    ), batteryIndicatorSize, batteryIndicatorSize
                )

                9 -> AppUtils.createBitmap(
                    Native.getUIImage(
                        TUIImage.BatteryLevelIndicator90.ordinal, batteryIndicatorSize
                    ), batteryIndicatorSize, batteryIndicatorSize
                )

                10 -> AppUtils.createBitmap(
                    Native.getUIImage(
                        TUIImage.BatteryLevelIndicator100.ordinal, batteryIndicatorSize
                    ), batteryIndicatorSize, batteryIndicatorSize
                )

                else -> return@execute
            }
        }

    // Load initial data needed to construct the chart
    fun loadRouteProfileInitialData() =
        GEMSdkCall.execute {
            // Axis ranges are read first, then the band count that decides how many samples to
            // request.
            elevationChartMinValueX = GEMNavInfoView.getElevationChartMinValueX(viewId)
            elevationChartMaxValueX = GEMNavInfoView.getElevationChartMaxValueX(viewId)

            elevationChartMinValueY = GEMNavInfoView.getElevationChartMinValueY(viewId)
            elevationChartMaxValueY = GEMNavInfoView.getElevationChartMaxValueY(viewId)

            elevationChartVerticalBandsCount = GEMNavInfoView.getElevationChartVerticalBandsCount(viewId)

            // More bands get denser sampling: over 9 bands give 1000 samples, 5 to 9 give 600, and
            // 4 or fewer give 300. For example, 7 bands give 600.
            elevationChartPlottedValuesCount = when {
                elevationChartVerticalBandsCount > 9 -> 1000
                elevationChartVerticalBandsCount > 4 -> 600
                else -> 300
            }
            // A null sample array becomes an empty array, so callers never see null here.
            yValues = GEMNavInfoView.getElevationChartYValues(viewId, elevationChartPlottedValuesCount) ?: IntArray(0)

            elevationChartHorizontalAxisUnit = GEMNavInfoView.getElevationChartHorizontalAxisUnit(viewId)
            elevationChartVerticalAxisUnit = GEMNavInfoView.getElevationChartVerticalAxisUnit(viewId)
            //Elevation chart pin image
            if (elevationChartPinImage == null) {
                // The pin image is created only on the first load and reused for later charts.
                elevationChartPinImage = AppUtils.createBitmap(
                    GEMNavInfoView.getElevationChartPinImage(viewId, pinImageSize, pinImageSize),
                    pinImageSize, pinImageSize
                )
            }
        }

    /**
     * Loads the X bounds of one band into the shared min and max fields. Each call overwrites the
     * previous band's values.
     */
    fun loadVerticalMinAndMaxX(index: Int) =
        GEMSdkCall.execute {
            elevationChartVerticalBandMinX = GEMNavInfoView.getElevationChartVerticalBandMinX(viewId, index)
            elevationChartVerticalBandMaxX = GEMNavInfoView.getElevationChartVerticalBandMaxX(viewId, index)
        }

    /**
     * Loads the label of one band into a single shared field that is overwritten on each call.
     */
    fun loadVerticalBandText(index: Int) =
        GEMSdkCall.execute {
            elevationChartVerticalBandText = GEMNavInfoView.getElevationChartVerticalBandText(viewId, index)
        }

    /**
     * Re-reads the text and image of one menu entry from native code. The image color is left as
     * it is. Out-of-range indices return without doing anything.
     */
    fun refreshMenuItem(index: Int) {
        if (index < 0 || index >= menuItemsList.size) {
            return
        }

        menuItemsList[index]?.apply {
            itemText = GEMNavInfoView.getMenuItemText(viewId, index)
        }

        menuItemsList[index]?.apply {
            itemImage = AppUtils.createBitmap(
                GEMNavInfoView.getMenuItemImage(viewId, index, menuItemsImageSize),
                menuItemsImageSize, menuItemsImageSize
            )
        }
    }

    /**
     * Re-reads only the image of one menu entry, with the same bounds check as refreshMenuItem.
     */
    fun refreshMenuItemImage(index: Int) {
        if (index < 0 || index >= menuItemsList.size) {
            return
        }

        menuItemsList[index]?.apply {
            itemImage = AppUtils.createBitmap(
                GEMNavInfoView.getMenuItemImage(viewId, index, menuItemsImageSize),
                menuItemsImageSize, menuItemsImageSize
            )
        }
    }

    /**
     * Stores a caller-supplied color on one entry without any native call. Out-of-range indices
     * are ignored.
     */
    fun refreshMenuItemImageColor(index: Int, color: Int) {
        if (index < 0 || index >= menuItemsList.size) {
            return
        }

        menuItemsList[index]?.apply {
            itemImageColor = color
        }
    }

    /**
     * Loads the safety camera alarm bitmap at navigationImageSize height. The width is taken from
     * the holder after the native call fills it. A null result from that call leaves the distance
     * fields cleared.
     */
    private fun loadSafetyCamera(
        sameImage: GEMNavInfoView.TSameImage, safetyCameraAlarmImageWidth: GEMNavInfoView.TImageWidth
    ) {
        //Safety camera
        val safetyCameraAlarmImage = GEMNavInfoView.getSafetyCameraAlarmImage(
            viewId, navigationImageSize, safetyCameraAlarmImageWidth, sameImage
        )
        navInfo.apply {
            // When the image is unchanged, the earlier bitmap stays, and it still counts as
            // present for the distance update below.
            if (!sameImage.getValue()) {
                navInfo.safetyCameraAlarmImage =
                    AppUtils.createBitmap(safetyCameraAlarmImage, safetyCameraAlarmImageWidth.width, navigationImageSize)
                bSameCameraAlarmImage = false
            } else {
                bSameCameraAlarmImage = true
            }

            // The distance is refreshed whenever any alarm bitmap is present, new or kept, and
            // cleared to null when there is none.
            navInfo.safetyCameraAlarmImage?.let {
                distanceToSafetyCameraAlarm = GEMNavInfoView.getDistanceToSafetyCameraAlarm(viewId)
                distanceToSafetyCameraAlarmUnit = GEMNavInfoView.getDistanceToSafetyCameraAlarmUnit(viewId)
            } ?: run {
                distanceToSafetyCameraAlarm = null
                distanceToSafetyCameraAlarmUnit = null
            }
        }
    }

    /**
     * Loads the social alarm bitmap the same way as the safety camera. When a bitmap is present,
     * it also refreshes distance, score, voting state, thumb images and colors.
     */
    private fun loadSocialAlarm(sameImage: GEMNavInfoView.TSameImage, socialAlarmImageWidth: GEMNavInfoView.TImageWidth) {
        val socialAlarmImage = GEMNavInfoView.getSocialAlarmImage(
            viewId, navigationImageSize, socialAlarmImageWidth, sameImage
        )
        navInfo.apply {
            if (!sameImage.getValue()) {
                navInfo.socialAlarmImage =
                    AppUtils.createBitmap(socialAlarmImage, socialAlarmImageWidth.width, navigationImageSize)
                bSameSocialAlarmImage = false
            } else {
                bSameSocialAlarmImage = true
            }

            // Score, voting and colors are re-read on every load while an alarm bitmap exists.
            navInfo.socialAlarmImage?.let {
                distanceToSocialAlarm = GEMNavInfoView.getDistanceToSocialAlarm(viewId)
                distanceToSocialAlarmUnit = GEMNavInfoView.getDistanceToSocialAlarmUnit(viewId)
                socialAlarmScore = GEMNavInfoView.getSocialAlarmScore(viewId)
                socialAlarmCanBeVoted = GEMNavInfoView.socialAlarmCanBeVoted(viewId)

                // Thumb images are created only once and kept afterwards, even after the alarm
                // goes away.
                if (socialAlarmThumbUpImage == null) {
                    val socialAlarmThumbUpImage = GEMNavInfoView.getSocialAlarmThumbUpImage(viewId, navigationImageSize)
                    navInfo.socialAlarmThumbUpImage =
                        AppUtils.createBitmap(socialAlarmThumbUpImage, navigationImageSize, navigationImageSize)
                }
                if (socialAlarmThumbDownImage == null) {
                    val socialAlarmThumbDownImage = GEMNavInfoView.getSocialAlarmThumbDownImage(viewId, navigationImageSize)
                    navInfo.socialAlarmThumbDownImage =
                        AppUtils.createBitmap(socialAlarmThumbDownImage, navigationImageSize, navigationImageSize)
                }

                socialAlarmLightBackgroundColor = AppUtils.getColor(GEMNavInfoView.getSocialAlarmLightBackgroundColor(viewId))
                socialAlarmDarkBackgroundColor = AppUtils.getColor(GEMNavInfoView.getSocialAlarmDarkBackgroundColor(viewId))
                socialAlarmTextColor = AppUtils.getColor(GEMNavInfoView.getSocialAlarmTextColor(viewId))
            } ?: run {
                // With no alarm bitmap, the distance, unit and score are cleared and voting is
                // disabled. The thumb images and colors keep their last values.
                distanceToSocialAlarm = null
                distanceToSocialAlarmUnit = null
                socialAlarmScore = null
                socialAlarmCanBeVoted = false
            }
        }
    }


    /**
     * Tap handlers forward the event for the current viewId to native code and return whatever
     * that call returns.
     */
    fun onAutoZoomButtonPressed() = GEMNavInfoView.didTapAutoZoomButton(viewId)

    fun didTapSocialAlarmThumbUp() = GEMNavInfoView.didTapSocialAlarmThumbUp(viewId)

    fun didTapSocialAlarmThumbDown() = GEMNavInfoView.didTapSocialAlarmThumbDown(viewId)

    fun didTapBatteryIndicator() = GEMNavInfoView.didTapBatteryIndicator(viewId)
}
