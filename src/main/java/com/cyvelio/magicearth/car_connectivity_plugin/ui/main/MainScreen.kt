/*
 * Builds the car app's home screen: a map-with-content template whose content pane is either a
 * main menu list or a prompt to resume saved waypoints, plus a horizontal action strip and a map
 * action strip. onCreate starts collectors that copy the latest UI state and camera flag into
 * fields and call invalidate, so onGetTemplate always rebuilds from those cached fields. onResume
 * resets map state, looks for saved waypoints and may push the free navigation screen while the
 * car moves. The isReady deferred is completed during template building, and a coroutine awaits it
 * before showing the location permission dialog.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.main

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.CarIcon
import androidx.car.app.model.Header
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.car.app.navigation.model.MapController
import androidx.car.app.navigation.model.MapWithContentTemplate
import androidx.core.graphics.drawable.IconCompat.createWithResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProvider

import com.cyvelio.magicearth.car_connectivity_plugin.AndroidAutoSession
import com.cyvelio.magicearth.car_connectivity_plugin.MapViewModel
import com.cyvelio.magicearth.car_connectivity_plugin.R
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.NavigationRepository
import com.cyvelio.magicearth.car_connectivity_plugin.model.ActionStripModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.ActionStripModel.Alert
import com.cyvelio.magicearth.car_connectivity_plugin.model.ActionStripModel.Close
import com.cyvelio.magicearth.car_connectivity_plugin.model.ActionStripModel.FollowPosition
import com.cyvelio.magicearth.car_connectivity_plugin.model.ActionStripModel.Search
import com.cyvelio.magicearth.car_connectivity_plugin.model.ActionStripModel.Settings
import com.cyvelio.magicearth.car_connectivity_plugin.model.ActionStripModel.ThreeDimensional
import com.cyvelio.magicearth.car_connectivity_plugin.model.ActionStripModel.TwoDimensional
import com.cyvelio.magicearth.car_connectivity_plugin.model.ActionStripModel.ZoomIn
import com.cyvelio.magicearth.car_connectivity_plugin.model.ActionStripModel.ZoomOut
import com.cyvelio.magicearth.car_connectivity_plugin.model.MainMenuListItem.Favorites
import com.cyvelio.magicearth.car_connectivity_plugin.model.MainMenuListItem.History
import com.cyvelio.magicearth.car_connectivity_plugin.model.MainMenuListItem.MapSelect
import com.cyvelio.magicearth.car_connectivity_plugin.ui.GemScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.ScreenFactory
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppUtils
import com.cyvelio.magicearth.car_connectivity_plugin.utils.LastNavigationStore
import com.cyvelio.magicearth.car_connectivity_plugin.utils.LocationUtils
import com.lorvonex.sdk.d3scene.EMapViewPerspective
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.util.GemCall

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The session is used as the owner of the map view model, so that model lives in the session's
 * store and outlives this screen, while the menu view model is scoped to the screen itself.
 */
