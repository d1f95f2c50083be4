/*
 * Shows a car-screen list of favorites with a search field, rebuilt from a view model's UI state.
 * onCreate collects the view model's state flow while the screen is started, stores each value in
 * currentUiState and calls invalidate, so the host asks onGetTemplate for a fresh template.
 * onGetTemplate turns that state into a SearchTemplate: a spinner while loading, a no-results
 * message when empty, or rows for landmarks and folders capped at rowLimit. Typing in the search
 * field is forwarded to the view model, and its searchQuery seeds the field's text on each rebuild
 * so the typed text survives invalidation.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.favorites

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.CarColor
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
import com.cyvelio.magicearth.car_connectivity_plugin.model.FavoriteItemModel
import com.cyvelio.magicearth.car_connectivity_plugin.ui.GemScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.ScreenFactory
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppUtils
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.util.GemCall

import kotlinx.coroutines.launch

class FavoritesScreen(
    carContext: CarContext,
    private val referenceCoordinates: Coordinates,
    private val screenFactory: ScreenFactory
) : GemScreen(carContext) {

    /**
     * Built lazily, so the icon size is read from carContext resources only on first use; the
     * factory gets that size in pixels and the reference coordinates.
     */
    val viewModel by lazy {
        val viewModelFactory = FavoritesViewModelFactory(
            carContext.resources.getDimensionPixelSize(R.dimen.standard_icon_size),
            referenceCoordinates
        )
        // Scoped to this screen as owner, so repeated accesses return the same view model and its
        // state.
        ViewModelProvider(this, viewModelFactory)[FavoritesViewModel::class.java]
    }

    /**
     * Starts as Loading so a template requested before any value is collected shows a spinner.
     */
    private var currentUiState: FavoritesUiState = FavoritesUiState.Loading

    /**
     * Lazy because the limit comes from carContext; favorites beyond it are dropped when rows are
     * built.
     */
    private val rowLimit by lazy { AppUtils.listRowLimit(carContext) }

    override fun onCreate() {
        super.onCreate()
        lifecycleScope.launch {
            // The collection is cancelled when the screen falls below STARTED and restarted on
            // return, so no invalidate is sent while the screen is stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.favoritesScreenState.collect {
                        currentUiState = it
                        // The host then calls onGetTemplate, which reads currentUiState, so the
                        // assignment has to come before this call.
                        invalidate()
                    }
                }
            }
        }
    }

    override fun onGetTemplate(): Template {
        // Each text change goes to the view model, and the filtered result comes back through the
        // flow collected in onCreate.
        return SearchTemplate.Builder(object : SearchTemplate.SearchCallback {
            override fun onSearchTextChanged(searchText: String) {
                viewModel.didChangeFilterValue(searchText)
            }
        })
            .setShowKeyboardByDefault(false)
            .setHeaderAction(Action.BACK)
            .setSearchHint(AppStrings.search)
            .setInitialSearchText(viewModel.searchQuery.value)
            .let { builder ->
                val listBuilder = ItemList.Builder()
                // Binding the state to a local lets the Results branch read favoritesList through
                // a smart cast.
                when (val state = currentUiState) {
                    FavoritesUiState.Empty -> {
                        // An empty result still attaches an item list so the no-results message
                        // can be shown.
                        listBuilder.setNoItemsMessage(AppStrings.noResults)
                        builder
                            .setLoading(false)
                            .setItemList(listBuilder.build())
                    }

                    FavoritesUiState.Loading -> {
                        // Only the loading flag is set, because the library rejects a loading
                        // template that also carries an item list.
                        builder.setLoading(true)
                    }

                    is FavoritesUiState.Results -> {
                        // Only the first rowLimit favorites become rows; for example, 20 favorites
                        // with a limit of 6 give 6 rows.
                        state.favoritesList.take(rowLimit).map {
                            when (it) {
                                is FavoriteItemModel.FavoriteLandmarkItem -> {
                                    val landmarkModel = it.landmarkModel

                                    // The result can be null, and the lines below handle that
                                    // case.
                                    val landmark = GemCall.execute {
                                        Landmark(
                                            landmarkModel.name,
                                            Coordinates(
                                                landmarkModel.latitude,
                                                landmarkModel.longitude
                                            )
                                        )
                                    }
                                    // A null landmark leaves an empty list for the route request
                                    // made on click.
                                    val landmarkList = landmark?.let {
                                        listOf(landmark)
                                    } ?: emptyList<Landmark>()

                                    val newDisplayLabel = it.displayLabel

                                    // Uses the stored bitmap when there is one, otherwise a tinted
                                    // pin icon.
                                    val imageCarIcon =
                                        landmarkModel.image?.let {
                                            CarIcon.Builder(IconCompat.createWithBitmap(it))
                                                .build()
                                        } ?: run {
                                            CarIcon.Builder(
                                                IconCompat.createWithResource(
                                                    carContext,
                                                    R.drawable.ic_location_pin_24
                                                )
                                            ).setTint(CarColor.DEFAULT)
                                                .build()
                                        }


                                    val rowBuilder = Row.Builder()
                                        .setTitle(newDisplayLabel ?: landmarkModel.name)
                                        .setImage(imageCarIcon)
                                    // A click clears the stack back to the root first, so any
                                    // route overview screen is pushed directly on top of the root.
                                    rowBuilder
                                        .setOnClickListener {
                                            screenManager.popToRoot()
                                            AppUtils.pushRouteOverviewScreenIfPossible(
                                                carContext,
                                                screenManager,
                                                screenFactory,
                                                landmarkList
                                            )
                                        }

                                    // When the display label is the title, the next line shows the
                                    // description, or the name if the description is empty, so the
                                    // name is not lost. With no label, the name is already the
                                    // title and only a non-empty description is added. For
                                    // example, label "Home", an empty description and the name
                                    // "Main St 5" give the texts "Main St 5" and then the
                                    // distance.
                                    if (newDisplayLabel != null) {
                                        val description = landmarkModel.description.ifEmpty {
                                            landmarkModel.name.takeIf { it.isNotEmpty() }
                                        }
                                        description?.let { rowBuilder.addText(it) }
                                    } else if (landmarkModel.description.isNotEmpty()) {
                                        rowBuilder.addText(landmarkModel.description)
                                    }

                                    // The distance text is always added last, for example "3.2
                                    // km".
                                    rowBuilder.addText("${landmarkModel.distance} ${landmarkModel.distanceUnit}")
                                        .build()
                                }


                                is FavoriteItemModel.FavoriteFolderItem -> {
                                    val imageCarIcon =
                                        CarIcon.Builder(
                                            IconCompat.createWithResource(
                                                carContext,
                                                R.drawable.ic_folder_24
                                            )
                                        ).setTint(CarColor.DEFAULT)
                                            .build()
                                    // Folder rows are browsable and open a folder screen for their
                                    // category, using the same reference coordinates.
                                    Row.Builder()
                                        .setImage(imageCarIcon)
                                        .setBrowsable(true)
                                        .setTitle(it.name)
                                        .setOnClickListener {
                                            screenManager.push(
                                                screenFactory.createFavoritesFolderScreen(referenceCoordinates, it.categoryId)
                                            )
                                        }
                                        .build()
                                }
                            }
                        }.forEach { listBuilder.addItem(it) }
                        // Loading is cleared only after every row has been added to the list.
                        builder
                            .setLoading(false)
                            .setItemList(listBuilder.build())
                    }
                }
            }
            .build()
    }

}
