/*
 * Shows a car search screen that starts on a list of POI categories and switches to landmark
 * results once the view model reports a search. Each text change goes to the view model's
 * didChangeSearchFilter, and the view model emits SearchUiState values. onCreate collects them
 * while the screen is started, stores each one in currentUiState and calls invalidate, so
 * onGetTemplate rebuilds the template from the latest state. Tapping a category opens a category
 * search screen. Tapping a result records it in history, then either opens a route overview for it
 * or, when searching along a route, asks whether to add it as a waypoint or start a new route.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.search

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.CarIcon
import androidx.car.app.model.ItemList
import androidx.car.app.model.Row
import androidx.car.app.model.SearchTemplate
import androidx.car.app.model.Template
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.cyvelio.magicearth.car_connectivity_plugin.R
import com.cyvelio.magicearth.car_connectivity_plugin.model.DialogButtonModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.LandmarkModel
import com.cyvelio.magicearth.car_connectivity_plugin.ui.GemScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.ScreenFactory
import com.cyvelio.magicearth.car_connectivity_plugin.ui.dialog.DialogScreen
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppUtils
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.routesandnavigation.Route
import com.lorvonex.sdk.util.GemCall

import kotlinx.coroutines.launch

/**
 * reference and route are handed both to the view model factory and to every category screen this
 * screen opens; route defaults to null.
 */
