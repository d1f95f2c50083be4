/*
 * Shows a car-screen list of places for one landmark category, found either around a reference
 * coordinate or along a route, and turns a tapped place into a route request. On creation the
 * screen starts one of four view-model searches, chosen by the category's imported-store flag and
 * the search view type. While the screen is started it collects the view model's UI state, stores
 * it and calls invalidate so the host asks for a new template. onGetTemplate maps the stored state
 * to a list template: a spinner, a no-results message, or result rows up to the host's row limit.
 * Tapping a row records the landmark in history, then either opens a route overview directly or
 * pushes a dialog offering to add a waypoint or start a new route.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.search

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.CarIcon
import androidx.car.app.model.Header
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.cyvelio.magicearth.car_connectivity_plugin.R
import com.cyvelio.magicearth.car_connectivity_plugin.model.DialogButtonModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.LandmarkCategoryModel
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
 * searchViewType decides both which search runs in onCreate and what a row tap does; reference and
 * route go unchanged to the view-model factory, and route is null unless the caller passes one.
 */
class PoiCategorySearchScreen(
    carContext: CarContext,
    private val category: LandmarkCategoryModel,
    private val reference: Coordinates,
    private val searchViewType: ESearchViewType,
    private val route: Route? = null,
    private val screenFactory: ScreenFactory
) :
    GemScreen(carContext) {
    /**
     * Created lazily on first access in onCreate and scoped to this screen by ViewModelProvider,
     * so every template rebuild reads the same instance; the factory also gets the icon size in
     * pixels from the standard_icon_size dimension.
     */
    private val viewModel: PoiCategoriesSearchScreenViewModel by lazy {
        ViewModelProvider(
            this,
            PoiCategoriesSearchScreenViewModelFactory(
                carContext.resources.getDimensionPixelSize(R.dimen.standard_icon_size),
                reference,
                route
            )
        )[PoiCategoriesSearchScreenViewModel::class.java]
    }

    /**
     * Starts as Empty, so a template requested before the first emission shows the no-results
     * message rather than a spinner.
     */
    private var currentUiState: SearchUiState = SearchUiState.Empty

    /**
     * Computed once from the car context and used to cap how many result rows are added.
     */
    private val rowLimit by lazy {
        AppUtils.listRowLimit(carContext)
    }

    override fun onCreate() {
        super.onCreate()
        // The imported-store checks come first, so an imported store viewed along a route uses the
        // store search (searchAlongRouteByStore), never the plain category search.
        val isAlongRoute = searchViewType == ESearchViewType.TSearchAlongRoute
        when {
            // External store — search by store along route.
            category.isImportedStore && isAlongRoute ->
                viewModel.searchAlongRouteByStore(category.categoryId)
            // External store — browse the store.
            category.isImportedStore ->
                viewModel.browseImportedStore(category.categoryId)
            // Regular category — along route.
            isAlongRoute ->
                viewModel.searchAlongRouteByPoiCategory(category.categoryId)
            // Regular category — around the reference point.
            else ->
                viewModel.searchAroundByPoiCategory(category.categoryId)
        }
        // repeatOnLifecycle stops collecting when the screen falls below STARTED and starts again
        // on return, so invalidate is only called while the screen is visible.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.searchUiState.collect { uiState ->
                        currentUiState = uiState
                        // The state must be stored before invalidate, because the host's next
                        // onGetTemplate call reads currentUiState rather than the flow.
                        invalidate()
                    }
                }
            }
        }
    }

    override fun onGetTemplate(): Template {
        val title = category.categoryName
        val listBuilder = ItemList.Builder()
        val templateBuilder = ListTemplate.Builder()
            .setHeader(
                Header.Builder()
                    .setStartHeaderAction(Action.BACK)
                    .setTitle(title)
                    .build()
            )

        // currentUiState is a mutable property, so it cannot be smart-cast, which is why the
        // Results branch casts it explicitly.
        when (currentUiState) {
            is SearchUiState.Empty -> {
                // The loading flag is cleared before the list is set, because a ListTemplate
                // cannot be both loading and hold a list.
                listBuilder.setNoItemsMessage(AppStrings.noResults)
                templateBuilder.setLoading(false)
                    .setSingleList(listBuilder.build())
            }

            SearchUiState.Loading -> {
                // Only the spinner is shown here; no list is attached.
                templateBuilder.setLoading(true)
            }

            // The view model's state before its search has answered.
            SearchUiState.POICategoriesList -> templateBuilder.setLoading(true)

            is SearchUiState.Results -> {
                val resultsList = (currentUiState as SearchUiState.Results).results
                // With 12 results and a row limit of 6, only the first 6 become rows; each row's
                // index matches its position in the full results list, so getLandmark(index) looks
                // up the same place.
                resultsList.take(rowLimit).mapIndexed { index, it ->
                    val searchImage = it.image?.let { image ->
                        CarIcon.Builder(
                            IconCompat.createWithBitmap(
                                image
                            )
                        ).build()
                    } ?: CarIcon.ERROR

                    // A result without a bitmap gets CarIcon.ERROR as its image, and the distance
                    // line joins value and unit with a space, as in "3.2 km".
                    listBuilder.addItem(
                        Row.Builder()
                            .setTitle(it.name)
                            .setImage(searchImage)
                            .addText(it.description)
                            .addText("${it.distance} ${it.distanceUnit}")
                            .setOnClickListener {
                                // First it will get the landmark from the cached in viewModel
                                // or create a new landmark using Coordinates
                                val landmark =
                                    viewModel.getLandmark(index) ?: GemCall.execute {
                                        // Fallback order: the view model's cached landmark for
                                        // this index, then a new landmark built from the row's
                                        // name and coordinates inside GemCall.execute, and if that
                                        // call yields null, an empty Landmark.
                                        Landmark(
                                            it.name,
                                            Coordinates(it.latitude, it.longitude)
                                        )
                                    } ?: Landmark()

                                // History is written before any navigation, for both search view
                                // types.
                                viewModel.addLandmarkToHistory(landmark)
                                when (searchViewType) {
                                    ESearchViewType.TSearch -> {
                                        // Popping to the root first makes the route overview sit
                                        // directly above the root screen, not above the search
                                        // screens.
                                        screenManager.popToRoot()
                                        AppUtils.pushRouteOverviewScreenIfPossible(
                                            carContext,
                                            screenManager,
                                            screenFactory,
                                            listOf(landmark)
                                        )
                                        return@setOnClickListener
                                    }

                                    ESearchViewType.TSearchAlongRoute -> {
                                        // The dialog title is the driveTo format string filled
                                        // with the place name.
                                        val dialogTitle = String.format(AppStrings.driveTo, it.name)
                                        val addAsWaypointLabel = AppStrings.addAsWaypoint
                                        // Does nothing if the view model holds no route, leaving
                                        // the dialog in place.
                                        val onAddAsWaypoint: () -> Unit = {
                                            viewModel.route?.let { activeRoute ->
                                                screenManager.popToRoot()
                                                // Inserts the landmark into the active route's
                                                // waypoints; the first element of the returned list
                                                // is dropped before it is pushed, so [a, b,
                                                // landmark, c] passes [b, landmark, c].
                                                val waypoints =
                                                    AppUtils.insertWaypoint(activeRoute, landmark)
                                                AppUtils.pushRouteOverviewScreenIfPossible(
                                                    carContext,
                                                    screenManager,
                                                    screenFactory,
                                                    waypoints.subList(1, waypoints.size)
                                                )
                                            }
                                        }
                                        val newRouteLabel = AppStrings.newRoute
                                        // Ignores the active route and routes to the landmark
                                        // alone, the same as a tap in plain search.
                                        val onNewRoute: () -> Unit = {
                                            screenManager.popToRoot()
                                            AppUtils.pushRouteOverviewScreenIfPossible(
                                                carContext,
                                                screenManager,
                                                screenFactory,
                                                listOf(landmark)
                                            )
                                        }

                                        // The choice dialog is pushed on top of this screen, so
                                        // backing out of it returns to the results list.
                                        screenManager.push(
                                            DialogScreen(
                                                carContext,
                                                dialogTitle,
                                                listOf(
                                                    DialogButtonModel(
                                                        addAsWaypointLabel,
                                                        onAddAsWaypoint
                                                    ),
                                                    DialogButtonModel(
                                                        newRouteLabel,
                                                        onNewRoute
                                                    )
                                                ),
                                                false
                                            )
                                        )
                                    }
                                }
                            }
                            .build()
                    )
                }
                // As in the Empty branch, loading is cleared before the filled list is attached.
                templateBuilder.setLoading(false)
                    .setSingleList(listBuilder.build())
            }
        }

        return templateBuilder.build()
    }
}
