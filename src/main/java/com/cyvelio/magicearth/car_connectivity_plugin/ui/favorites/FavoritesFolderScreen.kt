/*
 * Shows a searchable car-screen list of the favorite landmarks in one category.
 * FavoritesFolderViewModel owns the filtering: typed search text goes to didChangeFilterValue, and
 * the filtered result comes back through the filteredFavorites flow. Each result is stored in
 * favoritesList, and invalidate makes the host call onGetTemplate again to rebuild the rows. Until
 * the first result arrives, the template is shown as loading. Clicking a row clears the screen
 * stack back to the root and then tries to open a route overview for that landmark.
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

class FavoritesFolderScreen(
    carContext: CarContext,
    private val reference: Coordinates,
    private val categoryId: Int,
    private val screenFactory: ScreenFactory
) : GemScreen(carContext) {

    /**
     * Stays null until the folder has loaded; until then the template shows loading.
     */
    var favoritesList: List<FavoriteItemModel.FavoriteLandmarkItem>? = null

    /**
     * Created on first access and scoped to this screen. The factory receives the standard icon
     * size in pixels, the reference coordinates and the category id, which it needs to build the
     * folder's list.
     */
    private val viewModel: FavoritesFolderViewModel by lazy {
        ViewModelProvider(
            this, FavoritesFolderViewModelFactory(
                carContext.resources.getDimensionPixelSize(R.dimen.standard_icon_size),
                reference,
                categoryId
            )
        ).get(FavoritesFolderViewModel::class.java)
    }

    /**
     * Computed once from the car context. It caps how many favorites become rows.
     */
    private val rowLimit by lazy { AppUtils.listRowLimit(carContext) }

    override fun onCreate() {
        super.onCreate()

        lifecycleScope.launch {
            // Collection runs only while the screen is at least STARTED. It is cancelled when the
            // screen stops and starts again when the screen restarts, so updates never invalidate
            // a stopped screen.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.filteredFavorites.collect { newList ->
                        favoritesList = newList
                        // Asks the host for a fresh template so the new list is drawn.
                        invalidate()
                    }
                }
            }
        }
    }

    override fun onGetTemplate(): Template {

        // The initial text is read back from the view model. Because of this, rebuilding the
        // template after invalidate keeps what the user already typed.
        val searchTemplate = SearchTemplate.Builder(
            object : SearchTemplate.SearchCallback {
                override fun onSearchTextChanged(searchText: String) {
                    viewModel.didChangeFilterValue(searchText)
                }
            }
        ).setInitialSearchText(viewModel.searchQuery.value)
            .setShowKeyboardByDefault(false)
            .setHeaderAction(Action.BACK)
            .setSearchHint(AppStrings.search)

        // Build the list of items.
        val rows = ItemList.Builder()

        // Built only if some landmark has no image of its own.
        val defaultIcon by lazy {
            CarIcon.Builder(
                IconCompat.createWithResource(
                    carContext, R.drawable.ic_location_pin_24
                )
            )
                .setTint(CarColor.DEFAULT)
                .build()
        }

        // Only the first rowLimit favorites become rows. A null list produces no rows.
        favoritesList?.take(rowLimit)?.map { item ->
            val landmarkModel = item.landmarkModel
            // Holds the route destination and takes the place of the constructor's reference
            // inside this lambda. If GemCall.execute yields null, an empty list is passed on to
            // pushRouteOverviewScreenIfPossible.
            val reference = GemCall.execute {
                listOf(
                    Landmark(
                        landmarkModel.name, Coordinates(landmarkModel.latitude, landmarkModel.longitude)
                    )
                )
            } ?: emptyList()
            val image: CarIcon = landmarkModel.image?.let {
                CarIcon.Builder(IconCompat.createWithBitmap(it)).build()
            } ?: defaultIcon

            Row.Builder()
                .setTitle(landmarkModel.name)
                .setImage(image)
                .apply {
                    setOnClickListener {
                        // The stack is cleared first, so the route overview is pushed directly
                        // above the root screen.
                        screenManager.popToRoot()
                        AppUtils.pushRouteOverviewScreenIfPossible(
                            carContext, screenManager, screenFactory, reference
                        )
                    }
                }
                .apply {
                    // The description line is added only when it has text, so empty descriptions
                    // don't leave a blank line above the distance.
                    if (landmarkModel.description.isNotEmpty()) {
                        this.addText(landmarkModel.description)
                    }
                }
                .addText("${landmarkModel.distance} ${landmarkModel.distanceUnit}")
                .build()
        }?.forEach(rows::addItem)

        // A loading template must not carry a list.
        if (favoritesList == null) searchTemplate.setLoading(true) else searchTemplate.setItemList(rows.build())

        return searchTemplate.build()
    }
}