class SearchScreen(
    carContext: CarContext,
    private val reference: Coordinates,
    private val route: Route? = null,
    private val screenFactory: ScreenFactory
) : GemScreen(carContext) {

    /**
     * Created on first access and scoped to this screen as its ViewModelStoreOwner, so it survives
     * template rebuilds; the factory gets the standard icon size in pixels.
     */
    private val viewModel: SearchViewModel by lazy {
        ViewModelProvider(
            this@SearchScreen,
            SearchViewModelFactory(
                carContext.resources.getDimensionPixelSize(R.dimen.standard_icon_size),
                reference, route
            )
        )[SearchViewModel::class.java]
    }
    /**
     * Starts on the category list, so the first template shows categories even before the view
     * model emits anything.
     */
    private var currentUiState: SearchUiState = SearchUiState.POICategoriesList

    /**
     * Caps both the category and the result lists at the number of rows the host allows.
     */
    private val rowLimit: Int by lazy {
        AppUtils.listRowLimit(carContext)
    }

    override fun onCreate() {
        super.onCreate()
        lifecycleScope.launch {
            // Collection stops when the screen drops below STARTED and resumes when it returns, so
            // invalidate is only requested while the screen is visible.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.searchUiState.collect {
                        currentUiState = it
                        // Makes the host call onGetTemplate again, which reads the currentUiState
                        // just stored.
                        invalidate()
                    }
                }
            }
        }
    }

    override fun onGetTemplate(): Template {
        val headerAction: Action = Action.BACK
        val listBuilder = ItemList.Builder()
        // The keyboard stays hidden until the user taps the search field.
        val searchTemplateBuilder =
            SearchTemplate.Builder(object : SearchTemplate.SearchCallback {
                override fun onSearchTextChanged(searchText: String) {
                    viewModel.didChangeSearchFilter(searchText)
                }
            })
                .setShowKeyboardByDefault(false)
                .setHeaderAction(headerAction)
                .setSearchHint(AppStrings.search)
        when (val state = currentUiState) {
            SearchUiState.Empty -> {
                // An item list is still set, with no rows, so the host shows the no-results
                // message.
                listBuilder.setNoItemsMessage(AppStrings.noResults)
                searchTemplateBuilder.setLoading(false)
                    .setItemList(listBuilder.build())
            }

            SearchUiState.Loading -> {
                // No item list is set here, because the car library rejects a search template that
                // is loading and also has a list.
                searchTemplateBuilder.setLoading(true)
            }

            is SearchUiState.Results -> {
                // take keeps the leading items, so each row's index matches its position in
                // state.results; with a limit of 6 and 20 results, rows 0 to 5 map to
                // getLandmark(0) to getLandmark(5).
                getSearchResultsRows(state.results.take(rowLimit)).forEach {
                    listBuilder.addItem(it)
                }
                searchTemplateBuilder.setLoading(false)
                    .setItemList(listBuilder.build())
            }

            SearchUiState.POICategoriesList -> {
                getPoiCategoriesRows().forEach { listBuilder.addItem(it) }
                searchTemplateBuilder.setLoading(false)
                    .setItemList(listBuilder.build())
            }
        }
        return searchTemplateBuilder.build()
    }

    private fun getPoiCategoriesRows(): List<Row> {
        val rows = arrayListOf<Row>()
        // If the categories have not arrived yet, an empty list is returned and the template shows
        // no rows.
        val poiCategoriesListItems = viewModel.poiCategoriesListItems.value ?: return rows
        for (item in poiCategoriesListItems.take(rowLimit)) {
            // Icon precedence: the item's bitmap, then a folder icon for imported stores, then the
            // error icon.
            val carIcon = item.image?.let {
                CarIcon.Builder(IconCompat.createWithBitmap(it)).build()
            } ?: if (item.isImportedStore) {
                CarIcon.Builder(
                    IconCompat.createWithResource(
                        carContext,
                        R.drawable.ic_folder_24
                    )
                ).build()
            } else CarIcon.ERROR
            val row =
                Row.Builder()
                    .setTitle(item.categoryName)
                    .setImage(carIcon)
                    .setOnClickListener {
                        // The view type is read at tap time, so the category screen inherits
                        // whether this is a plain search or a search along the route.
                        screenManager.push(
                            screenFactory.createPoiCategorySearchScreen(
                                item,
                                reference,
                                viewModel.getSearchViewType(),
                                route
                            )
                        )
                    }
                    .build()
            rows.add(row)
        }
        return rows
    }

    private fun getSearchResultsRows(results: List<LandmarkModel>): List<Row> {
        val rows = arrayListOf<Row>()
        for ((index, item) in results.withIndex()) {
            // Results without a bitmap fall back to the error icon.
            val carIcon = item.image?.let {
                val carIcon = CarIcon.Builder(IconCompat.createWithBitmap(it)).build() ?: CarIcon.ERROR
                carIcon
            } ?: CarIcon.ERROR
            // Each row shows the name, the description and the distance followed by its unit, for
            // example "12 km".
            val row =
                Row.Builder()
                    .setTitle(item.name)
                    .setImage(carIcon)
                    .addText(item.description)
                    .addText("${item.distance} ${item.distanceUnit}")
                    .setOnClickListener {
                        // The landmark is resolved in order: the view model's landmark at this
                        // index, then a new one built from the item's name and coordinates, then
                        // an empty Landmark if that call returns null.
                        val selectedLandmark = viewModel.getLandmark(index) ?: GemCall.execute {
                            Landmark(
                                item.name,
                                Coordinates(item.latitude, item.longitude)
                            )
                        } ?: Landmark()
                        // History is updated before either navigation branch runs, so both
                        // branches record the selection.
                        viewModel.addLandmarkToHistory(selectedLandmark)
                        when (viewModel.getSearchViewType()) {
                            ESearchViewType.TSearch -> {
                                // Clearing the stack first means Back from the route overview goes
                                // to the root, not to this search.
                                screenManager.popToRoot()
                                AppUtils.pushRouteOverviewScreenIfPossible(
                                    carContext = carContext,
                                    screenManager = screenManager,
                                    screenFactory = screenFactory,
                                    waypoints = listOf(selectedLandmark)
                                )
                            }

                            ESearchViewType.TSearchAlongRoute -> {
                                // preventScreenPop is false and both buttons pop to root
                                // themselves before they navigate.
                                val modal =
                                    DialogScreen(
                                        carContext = carContext,
                                        dialogMessage = String.format(AppStrings.driveTo, item.name),
                                        preventScreenPop = false,
                                        dialogButtons =
                                            listOf(
                                                DialogButtonModel(AppStrings.addAsWaypoint) {
                                                    // If the view model holds no route, tapping this
                                                    // button starts no navigation.
                                                    viewModel.route?.let { route ->
                                                        screenManager.popToRoot()
                                                        val waypoints =
                                                            AppUtils.insertWaypoint(route, selectedLandmark)
                                                        // leave out the first waypoint of the list
                                                        val stops = waypoints.subList(1, waypoints.size)
                                                        // Only the waypoints after the first are passed on;
                                                        // a returned list of four yields three stops.
                                                        AppUtils.pushRouteOverviewScreenIfPossible(
                                                            carContext = carContext,
                                                            screenManager = screenManager,
                                                            screenFactory = screenFactory,
                                                            waypoints = stops
                                                        )
                                                    }
                                                },
                                                DialogButtonModel(AppStrings.newRoute) {
                                                    // Starts from scratch with only the selected
                                                    // landmark and drops the current route's waypoints.
                                                    screenManager.popToRoot()
                                                    AppUtils.pushRouteOverviewScreenIfPossible(
                                                        carContext = carContext,
                                                        screenManager = screenManager,
                                                        screenFactory = screenFactory,
                                                        waypoints = listOf(selectedLandmark)
                                                    )
                                                }
                                            )
                                    )
                                // The dialog sits on top of this search screen until a button
                                // navigates away.
                                screenManager.push(modal)
                            }
                        }
                    }
                    .build()
            rows.add(row)
        }
        return rows
    }
}
