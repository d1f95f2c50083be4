/*
 * Shows the general settings as a list on the car screen and sends changes back to the phone app.
 * While the screen is at least STARTED, it collects the view model's settings list into a cached
 * field and redraws, and it reloads that list whenever a reload signal arrives. Each redraw turns
 * every cached item into one row. A row either opens a detail screen for that setting or shows a
 * toggle. A toggle change updates the view model and then broadcasts the full serialized settings,
 * with the changed key forced to the new value.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.settings

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.Header
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.car.app.model.Toggle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.cyvelio.magicearth.car_connectivity_plugin.AndroidAutoSession
import com.cyvelio.magicearth.car_connectivity_plugin.MapViewModel
import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.AppBroadcastHandler
import com.cyvelio.magicearth.car_connectivity_plugin.model.Settings
import com.cyvelio.magicearth.car_connectivity_plugin.model.SettingsWithValue
import com.cyvelio.magicearth.car_connectivity_plugin.ui.GemScreen
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings
import kotlinx.coroutines.launch

/**
 * Takes the session as well as the car context so that map state can be shared with other screens.
 */
class GeneralSettingsScreen(
    private val carContext: CarContext,
    private val session: AndroidAutoSession,
) : GemScreen(carContext) {
    /**
     * Scoped to this screen through ViewModelProvider(this), and passed on to every detail screen
     * this list opens.
     */
    private val viewModel: SettingsViewModel by lazy {
        ViewModelProvider(this)[SettingsViewModel::class.java]
    }
    /**
     * Uses the session as its owner, so the map state is shared with anything else that asks the
     * session for MapViewModel.
     */
    private val mapViewModel: MapViewModel by lazy {
        ViewModelProvider(session)[MapViewModel::class.java]
    }
    /**
     * Snapshot read by onGetTemplate. It stays empty until the first emission, so the first draw
     * shows the no-items message.
     */
    private var generalSettingsListItems: List<SettingsWithValue<*>> = emptyList()

    override fun onCreate() {
        super.onCreate()

        lifecycleScope.launch {
            // The collectors are cancelled when the screen drops below STARTED and are launched
            // again when it returns, so no redraw is requested while the screen is stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.generalSettingsListItems.collect { generalSettings ->
                        generalSettingsListItems = generalSettings
                        // Asks the host to call onGetTemplate again, which rebuilds every row from
                        // the new snapshot.
                        invalidate()
                    }
                }
                launch {
                    viewModel.generalSettingsNotifyReload.collect {
                        // This collector only starts the reload. It changes neither the cached
                        // list nor the drawn rows itself.
                        viewModel.loadGeneralSettingsListItems()
                    }
                }
            }
        }
    }

    override fun onGetTemplate(): Template {
        val itemListBuilder = ItemList.Builder()

        // The list is still built with zero rows, and the host shows this message in their place.
        if (generalSettingsListItems.isEmpty()) {
            itemListBuilder.setNoItemsMessage(AppStrings.noResults)
        }

        for (item in generalSettingsListItems) {
            // A setting with no entry in the display map gets the title "null", because toString
            // on a null value returns that text.
            val rowBuilder = Row.Builder()
                .setTitle(viewModel.generalSettingsDisplayMap[item.setting].toString())

            when (item.setting) {
                Settings.TravelModeCar,
                Settings.TravelModeTruck,
                Settings.AvoidTrafficCar,
                Settings.AvoidTrafficTruck,
                Settings.Style,
                Settings.AndroidAutoPreferredVehicle,
                -> {
                    rowBuilder.setBrowsable(true)
                    // The detail screen is created while the template is built, not when the row
                    // is tapped. Every tap on this row pushes that same instance.
                    val gemScreen = when (item.setting) {
                        is Settings.AndroidAutoPreferredVehicle -> {
                            PreferredVehicleSettingsScreen(carContext, viewModel)
                        }
                        is Settings.TravelModeCar,
                        is Settings.TravelModeTruck,
                        -> {
                            TravelModeSettingsScreen(carContext, viewModel)
                        }
                        is Settings.AvoidTrafficCar,
                        is Settings.AvoidTrafficTruck,
                        -> {
                            AvoidTrafficSettingsScreen(carContext, viewModel)
                        }
                        is Settings.Style -> {
                            StyleSettingsScreen(carContext, viewModel)
                        }
                        else -> {
                            /* never reached */
                            continue
                        }
                    }
                    rowBuilder.setOnClickListener {
                        screenManager.push(gemScreen)
                    }
                }
                is Settings.NavigateInNorthUpModeCar,
                is Settings.NavigateInNorthUpModeTruck,
                -> {
                    // The order matters. The view model is updated first, then the map refreshes
                    // north-up mode, and only then are the settings serialized. Setting "northUp"
                    // directly makes the broadcast carry isChecked whatever the serialized map
                    // holds.
                    val onCheckedChangeListener = Toggle.OnCheckedChangeListener { isChecked ->
                        viewModel.onToggleCheckChanged(item.setting, isChecked)
                        mapViewModel.refreshNorthUpMode()
                        val gemSettings = viewModel.serializeSettings().toMutableMap()
                        gemSettings["northUp"] = isChecked
                        AppBroadcastHandler.notifySettingsUpdated(carContext, gemSettings)
                    }
                    rowBuilder.setToggle(
                        Toggle.Builder(onCheckedChangeListener)
                            .setChecked(item.value as Boolean)
                            .setEnabled(true)
                            .build()
                    )
                }
                is Settings.AvoidMotorwaysCar,
                is Settings.AvoidMotorwaysTruck,
                is Settings.AvoidTollRoadsCar,
                is Settings.AvoidTollRoadsTruck,
                is Settings.AvoidUnpavedRoadsCar,
                is Settings.AvoidUnpavedRoadsTruck,
                is Settings.AvoidFerriesCar,
                is Settings.AvoidFerriesTruck,
                -> {
                    // Car and truck variants share one broadcast key, and at most one of the four
                    // checks below matches. For example, switching AvoidFerriesTruck on sets
                    // gemSettings["avoidFerries"] to true and leaves the other keys as serialized.
                    val onCheckedChangeListener = Toggle.OnCheckedChangeListener { isChecked ->
                        viewModel.onToggleCheckChanged(item.setting, isChecked)
                        val gemSettings = viewModel.serializeSettings().toMutableMap()
                        if (item.setting is Settings.AvoidMotorwaysCar
                            || item.setting is Settings.AvoidMotorwaysTruck
                        ) {
                            gemSettings["avoidMotorways"] = isChecked
                        }
                        if (item.setting is Settings.AvoidTollRoadsCar
                            || item.setting is Settings.AvoidTollRoadsTruck
                        ) {
                            gemSettings["avoidTollRoads"] = isChecked
                        }
                        if (item.setting is Settings.AvoidFerriesCar
                            || item.setting is Settings.AvoidFerriesTruck
                        ) {
                            gemSettings["avoidFerries"] = isChecked
                        }
                        if (item.setting is Settings.AvoidUnpavedRoadsCar
                            || item.setting is Settings.AvoidUnpavedRoadsTruck
                        ) {
                            gemSettings["avoidUnpavedRoads"] = isChecked
                        }
                        AppBroadcastHandler.notifySettingsUpdated(carContext, gemSettings)
                    }
                    rowBuilder.setToggle(
                        Toggle.Builder(onCheckedChangeListener)
                            .setChecked(item.value as Boolean)
                            .setEnabled(true)
                            .build()
                    )
                }
                else -> {}
            }
            // Settings not matched above still get a row, with a title only and no click or
            // toggle.
            itemListBuilder.addItem(rowBuilder.build())
        }

        // Loading is set to false because the list is already complete or shows its empty message.
        // The back action leaves this screen.
        return ListTemplate.Builder()
            .setHeader(
                Header.Builder()
                    .setTitle(AppStrings.settings)
                    .setStartHeaderAction(Action.BACK)
                    .build()
            )
            .setLoading(false)
            .setSingleList(itemListBuilder.build())
            .build()
    }
}
