/*
 * Shows the user's recent places and routes on an Android for Cars screen as a tab template with
 * Back, Places and Routes tabs. The view model exposes two state flows. `onCreate` collects them
 * and stores the latest value of each. Each new value triggers `invalidate()`, so the host calls
 * `onGetTemplate` again. That method builds a list only for the active tab. Tapping a row pops to
 * the root screen and then asks `AppUtils` to push a route overview for the chosen destination or
 * waypoints.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.history

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.CarColor
import androidx.car.app.model.CarIcon
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Tab
import androidx.car.app.model.TabContents
import androidx.car.app.model.TabTemplate
import androidx.car.app.model.Template
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.cyvelio.magicearth.car_connectivity_plugin.R
import com.cyvelio.magicearth.car_connectivity_plugin.ui.GemScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.ScreenFactory
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppUtils
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.util.GemCall
import kotlinx.coroutines.launch

class HistoryScreen(
    carContext: CarContext, private val reference: Coordinates, private val screenFactory: ScreenFactory
) : GemScreen(carContext) {

    /**
     * Created on first access, which is the collectors in `onCreate`. The factory receives the
     * standard icon size in pixels and the reference coordinates.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            HistoryViewModelFactory(
                carContext.resources.getDimensionPixelSize(R.dimen.standard_icon_size), reference
            )
        )[HistoryViewModel::class.java]
    }

    // Locations and routes UI state
    private var currentHistoryLocationUiState: HistoryLocationsUiState = HistoryLocationsUiState.Loading
    /**
     * Both states start as Loading, so the first template shows a loading list until each flow
     * emits.
     */
    private var currentHistoryRoutesUiState: HistoryRoutesUiState = HistoryRoutesUiState.Loading

    /**
     * Changed only by the tab callback in `onGetTemplate`; defaults to the Places tab.
     */
    private var activeUiContent: HistoryContents = HistoryContents.Locations

    /**
     * Caps how many rows either list builds; it is read lazily from `carContext`.
     */
    private val rowLimit: Int by lazy { AppUtils.listRowLimit(carContext) }

    override fun onCreate() {
        super.onCreate()
        lifecycleScope.launch {
            // Collectors are cancelled when the screen drops below STARTED and restarted when it
            // is started again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each flow is collected in its own child coroutine, because `collect` suspends
                // and a second `collect` in the same coroutine would never start.
                launch {
                    viewModel.historyLocationsUiState.collect {
                        currentHistoryLocationUiState = it
                        invalidate()
                    }
                }
                launch {
                    viewModel.historyRoutesUiState.collect {
                        currentHistoryRoutesUiState = it
                        invalidate()
                    }
                }
            }
        }
    }

    override fun onGetTemplate(): Template {
        // Any id other than Locations or Routes falls back to the places list.
        val uiContent = when (activeUiContent.contentId) {
            HistoryContents.Locations.contentId -> {
                buildLocationsHistoryTemplate()
            }

            HistoryContents.Routes.contentId -> {
                buildRoutesHistoryTemplate()
            }

            else -> {
                buildLocationsHistoryTemplate()
            }
        }

        // Only the active tab's content is built; switching tabs rebuilds it through
        // `invalidate()`.
        val contentSection = TabContents.Builder(uiContent).build()

        val backTab = Tab.Builder().setTitle(AppStrings.back)
            .setIcon(
                CarIcon.Builder(
                    IconCompat.createWithResource(
                        carContext, R.drawable.ic_arrow_back_24
                    )
                ).build()
            ).setContentId(HistoryContents.Back.contentId).build()

        val placesTab = Tab.Builder().setTitle(AppStrings.places)
            .setIcon(
                CarIcon.Builder(
                    IconCompat.createWithResource(
                        carContext,
                        R.drawable.ic_location_pin_24
                    )
                ).build()
            )
            .setContentId(HistoryContents.Locations.contentId).build()

        val routesTab = Tab.Builder().setTitle(AppStrings.routes)
            .setIcon(
                CarIcon.Builder(
                    IconCompat.createWithResource(
                        carContext,
                        R.drawable.ic_route_24
                    )
                ).build()
            )
            .setContentId(HistoryContents.Routes.contentId).build()

        return TabTemplate.Builder(object : TabTemplate.TabCallback {
            override fun onTabSelected(tabContentId: String) {
                // Back is a tab rather than a header action, so selecting it pops this screen.
                // With no return here, the check below still runs with the Back id.
                if (tabContentId == HistoryContents.Back.contentId) {
                    screenManager.pop()
                }

                // Reselecting the current tab does nothing, and ids for which `fromContentId`
                // returns null are ignored.
                if (activeUiContent.contentId != tabContentId) {
                    HistoryContents.fromContentId(tabContentId)?.let { uiContent ->
                        activeUiContent = uiContent
                        invalidate()
                    }
                }
            }
        }).setHeaderAction(Action.APP_ICON).addTab(backTab).addTab(placesTab).addTab(routesTab)
            .setTabContents(contentSection)
            .setActiveTabContentId(activeUiContent.contentId).build()

    }

    // Builds location history list which will be added to the tab content
    private fun buildLocationsHistoryTemplate(): Template {
        val templateBuilder = ListTemplate.Builder()
        val listBuilder = ItemList.Builder()

        when (val uiState = currentHistoryLocationUiState) {
            is HistoryLocationsUiState.Results -> {
                // `take` runs before `map`, so with a limit of 6 and 10 saved places only 6 rows
                // are built.
                val rows = uiState.historyLocationsList.take(rowLimit).map { landmark ->
                    val image = landmark.image?.let {
                        CarIcon.Builder(
                            IconCompat.createWithBitmap(it)
                        ).build()
                    } ?: CarIcon.ERROR
                    // The destination list is built when the row is built, not when it is tapped.
                    // A null result from `GemCall.execute` becomes an empty list.
                    val landmarks = GemCall.execute {
                        listOf(
                            Landmark(
                                landmark.name, Coordinates(landmark.latitude, landmark.longitude)
                            )
                        )
                    } ?: listOf()
                    val rowBuilder =
                        Row.Builder().setTitle(landmark.name).setImage(image).setOnClickListener {
                                // Popping to the root first puts the route overview directly above
                                // the root screen instead of above this history screen.
                                screenManager.popToRoot()
                                // Push route preview screen
                                AppUtils.pushRouteOverviewScreenIfPossible(
                                    carContext, screenManager, screenFactory, landmarks
                                )
                            }
                    // The description line appears only when it is non-empty.
                    if (landmark.description.isNotEmpty()) {
                        rowBuilder.addText(landmark.description)
                    }
                    // Distance is always the last text line; a distance of 12 with unit "km" shows
                    // as "12 km". The built row is the lambda's result.
                    rowBuilder.addText("${landmark.distance} ${landmark.distanceUnit}").build()
                }
                rows.forEach { listBuilder.addItem(it) }
                templateBuilder.setLoading(false)
                    .setSingleList(listBuilder.build())
            }

            // No list is set while loading; the template only shows its loading indicator.
            HistoryLocationsUiState.Loading -> {
                templateBuilder.setLoading(true)
            }

            // An empty list with the no-results message replaces the loading indicator.
            HistoryLocationsUiState.Empty -> {
                listBuilder.setNoItemsMessage(AppStrings.noResults)
                templateBuilder.setLoading(false)
                    .setSingleList(listBuilder.build())
            }
        }
        return templateBuilder.build()
    }

    // Builds route history list which will be added to the tab content
    private fun buildRoutesHistoryTemplate(): Template {
        val templateBuilder = ListTemplate.Builder()
        val listBuilder = ItemList.Builder()
        when (val uiState = currentHistoryRoutesUiState) {
            is HistoryRoutesUiState.Results -> {
                // `take` keeps the head of the list, so the index passed to `getTripPreferences`
                // matches the route's position in the full history list.
                val rows = uiState.historyRoutesList.take(rowLimit)
                    .mapIndexed { index, historyRouteModel ->
                        val image =
                            CarIcon.Builder(
                                IconCompat.createWithResource(
                                    carContext, historyRouteModel.imageResourceId
                                )
                            ).setTint(CarColor.DEFAULT).build()

                        Row.Builder().setTitle(historyRouteModel.routeName).setImage(image)
                            .setOnClickListener {
                                // Same order as for places: clear to the root screen, then push
                                // the overview with the route's waypoints and its trip
                                // preferences.
                                screenManager.popToRoot()
                                // Push in stack route overview screen
                                AppUtils.pushRouteOverviewScreenIfPossible(
                                    carContext,
                                    screenManager,
                                    screenFactory,
                                    historyRouteModel.waypoints,
                                    viewModel.getTripPreferences(index)
                                )
                            }.build()
                    }
                rows.forEach { listBuilder.addItem(it) }
                templateBuilder.setLoading(false)
                    .setSingleList(listBuilder.build())
            }

            // Loading leaves the list unset, as in the places tab.
            HistoryRoutesUiState.Loading -> {
                templateBuilder.setLoading(true)
            }

            // An empty route history shows the same no-results message as the places tab.
            HistoryRoutesUiState.Empty -> {
                listBuilder.setNoItemsMessage(AppStrings.noResults)
                templateBuilder.setLoading(false)
                    .setSingleList(listBuilder.build())
            }
        }
        return templateBuilder.build()
    }
}
