/*
 * Lets the driver pick a destination by panning a flat map under a fixed pin and then confirming
 * it. On creation it reconfigures the session-wide MapViewModel (custom overlay off, following
 * stopped, 2D perspective, centered on the user) and draws the pin. The screen-scoped
 * SelectFromMapViewModel only decides which buttons appear. The map strip offers pan and zoom, and
 * the main strip offers Close and Done. Done returns to the root screen and passes the selected
 * landmark, or failing that the selected point, to AppUtils to open a route overview; Close
 * returns to the root and resumes position following.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.pick_destination

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.CarIcon
import androidx.car.app.model.Template
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.ViewModelProvider
import com.cyvelio.magicearth.car_connectivity_plugin.AndroidAutoSession
import com.cyvelio.magicearth.car_connectivity_plugin.MapViewModel
import com.cyvelio.magicearth.car_connectivity_plugin.R
import com.cyvelio.magicearth.car_connectivity_plugin.model.ActionStripModel
import com.cyvelio.magicearth.car_connectivity_plugin.ui.GemScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.ScreenFactory
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppUtils

class SelectFromMapScreen(
    carContext: CarContext,
    private val session: AndroidAutoSession,
    private val screenFactory: ScreenFactory
) : GemScreen(carContext) {

    /**
     * Scoped to this screen, so each SelectFromMapScreen gets its own instance.
     */
    private val viewModel by lazy {
        ViewModelProvider(this)[SelectFromMapViewModel::class.java]
    }

    /**
     * Scoped to the session rather than the screen, so the map state changed here lives in the
     * instance other screens use, and it outlives this screen.
     */
    private val mapViewModel by lazy {
        ViewModelProvider(session)[MapViewModel::class.java]
    }

    override fun onCreate() {
        super.onCreate()

        // Following is stopped so the map stays where the driver pans it, and centering once
        // starts the pan from the user's position.
        mapViewModel.apply {
            disableCustomOverlay()
            stopFollowingPosition()
            set2DMapPerspective()
            centerOnMyPosition()
        }

        // The pin size comes from dimension resources in pixels, and the drawable is rasterized to
        // exactly that width and height.
        val pinWidth = carContext.resources.getDimensionPixelSize(R.dimen.default_pin_width)
        val pinHeight = carContext.resources.getDimensionPixelSize(R.dimen.default_pin_height)

        // Show the default pin on the map
        val mapPinBitmap = ContextCompat.getDrawable(carContext, R.drawable.ic_map_default_pin)
            ?.toBitmap(pinWidth, pinHeight)

        // getDrawable can return null; in that case the screen still works but no pin is shown.
        if (mapPinBitmap != null) {
            mapViewModel.showMapPin(mapPinBitmap)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Repeats the call from onCreate so the shared map view model is left with the custom
        // overlay disabled after this screen is gone.
        mapViewModel.disableCustomOverlay()
    }

    override fun onGetTemplate(): Template {
        // Action.PAN comes first so the host offers panning, followed by the zoom buttons in the
        // order the view model lists them.
        val mapActionStripBuilder = ActionStrip.Builder()
            .addAction(Action.PAN)
            .apply {
                viewModel.getVerticalActionStripItems().forEach { item ->
                    val icon = CarIcon.Builder(
                        IconCompat.createWithResource(
                            carContext, item.iconId
                        )
                    ).build()

                    addAction(
                        Action.Builder()
                            .setIcon(icon)
                            .setOnClickListener {
                                // Only the zoom items act here; any other model in the vertical
                                // list would render a button that does nothing.
                                when (item) {
                                    ActionStripModel.ZoomIn -> {
                                        mapViewModel.zoomIn()
                                    }

                                    ActionStripModel.ZoomOut -> {
                                        mapViewModel.zoomOut()
                                    }

                                    else -> {}
                                }
                            }
                            .build()
                    )
                }
            }

        val actionStripBuilder = ActionStrip.Builder().apply {
            viewModel.getHorizontalActionStripItems().forEach { item ->
                val icon = CarIcon.Builder(
                    IconCompat.createWithResource(
                        carContext,
                        item.iconId
                    )
                ).build()

                addAction(
                    Action.Builder()
                        .setIcon(icon)
                        .setOnClickListener {
                            when (item) {
                                ActionStripModel.Done -> {
                                    // Popping to root first puts any pushed route overview
                                    // directly above the root; if neither a landmark nor a point
                                    // is selected, the user simply lands back at the root.
                                    screenManager.popToRoot()
                                    // A selected landmark is preferred; selectPoint is only asked
                                    // when selectLandmark returns null.
                                    val landmarkWpt = mapViewModel.selectLandmark()
                                    if (landmarkWpt != null) {
                                        AppUtils.pushRouteOverviewScreenIfPossible(
                                            carContext,
                                            screenManager,
                                            screenFactory,
                                            listOf(landmarkWpt)
                                        )
                                    } else {
                                        val position = mapViewModel.selectPoint()
                                        if (position != null) {
                                            AppUtils.pushRouteOverviewScreenIfPossible(
                                                carContext,
                                                screenManager,
                                                screenFactory,
                                                listOf(position)
                                            )
                                        }
                                    }
                                }

                                ActionStripModel.Close -> {
                                    screenManager.popToRoot()
                                    // Undoes the stopFollowingPosition from onCreate; Done does
                                    // not restart following here.
                                    mapViewModel.startFollowingPosition()
                                }

                                else -> {}
                            }
                        }
                        .build()
                )
            }
        }

        return NavigationTemplate.Builder()
            .setActionStrip(actionStripBuilder.build())
            .setMapActionStrip(mapActionStripBuilder.build())
            .build()
    }
}
