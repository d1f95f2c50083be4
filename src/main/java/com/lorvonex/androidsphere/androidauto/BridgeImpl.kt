/*
 * Bridges the app's view requests to an Android Auto car session by pushing the matching car
 * screens onto the session's stack, and does nothing when no session exists. Navigation updates
 * flow from the nav info view model through refreshNavInfo into onNavigationInfoUpdated. There
 * they become a CarNavigationData snapshot that is sent to the navigation manager. The snapshot
 * then goes to a notification while the session is paused, or to the top NavigationScreen
 * otherwise. mainViewId is shared state: it is set when the main screen is initialised and read
 * later by click and destroy actions.
 */
package com.lorvonex.androidsphere.androidauto

import android.graphics.Bitmap
import androidx.car.app.CarContext
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.androidauto.dataprovider.AAutoNavInfoViewModel
import com.lorvonex.androidsphere.androidauto.map.GEMAndroidAutoMapView
import com.lorvonex.androidsphere.androidauto.model.CarNavigationData
import com.lorvonex.sdk.routesandnavigation.EDriveSide
import com.lorvonex.sdk.routesandnavigation.ETurnEvent
import com.lorvonex.androidsphere.androidauto.model.UIActionModel
import com.lorvonex.androidsphere.androidauto.model.UIManeuverData
import com.lorvonex.androidsphere.androidauto.model.UIStepData
import com.lorvonex.androidsphere.androidauto.screens.GemScreen
import com.lorvonex.androidsphere.androidauto.screens.NavigationScreen
import com.lorvonex.androidsphere.androidauto.screens.QuickListGEMScreen
import com.lorvonex.androidsphere.app.AndroidAutoBridge
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.map.viewmodel.NavInfoViewModel
import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.Util
import java.util.ArrayList

class BridgeImpl(context: CarContext) : AndroidAutoBridge() {

    /**
     * Latest snapshot built by onNavigationInfoUpdated, and still null until the first update is
     * handled.
     */
    var navigationData: CarNavigationData? = null

    /**
     * Stays -1 until initMainScreen runs, and click and close actions read the current value when
     * they fire rather than capturing it.
     */
    var mainViewId: Long = -1L

    val mainScreen: QuickListGEMScreen = MainScreen(context, this)

    /**
     * Re-read from resources on every access, with the dimension truncated toward zero by toInt.
     */
    internal val itemsIconSize: Int
        get() = GEMApplication.appResources.getDimension(R.dimen.list_icon_size).toInt()

    override fun initMainScreen(viewId: Long) {
        // Stored before invalidating so that the rebuilt main screen uses the new id.
        mainViewId = viewId
        mainScreen.invalidate()
    }

    override fun openPickDestinationMapView() {
        // Each open method pushes its screen with the session's context only while a session
        // exists; otherwise the request is silently dropped.
        Service.getSession()?.let {
            Service.pushScreen(PickDestinationMapViewScreen(it.context))
        }
    }

    override fun openFreeNavigationScreen() {
        Service.getSession()?.let {
            Service.pushScreen(BridgeImplFreeNavigationScreen(it.context))
        }
    }

    override fun openListView(viewId: Long) {
        Service.getSession()?.let {
            Service.pushScreen(ListViewScreen(viewId, this, it.context))
        }
    }

    override fun openQuickListView(viewId: Long) {
        Service.getSession()?.let {
            Service.pushScreen(QuickListViewScreen(viewId, this, it.context))
        }
    }

    override fun openSearchView(viewId: Long) {
        Service.getSession()?.let {
            Service.pushScreen(SearchViewScreen(viewId, this, it.context))
        }
    }

    override fun openRoutesPreview() {
        Service.getSession()?.let {
            Service.pushScreen(RoutesPreviewScreen(this, it.context))
        }
    }

    override fun openNavigationScreen(viewId: Long) {
        if (Service.getSession() == null)
            return

        // Tells the car host that navigation has begun before any screen is shown.
        Service.getSession()?.navigationManager?.navigationStarted()

        // A negative id, such as -1, keeps the view id the model already has.
        if (viewId >= 0)
            AAutoNavInfoViewModel.model.viewId = viewId

        refreshNavInfo()


        // Pushing only when the top is not a NavigationScreen avoids stacking a second navigation
        // screen on top of a running one.
        if (Service.topScreen !is NavigationScreen) {
            Service.getSession()?.let {
                Service.pushScreen(StartNavigationScreen(it, this, it.context))
            }
        }
    }

    override fun openReportEventView(viewId: Long) {
        // Report event views reuse the generic list screen.
        openListView(viewId)
    }