class MainScreen(
    private val carContext: CarContext,
    private val session: AndroidAutoSession,
    private val screenFactory: ScreenFactory,
) : GemScreen(carContext) {

    // region: ------------------------- Members ---------------------------------------------------------
    
    private val isReady = CompletableDeferred<Unit>()
    /**
     * Scoped to this screen; it is also handed to the free navigation screen when that screen is
     * pushed.
     */
    private val viewModel by lazy { ViewModelProvider(this)[MainScreenViewModel::class.java] }
    /**
     * Created lazily on first access, which happens in onCreate when the scale callback is set.
     */
    private val mapViewModel: MapViewModel by lazy { ViewModelProvider(session)[MapViewModel::class.java] }
    /**
     * Starts as Loading so the first template shows a loading list until the UI state flow emits.
     */
    private var currentUiState: MainScreenUiState = MainScreenUiState.Loading
    /**
     * Passed to getVerticalActionStrip, so a change here can alter which map buttons are offered.
     */
    private var isDefaultCameraState: Boolean = true
    /**
     * Non-empty means the restore prompt replaces the menu list, and automatic hiding of the menu
     * is suspended.
     */
    private var restoreWaypoints: List<LastNavigationStore.RestoreWaypoint> = emptyList()

    /**
     * Returns the deferred itself, so callers can await the first template build rather than poll
     * a flag.
     */
    fun isReady(): CompletableDeferred<Unit> {
        return isReady
    }

    // endregion


    // region: ------------------------- Lifecycle Callbacks ---------------------------------------------

    override fun onCreate() {
        super.onCreate()

        // Any scale change reported by the map view model marks the camera as no longer in its
        // default state.
        mapViewModel.setScaleCallback { mapViewModel.setCameraState(false) }

        lifecycleScope.launch {
            // The collectors run only while the screen is at least STARTED; they are cancelled
            // when it stops and restarted on the next start, so no invalidate is requested while
            // stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.mainScreenUiState.collect {
                        currentUiState = it
                        invalidate()
                    }
                }

                launch {
                    mapViewModel.isDefaultCameraState().collect {
                        isDefaultCameraState = it
                        invalidate()
                    }
                }

                // Each emission of true re-runs the auto-hide checks, so the menu can be hidden
                // mid-session and not only on resume.
                launch {
                    // Auto-hide menu when user starts moving
                    mapViewModel.isMoving().collect { moving ->
                        if (moving) maybeAutoHideMenu()
                    }
                }
            }
        }

        // The subscription check runs on the main dispatcher before the permission dialog is
        // considered.
        lifecycleScope.launch(Dispatchers.Main) {
            if (!AppUtils.checkSubscriptionStatus(carContext)) {
                // cancel() marks this coroutine as cancelled; it takes effect at a suspension
                // point such as the await below, not immediately.
                cancel()
            }

            // Waiting for the first template build means the permission dialog is pushed only
            // after this screen has produced a template.
            isReady().await()
            LocationUtils.showPermissionDialogIfNecessary(carContext, screenManager)
        }
    }

    override fun onResume() {
        super.onResume()
        // The order matters: restore waypoints are loaded before maybeAutoHideMenu runs, so a
        // pending restore prompt blocks the automatic push instead of being hidden behind the free
        // navigation screen.
        mapViewModel.resetInitialMapState()
        checkRestoreNavigation()
        maybeAutoHideMenu()
    }

    /**
     * Pushes the free navigation screen while the car is moving and this screen is on top,
     * unless a restore prompt is pending or the menu must stay visible while moving.
     */
    private fun maybeAutoHideMenu() {
        if (restoreWaypoints.isNotEmpty()) return
        if (mapViewModel.getKeepMenuVisibleWhileMoving()) return
        if (!mapViewModel.isMoving().value) return
        // Identity check against the top of the stack; it stops repeated moving emissions from
        // pushing a second free navigation screen once one is already on top.
        if (screenManager.top !== this) return
        screenManager.push(screenFactory.createFreeNavigationScreen(viewModel))
    }

    private fun checkRestoreNavigation() {
        // Returning early while a prompt is pending keeps the store from being consumed again on
        // every resume.
        if (restoreWaypoints.isNotEmpty()) return

        val hasActiveNav = NavigationRepository.getInstance().getActiveNavigationRoute() != null

        // While a navigation route is active the saved waypoints are ignored; otherwise they are consumed.
        val waypoints = if (hasActiveNav) {
            emptyList<LastNavigationStore.RestoreWaypoint>()
        } else {
            LastNavigationStore(carContext).consume()
        }

        // invalidate is requested only when there is a prompt to show; an empty result leaves the
        // current template as it is.
        if (waypoints.isNotEmpty()) {
            restoreWaypoints = waypoints
            invalidate()
        }
    }

    /**
     * Clears the pending waypoints without calling invalidate, so the prompt stays visible until
     * something else triggers a rebuild.
     */
    fun dismissRestorePrompt() {
        restoreWaypoints = emptyList()
    }

    override fun onGetTemplate(): Template {
        // The header's close action pushes the same free navigation screen as the auto-hide path.
        val mainMenuListBuilder = ListTemplate.Builder()
            .setHeader(
                Header.Builder()
                    .setTitle(carContext.getString(R.string.app_name))
                    .setStartHeaderAction(Action.APP_ICON)
                    .addEndHeaderAction(
                        Action.Builder()
                            .setIcon(
                                CarIcon.Builder(createWithResource(carContext, Close.iconId)).build()
                            )
                            .setOnClickListener {
                                screenManager.push(screenFactory.createFreeNavigationScreen(viewModel))
                            }
                            .build()
                    )
                    .build())

        // Binding the mutable property to a local val allows the smart cast to Completed inside
        // the branch.
        when (val currentUiState = currentUiState) {
            is MainScreenUiState.Completed -> {
                val rows = currentUiState.menuListItems.map { menuItem ->
                    val carIcon =
                        CarIcon.Builder(createWithResource(carContext, menuItem.iconId)).build()
                    Row.Builder()
                        .setTitle(menuItem.itemTitle)
                        .setImage(carIcon, Row.IMAGE_TYPE_ICON)
                        .setOnClickListener {
                            // The map position is read when the row is clicked, not when the
                            // template is built, so it reflects the map at click time.
                            val pos = mapViewModel.getMapPositionReference()
                            when (menuItem) {
                                is History -> screenManager.push(screenFactory.createHistoryScreen(pos))
                                is Favorites -> screenManager.push(screenFactory.createFavoritesScreen(pos))
                                is MapSelect -> screenManager.push(screenFactory.createSelectFromMapScreen())
                            }
                        }
                        .build()
                }

                val itemList = ItemList.Builder()
                rows.forEach(itemList::addItem)
                mainMenuListBuilder
                    .setLoading(false)
                    .setSingleList(itemList.build())
            }

            // While loading, no list is set; only the loading flag is turned on.
            MainScreenUiState.Loading -> mainMenuListBuilder.setLoading(true)
        }

        val actionStripBuilder = ActionStrip.Builder()

        // Only Alert, Search and Settings react to clicks; any other item type the view model
        // returns still gets a button, but its click does nothing.
        viewModel.getHorizontalActionStripItems().forEach { menuItem ->
            val iconCompat = createWithResource(carContext, menuItem.iconId)
            val carIcon = CarIcon.Builder(iconCompat).build()
            actionStripBuilder.addAction(
                Action.Builder()
                    .setIcon(carIcon)
                    .setOnClickListener {
                        when (menuItem) {
                            is Alert -> screenManager.push(screenFactory.createSocialReportScreen())
                            is Search -> {
                                val pos = mapViewModel.getMapPositionReference()
                                screenManager.push(screenFactory.createSearchScreen(pos))
                            }
                            is Settings -> {
                                screenManager.push(screenFactory.createGeneralSettingsScreen())
                            }
                            else -> {}
                        }
                    }
                    .build()
            )
        }

        // The permission result selects both the perspective getter and the boolean first
        // argument; for example, with permission granted and a following perspective of null, the
        // vertical strip stays empty.
        val locationStatusPermission: Boolean =
            LocationUtils.checkLocationPermission(carContext)

        var verticalActionStripItems: List<ActionStripModel> = emptyList()
        if (locationStatusPermission) {
            val mapPerspective = mapViewModel.getMapViewFollowingPositionPerspective()
            if (mapPerspective != null) {
                verticalActionStripItems = viewModel.getVerticalActionStrip(
                    true, mapViewModel.isFollowingPosition(), isDefaultCameraState, mapPerspective
                ) ?: emptyList()
            }
        } else {
            val mapPerspective = mapViewModel.getMapViewPerspective()
            if (mapPerspective != null) {
                verticalActionStripItems = viewModel.getVerticalActionStrip(
                    false, mapViewModel.isFollowingPosition(), isDefaultCameraState, mapPerspective
                ) ?: emptyList()
            }
        }


        // PAN is always the first map action, even when no other vertical items are available.
        val mapActionStripBuilder = ActionStrip.Builder()
            .addAction(Action.PAN)

        verticalActionStripItems.forEach { menuItem ->
            val iconCompat = createWithResource(carContext, menuItem.iconId)
            val carIcon = CarIcon.Builder(iconCompat).build()
            mapActionStripBuilder.addAction(
                Action.Builder()
                    .setIcon(carIcon)
                    .setOnClickListener {
                        when (menuItem) {
                            // Zoom clicks do not call invalidate, unlike the follow and
                            // perspective actions, which change the buttons shown.
                            ZoomIn -> onZoomInButtonClick()
                            ZoomOut -> onZoomOutButtonClick()
                            is FollowPosition -> {
                                mapViewModel.startFollowingPosition()
                                invalidate()
                            }

                            is TwoDimensional -> {
                                on2DButtonClick()
                            }

                            is ThreeDimensional -> {
                                on3DButtonClick()
                            }

                            else -> {}
                        }
                    }
                    .build()
            )
        }

        // complete returns false after the first call, so only the first template build releases
        // the waiters.
        isReady.complete(Unit)

        var builder = MapWithContentTemplate.Builder()
        
        // When a restore is pending the prompt replaces the menu list, but both action strips are
        // still attached.
        val currentTemplate : Template = if (restoreWaypoints.isNotEmpty()) {
            buildRestoreMessageTemplate()
        } else {
            mainMenuListBuilder.build()
        }
        
        builder.setContentTemplate(currentTemplate)
            .setActionStrip(actionStripBuilder.build())
            .setMapController(
                MapController.Builder()
                    .setMapActionStrip(mapActionStripBuilder.build())
                    .build()

            )

        return builder.build()
    }

    private fun buildRestoreMessageTemplate(): MessageTemplate {
        // last() is safe here because this builder is only reached when restoreWaypoints is
        // non-empty; the final waypoint's name fills the question text.
        val name = restoreWaypoints.last().name
        return MessageTemplate.Builder(String.format(AppStrings.areYouStillHeadingTo, name))
            .addAction(
                Action.Builder()
                    .setTitle(AppStrings.yes)
                    .setOnClickListener {
                        // The list is copied before being cleared, so the prompt is not offered
                        // again while the copy is turned into landmarks.
                        val waypoints = restoreWaypoints
                        restoreWaypoints = emptyList()
                        // If GemCall.execute yields null, an empty landmark list is passed on
                        // instead.
                        val landmarks = GemCall.execute {
                            waypoints.map {
                                Landmark(it.name, Coordinates(it.latitude, it.longitude))
                            }
                        } ?: emptyList()
                        AppUtils.pushRouteOverviewScreenIfPossible(carContext, screenManager, screenFactory, landmarks)
                    }
                    .build()
            )
            .addAction(
                Action.Builder()
                    .setTitle(AppStrings.no)
                    .setOnClickListener {
                        // Declining clears the waypoints and rebuilds, which brings the menu list
                        // back.
                        restoreWaypoints = emptyList()
                        invalidate()
                    }
                    .build()
            )
            .build()
    }

    // endregion

    // region: ------------------------ Map Controller Callbacks -----------------------------------------

    override fun onMapFollowChanged(following: Boolean) {
        // When position following stops and the following perspective is not 2D, the map is
        // switched to 2D before the screen is rebuilt.
        if (!following && mapViewModel.getMapViewFollowingPositionPerspective() != EMapViewPerspective.TwoDimensional) {
            mapViewModel.set2DMapPerspective()
        }
        invalidate()
    }
    
    // endregion

    // region --------------------- Map Navigation Buttons callbacks ----------------------------------------

    private fun onZoomInButtonClick() = mapViewModel.zoomIn()

    private fun onZoomOutButtonClick() = mapViewModel.zoomOut()

    private fun on2DButtonClick() {
        // The following-position perspective is changed only when location permission is granted
        // and following is active; otherwise the plain map perspective is set. invalidate then
        // refreshes the perspective buttons.
        if (LocationUtils.checkLocationPermission(carContext) && mapViewModel.isFollowingPosition()) {
            mapViewModel.set2DFollowingPositionPerspective()
        } else
            mapViewModel.set2DMapPerspective()
        invalidate()
    }

    private fun on3DButtonClick() {
        // Mirrors the 2D handler: following perspective with permission and following active,
        // plain map perspective otherwise, followed by a rebuild.
        if (LocationUtils.checkLocationPermission(carContext) && mapViewModel.isFollowingPosition()) {
            mapViewModel.set3DFollowingPositionPerspective()
        } else
            mapViewModel.set3DMapPerspective()
        invalidate()
    }

    // endregion
}
