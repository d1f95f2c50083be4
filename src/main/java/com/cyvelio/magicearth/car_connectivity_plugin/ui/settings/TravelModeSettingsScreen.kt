/*
 * Shows a car-screen list of travel modes and lets the driver pick one. The screen mirrors the
 * view model's selected index through a flow collected while started, and rebuilds the template on
 * each change. Picking a row maps its list position to a persisted index, stores it, broadcasts
 * the serialized settings and closes the screen.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.settings

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.Header
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.AppBroadcastHandler
import com.cyvelio.magicearth.car_connectivity_plugin.model.Settings
import com.cyvelio.magicearth.car_connectivity_plugin.ui.GemScreen

import kotlinx.coroutines.launch

class TravelModeSettingsScreen(carContext: CarContext, private val viewModel: SettingsViewModel) :
    GemScreen(carContext) {

    /**
     * Highlighted row position, 0 until the view model's flow emits a value.
     */
    private var selectedIndex = 0

    override fun onCreate() {
        super.onCreate()
        lifecycleScope.launch {
            // Collection runs only while the screen is at least STARTED and restarts after each
            // stop, so invalidate is not called on a stopped screen.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.travelModeSelectedIndex.collect {
                        selectedIndex = it
                        invalidate()
                    }
                }
            }
        }
        viewModel.loadInitialTravelModeSettings()
    }

    override fun onGetTemplate(): Template {
        val list = ItemList.Builder().setSelectedIndex(selectedIndex)
            .setOnSelectedListener { index ->
                viewModel.persistIndexForListIndex(index)?.let { persistedIndex ->
                    viewModel.onTravelModeSelected(persistedIndex)
                    AppBroadcastHandler.notifySettingsUpdated(carContext, viewModel.serializeSettings())
                    screenManager.pop()
                }
            }

        val templateBuilder = ListTemplate.Builder()
            .setHeader(
                Header.Builder()
                    .setStartHeaderAction(Action.BACK)
                    .setTitle(viewModel.generalSettingsDisplayMap[Settings.TravelModeCar].toString())
                    .build()
            )

        val modeOptions = viewModel.travelModelSettingsListItems

        // With no options yet, the template shows a loading state and no list.
        if (modeOptions.isNotEmpty()) {
            modeOptions.forEach { option ->
                list.addItem(
                    Row.Builder()
                        .setTitle(viewModel.travelModeSettingsDisplayMap[option].toString())
                        .build()
                )
            }
            templateBuilder.setLoading(false).setSingleList(list.build())
        } else {
            templateBuilder.setLoading(true)
        }

        return templateBuilder.build()
    }
}