    override fun openSettingsView(viewId: Long) {
        Service.getSession()?.let {
            Service.pushScreen(SettingsScreen(viewId, this, it.context))
        }
    }

    /**
     * Unlike the other open methods, this uses the caller's context instead of the session's
     * context.
     */
    fun openSelectableSettings(context: CarContext, viewId: Long, chapterIndex: Int, indexSetting: Int) {
        Service.getSession() ?: return
        Service.pushScreen(SelectableSettingsScreen(context, viewId, chapterIndex, indexSetting))
    }

    override fun openDialogMessageScreen(viewId: Long) {
        Service.getSession()?.let {
            Service.pushScreen(DialogMessageScreen(viewId, this, it.context))
        }
    }

    override fun refreshNavInfo() {
        // Compared with true so that both a false and a null result skip the update.
        if (AAutoNavInfoViewModel.model.loadNavInfoData() == true)
            onNavigationInfoUpdated(AAutoNavInfoViewModel.model)
    }

    override fun onNavigationInfoUpdated(model: NavInfoViewModel) {
        // With no session, no snapshot is built and navigationData keeps its previous value.
        val session = Service.getSession() ?: return

        val data = CarNavigationData()

        data.remainingDistanceInMeters = model.navInfo.remainingDistanceInMeters
        data.remainingTimeInSeconds = model.navInfo.remainingTimeInSeconds
        data.etaTimeMillis = model.navInfo.etaTimeMillis

        data.nextStepData = getNextStepData(model)
        data.nextNextStepData = getNextNextStepData(model)

        data.getTrip(session.context)?.let {
            // A failure in updateTrip is only printed, so the snapshot is still stored and the
            // screen or notification still refreshes.
            try {
                session.navigationManager.updateTrip(it)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        navigationData = data

        // While paused, the notification carries the update, and otherwise only a NavigationScreen
        // on top is redrawn.
        if (session.isPaused) {
            CarAppNotifications.onNavigationDataUpdated(session.context, data)
        } else {
            (Service.screenManager?.top as? NavigationScreen)?.apply {
                invalidate()
            }
        }
    }

    /**
     * The turn event and drive side treat -1 as missing and map it to null. timeToGoMillis is the
     * whole remaining time, so 90 s gives 90000 ms.
     */
    private fun getNextStepData(model: NavInfoViewModel): UIStepData {
        val uiStepData = UIStepData(
            distance = model.navInfo.distanceToNextTurn,
            distanceUnit = model.navInfo.distanceToNextTurnUnit,
            instructions = model.navInfo.turnInstruction,
            streetName = model.navInfo.roadName,
            laneImage = model.navInfo.laneInfoImage,
            signPostImage = model.navInfo.signPostImage,
            roadCodeImage = model.navInfo.roadCodeImage,
            distanceInMeters = model.navInfo.distanceToNextTurnInMeters,
            timeToGoMillis = model.navInfo.remainingTimeInSeconds * 1000,
            nextManeuver = UIManeuverData(
                turnEvent = if (model.navInfo.turnEvent != -1) EnumHelp.fromInt<ETurnEvent?>(model.navInfo.turnEvent) else null,
                turnImage = model.navInfo.turnImage,
                driveSide = if (model.navInfo.driverSide != -1) EnumHelp.fromInt<EDriveSide?>(model.navInfo.driverSide) else null,
                roundaboutExitNumber = model.navInfo.roundaboutExitNumber,
                roundaboutAngleEntrance = model.navInfo.roundaboutEntrance,
                roundaboutAngleExit = model.navInfo.roundaboutExit
            )
        )

        return uiStepData
    }

    // Shows the first available alert (safety camera, social, traffic) instead of the following turn.
    private fun getNextNextStepData(model: NavInfoViewModel): UIStepData {

        // The turn event and drive side always come from the turn after next, even when an alert
        // supplies the text and image.
        val nextTurnEvent = model.navInfo.nextTurnEvent
        val turnEvent = if (nextTurnEvent != null && nextTurnEvent != -1) EnumHelp.fromInt<ETurnEvent?>(nextTurnEvent) else null
        val driverSide = if (model.navInfo.nextDriverSide != -1) EnumHelp.fromInt<EDriveSide?>(model.navInfo.nextDriverSide) else null

        var distance: String? = null
        var image: Bitmap? = null

        // An alert is chosen only when both its image and its distance are present. A safety
        // camera image without a distance falls through to the social alarm.
        if (model.navInfo.safetyCameraAlarmImage != null) {
            val distanceToAlarm = model.navInfo.distanceToSafetyCameraAlarm
            val alarmDistanceUnit = model.navInfo.distanceToSafetyCameraAlarmUnit
            if (distanceToAlarm != null) {
                // With a null unit the text ends in a trailing space, for example "300 ".
                distance = "$distanceToAlarm ${alarmDistanceUnit ?: ""}"
                image = model.navInfo.safetyCameraAlarmImage
            }
        }

        if (distance == null) {
            if (model.navInfo.socialAlarmImage != null) {
                val distanceToAlarm = model.navInfo.distanceToSocialAlarm
                val alarmDistanceUnit = model.navInfo.distanceToSocialAlarmUnit
                if (distanceToAlarm != null) {
                    distance = "$distanceToAlarm ${alarmDistanceUnit ?: ""}"
                    image = model.navInfo.socialAlarmImage
                }
            }
        }

        // Traffic is checked only when neither alarm produced a distance.
        if (distance == null) {
            val currentTrafficImage = model.navInfo.trafficImage
            if (currentTrafficImage != null) {
                val distanceToTraffic = model.navInfo.distanceToTraffic
                if (distanceToTraffic != null) {
                    val prefix = if (!model.navInfo.distanceToTrafficPrefix.isNullOrEmpty()) "${model.navInfo.distanceToTrafficPrefix} " else ""
                    val suffix = if (!model.navInfo.distanceToTrafficSuffix.isNullOrEmpty()) " ${model.navInfo.distanceToTrafficSuffix}" else ""
                    val trafficDistanceUnit = model.navInfo.distanceToTrafficUnit
                    // For example, prefix "in", distance "2.5", unit "km", no suffix, and a delay
                    // of "4" "min" give "in 2.5 km • 4 min". The delay is appended only when both
                    // its value and its unit are non-empty.
                    distance = "$prefix$distanceToTraffic ${trafficDistanceUnit ?: ""}$suffix"
                    var time = ""
                    if (!model.navInfo.trafficDelayTime.isNullOrEmpty() && !model.navInfo.trafficDelayTimeUnit.isNullOrEmpty())
                        time = " \u2022 ${model.navInfo.trafficDelayTime} ${model.navInfo.trafficDelayTimeUnit}"
                    distance += time

                }
                // The traffic image is used even when the traffic distance is null, in which case
                // the instructions stay null.
                var trafficImage: Bitmap = currentTrafficImage

                // Inside a traffic section, the end-of-section image, when present, is merged in
                // through with.
                if (model.navInfo.isInsideTraffic == true) {
                    val endOfSectionImage = model.navInfo.endOfSectionImage
                    if (endOfSectionImage != null) {
                        trafficImage = trafficImage.with(endOfSectionImage)
                    }
                }

                image = trafficImage
            } else {
                // With no alert at all, the text and image of the turn after next are shown.
                distance = model.navInfo.distanceToNextNextTurn
                image = model.navInfo.nextTurnImage
            }
        }

        return UIStepData(
            instructions = distance,
            streetName = null,
            laneImage = null,
            distanceInMeters = 0L,

            timeToGoMillis = model.navInfo.remainingTimeInSeconds * 1000,

            nextManeuver = UIManeuverData(
                turnEvent = turnEvent,
                turnImage = image,
                driveSide = driverSide,
                roundaboutExitNumber = model.navInfo.nextRoundaboutExitNumber,
                roundaboutAngleEntrance = model.navInfo.nextRoundaboutEntrance,
                roundaboutAngleExit = model.navInfo.nextRoundaboutExit
            )
        )
    }

    internal fun getHorizontalActionsList(maxItems: Int): ArrayList<UIActionModel> {
        // When the list is over the limit, only the first maxItems - 1 actions are kept, so 6
        // actions with maxItems 4 give 3. A list within the limit is returned unchanged.
        return (GEMAndroidAutoMapView.getActionModels(true) as ArrayList<UIActionModel>).let {
            if (it.size > maxItems)
                arrayListOf(*it.subList(0, maxItems - 1).toTypedArray())
            else
                it
        }
    }

    override fun invalidateTop() {
        // Posted to the main thread so that callers on other threads can request an invalidation.
        Util.postOnMain {
            Service.invalidateTop()
        }
    }

    override fun isLoadingTop(isLoading: Boolean) {
        (Service.screenManager?.top as? GemScreen)?.apply {
            setLoading(isLoading)
        }

        (Service.screenManager?.top as? GemScreen)?.apply {
            invalidate()
        }
    }

    override fun popToRoot() {
        // The true argument is what turns this pop into a pop back to the root.
        Service.pop(true)
    }

    override fun popToMap() {
        Service.popToMap()
    }

    override fun pop() {
        Service.pop()
    }
}
