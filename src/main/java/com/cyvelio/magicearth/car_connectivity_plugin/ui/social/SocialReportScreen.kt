/*
 * Shows the social report categories as a grid over the map. Tapping a category that has
 * subcategories pushes a new screen for it, and tapping any other category sends a report through
 * the view model. onCreate loads the list and decides whether the roadblock tile is shown, and
 * onGetTemplate only reads what onCreate stored. The outcome of a report comes back through
 * viewModel.events: success pops back to the "navigation" screen, and an error shows a dialog
 * whose OK button pops back there.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.social

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.CarIcon
import androidx.car.app.model.GridItem
import androidx.car.app.model.GridTemplate
import androidx.car.app.model.Header
import androidx.car.app.model.ItemList
import androidx.car.app.model.Template
import androidx.car.app.navigation.model.MapWithContentTemplate
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.cyvelio.magicearth.car_connectivity_plugin.AndroidAutoSession
import com.cyvelio.magicearth.car_connectivity_plugin.MapViewModel
import com.cyvelio.magicearth.car_connectivity_plugin.R
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.NavigationRepository
import com.cyvelio.magicearth.car_connectivity_plugin.model.DialogButtonModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.SocialReportModel
import com.cyvelio.magicearth.car_connectivity_plugin.ui.GemScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.ScreenFactory
import com.cyvelio.magicearth.car_connectivity_plugin.ui.dialog.DialogScreen
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings
import com.lorvonex.sdk.core.SocialReportsOverlayCategory
import com.lorvonex.sdk.util.GemCall
import kotlinx.coroutines.launch

class SocialReportScreen(
    internal val carContext: CarContext,
    private val session: AndroidAutoSession,
    private val screenFactory: ScreenFactory,
    private val category: SocialReportsOverlayCategory? = null
) : GemScreen(carContext) {

    /**
     * Scoped to this screen rather than the session, so each screen in the category stack has its
     * own view model and its own remembered category list. The icon size is the turn_image_size
     * dimension truncated to an int.
     */
    internal val viewModel by lazy {
        val turnIconSize = carContext.resources
            .getDimension(R.dimen.turn_image_size).toInt()
        ViewModelProvider(
            this,
            SocialReportViewModelFactory(turnIconSize)
        )[SocialReportViewModel::class.java]
    }

    /**
     * Scoped to the session, so this instance is shared with the other screens of the same
     * session.
     */
    private val mapViewModel by lazy {
        ViewModelProvider(session)[MapViewModel::class.java]
    }

    /**
     * Filled once in onCreate and only read by onGetTemplate, so the grid is not refreshed while
     * this screen stays on the stack.
     */
    private var socialReportList: List<SocialReportModel> = listOf()
    private var isNavigating = false

    override fun onCreate() {
        super.onCreate()
        
        // Tells the shared map state that the top screen is no longer a navigation template.
        mapViewModel.setIsTopScreenNavigationTemplate(value = false)
        
        lifecycleScope.launch {
            // The collector runs only while the screen is at least STARTED and is cancelled when
            // it stops. Events emitted while it is stopped are not handled by this collector.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.events.collect { event ->
                        when (event) {
                            is SocialReportEvent.Error -> {
                                val button = DialogButtonModel(AppStrings.ok) {
                                    // Pops every screen above the one marked "navigation", which
                                    // includes any stacked subcategory screens.
                                    screenManager.popTo("navigation")
                                }
                                val dialog = DialogScreen(
                                    carContext,
                                    event.message,
                                    listOf(button),
                                    true
                                )
                                screenManager.push(dialog)
                            }
                            SocialReportEvent.Success -> {
                                // Ends the whole reporting flow at once, however deep in
                                // subcategories the tap was made.
                                screenManager.popTo("navigation")
                            }
                        }
                    }
                }
            }
        }

        // Prepare a new report only at the top level
        if (category == null) {
            // Only the root screen starts a report, so subcategory screens send against the report
            // prepared here.
            viewModel.prepareReport()
        }

        socialReportList = viewModel.getSocialReportsList(category)
        
        // Check navigation state
        // Roadblock is available only when navigating and not in subcategory
        isNavigating = category == null && NavigationRepository.getInstance().isNavigationActive()
    }

    override fun onGetTemplate(): Template {
        // Uses the category name, or the generic report title when there is no category or the
        // call yields null.
        val title = GemCall.execute { category?.name } ?: AppStrings.reportEvent
        val gridTemplate = GridTemplate.Builder()
            .setHeader(
                Header.Builder()
                    .setTitle(title)
                    .setStartHeaderAction(Action.BACK)
                    .build()
            )

        val gridItemListBuilder = ItemList.Builder()
        socialReportList.map { model ->
            val icon = model.image?.let {
                CarIcon.Builder(IconCompat.createWithBitmap(it)).build()
            } ?: CarIcon.ERROR

            GridItem.Builder()
                .setTitle(model.text)
                .setImage(icon)
                .setOnClickListener {
                    if (model.hasSubcategories) {
                        screenManager.push(
                            screenFactory.createSocialReportScreen(
                                viewModel.getSelectedCategory(model.categoryId)
                            )
                        )
                    } else {
                        // No result is handled here; it arrives later as an event on the collector
                        // started in onCreate.
                        viewModel.sendReport(model.categoryId)
                    }
                }
                .build()
        }.forEach { item ->
            gridItemListBuilder.addItem(item)
        }

        val roadBlock = GridItem.Builder()
            .setTitle(AppStrings.roadBlock)
            .setImage(
                CarIcon.Builder(
                    IconCompat.createWithResource(
                        carContext,
                        R.drawable.ic_roadblock_24
                    )
                ).build()
            )
            .setOnClickListener { screenManager.push(screenFactory.createRoadblockLengthScreen()) }
            .build()

        // Show roadblock option only when navigating and at top level (not in subcategory)
        if (isNavigating) {
            // The tile is always built but is added only when isNavigating was set in onCreate.
            gridItemListBuilder.addItem(roadBlock)
        }

        gridTemplate.setSingleList(gridItemListBuilder.build())
        // Wrapping the grid in a map template keeps the map visible behind the grid.
        return MapWithContentTemplate.Builder()
            .setContentTemplate(gridTemplate.build())
            .build()
    }
}
