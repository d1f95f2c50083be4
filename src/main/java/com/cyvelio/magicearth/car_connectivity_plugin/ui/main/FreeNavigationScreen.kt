/*
 * Builds the Android Auto navigation template shown for free map browsing: a top action strip with
 * Menu always first, followed by the view model's horizontal items, and a map strip that starts
 * with PAN, followed by the vertical items (zoom, follow position, 2D/3D). Taps either push
 * screens made by the screen factory or call the MapViewModel shared through the session. onCreate
 * registers a scale callback and collects the default-camera flow while started, copying each
 * value into isDefaultCameraState and invalidating so onGetTemplate rebuilds both strips.
 * onDestroy clears the top-screen navigation-template flag that onCreate set.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.main

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.CarIcon
import androidx.car.app.model.Template
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.cyvelio.magicearth.car_connectivity_plugin.AndroidAutoSession
import com.cyvelio.magicearth.car_connectivity_plugin.MapViewModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.ActionStripModel
import com.cyvelio.magicearth.car_connectivity_plugin.ui.GemScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.ScreenFactory
import com.cyvelio.magicearth.car_connectivity_plugin.utils.LocationUtils
import com.lorvonex.sdk.d3scene.EMapViewPerspective
import kotlinx.coroutines.launch

class FreeNavigationScreen(
    carContext: CarContext,
    private val session: AndroidAutoSession,
    private val mainScreenViewModel: MainScreenViewModel,
    private val screenFactory: ScreenFactory
) : GemScreen(carContext) {

    /**
     * Lazy, so the lookup runs on first use; with the session as the ViewModelStoreOwner, every
     * lookup against that session returns the same MapViewModel instance.
     */
    private val mapViewModel: MapViewModel by lazy {
        ViewModelProvider(session)[MapViewModel::class.java]
    }
    /**
     * Holds the latest value from the view model's default-camera flow and is passed to
     * getVerticalActionStrip; it is true until the first emission arrives.
     */
    internal var isDefaultCameraState = true

    override fun onMapFollowChanged(following: Boolean) {
        // When following stops, the perspective is switched to 2D unless the following-position
        // perspective is already 2D; the strips are refreshed either way.
        if (!following && mapViewModel.getMapViewFollowingPositionPerspective() != EMapViewPerspective.TwoDimensional) {
            mapViewModel.set2DMapPerspective()
        }
        invalidate()
    }

    override fun onCreate() {
        super.onCreate()

        // Any scale change marks the camera as no longer in its default state.
        mapViewModel.setScaleCallback { mapViewModel.setCameraState(false) }
        mapViewModel.setIsTopScreenNavigationTemplate(true)

        lifecycleScope.launch {
            // Collection is cancelled when the screen drops below STARTED and restarts on return,
            // so invalidate is not called while the screen is stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    mapViewModel.isDefaultCameraState().collect {
                        isDefaultCameraState = it
                        invalidate()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the flag set in onCreate.
        mapViewModel.setIsTopScreenNavigationTemplate(false)
    }

    override fun onGetTemplate(): Template {
        val actionStripBuilder = ActionStrip.Builder()
        // Inserting at index 0 keeps Menu leftmost; for example, [Alert, Search] becomes [Menu,
        // Alert, Search].
        val listOfActions = mainScreenViewModel.getHorizontalActionStripItems().toMutableList()
            .apply { add(0, ActionStripModel.Menu) }
        listOfActions.forEach { action ->
            val icon = CarIcon.Builder(
                IconCompat.createWithResource(
                    carContext,
                    action.iconId
                )
            ).build()
            actionStripBuilder.addAction(
                Action.Builder()
                    .setIcon(icon)
                    .setOnClickListener {
                        // Any other model value in this strip does nothing when tapped.
                        when (action) {
                            ActionStripModel.Menu -> {
                                // If the map is moving when Menu is tapped, the menu is kept
                                // visible before returning to the root screen.
                                mapViewModel.isMoving().value.let {
                                    if (it) mapViewModel.setKeepMenuVisibleWhileMoving(true)
                                }
                                screenManager.popToRoot()
                            }
                            ActionStripModel.Alert -> screenManager.push(screenFactory.createSocialReportScreen())
                            // Search opens relative to the current map position reference.
                            ActionStripModel.Search -> screenManager.push(screenFactory.createSearchScreen(mapViewModel.getMapPositionReference()))
                            ActionStripModel.Settings -> screenManager.push(screenFactory.createGeneralSettingsScreen())
                            else -> {}
                        }
                    }
                    .build()
            )
        }
        // With location permission, the strip depends on the following-position perspective;
        // without it, on the plain map perspective. A null perspective yields an empty list,
        // leaving PAN as the only map action.
        val verticalActionStrip = if (LocationUtils.checkLocationPermission(carContext)) {
            mapViewModel.getMapViewFollowingPositionPerspective()?.let {
                mainScreenViewModel.getVerticalActionStrip(
                    hasLocationPermission = true,
                    isFollowingPosition = mapViewModel.isFollowingPosition(),
                    isDefaultCameraState = isDefaultCameraState,
                    mapViewPerspective = it
                )
            }.orEmpty()
        } else {
            mapViewModel.getMapViewPerspective()?.let {
                mainScreenViewModel.getVerticalActionStrip(
                    hasLocationPermission = false,
                    isFollowingPosition = mapViewModel.isFollowingPosition(),
                    isDefaultCameraState = isDefaultCameraState,
                    mapViewPerspective = it
                )
            }.orEmpty()
        }
        // PAN is added first, so it always precedes the vertical items.
        val mapActionStripBuilder = ActionStrip.Builder()
            .addAction(Action.PAN)
        verticalActionStrip.forEach { action ->
            val icon = CarIcon.Builder(
                IconCompat.createWithResource(
                    carContext,
                    action.iconId
                )
            ).build()
            mapActionStripBuilder.addAction(
                Action.Builder()
                    .setIcon(icon)
                    .setOnClickListener {
                        when (action) {
                            ActionStripModel.ZoomIn -> onZoomInButtonClick()
                            ActionStripModel.ZoomOut -> onZoomOutButtonClick()
                            // The template is invalidated after following starts, so the vertical
                            // strip is rebuilt for the new follow state.
                            ActionStripModel.FollowPosition -> {
                                mapViewModel.startFollowingPosition()
                                invalidate()
                            }
                            ActionStripModel.TwoDimensional -> on2DButtonClick()
                            ActionStripModel.ThreeDimensional -> on3DButtonClick()
                            else -> {}
                        }
                    }.build()
            )
        }
        return NavigationTemplate.Builder()
            .setActionStrip(actionStripBuilder.build())
            .setMapActionStrip(mapActionStripBuilder.build())
            .build()
    }

    private fun onZoomInButtonClick() = mapViewModel.zoomIn()

    private fun onZoomOutButtonClick() = mapViewModel.zoomOut()

    private fun on2DButtonClick() {
        // The following-position perspective is changed only when permission is granted and the
        // map is following; otherwise, the free-map perspective is changed.
        if (LocationUtils.checkLocationPermission(carContext) && mapViewModel.isFollowingPosition()) {
            mapViewModel.set2DFollowingPositionPerspective()
        } else {
            mapViewModel.set2DMapPerspective()
        }
        invalidate()
    }

    private fun on3DButtonClick() {
        // The same rule as for 2D applies to the 3D perspective.
        if (LocationUtils.checkLocationPermission(carContext) && mapViewModel.isFollowingPosition()) {
            mapViewModel.set3DFollowingPositionPerspective()
        } else {
            mapViewModel.set3DMapPerspective()
        }
        invalidate()
    }
}
