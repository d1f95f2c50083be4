/*
 * Shows a car-screen list for choosing an avoid-traffic option. While the screen is started, it
 * collects the view model's selected index, stores it, and calls invalidate so the template is
 * rebuilt. It then asks the view model to load the initial settings. Picking a row updates the
 * view model, broadcasts the settings with the new choice, and closes the screen.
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

class AvoidTrafficSettingsScreen(
    carContext: CarContext,
    private val viewModel: SettingsViewModel
) : GemScreen(carContext) {

    /**
     * The last index received from the view model. onGetTemplate reads it, so a new value appears
     * only after invalidate.
     */
    private var selectedIndex: Int = 0

    override fun onCreate() {
        super.onCreate()

        lifecycleScope.launch {
            // Collection is cancelled when the screen drops below STARTED and starts again when it
            // returns.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.avoidTrafficSelectedIndex.collect {
                        selectedIndex = it
                        invalidate()
                    }
                }
            }
        }

        viewModel.loadInitialAvoidTrafficSettings()
    }

    override fun onGetTemplate(): Template {
        val builder = ListTemplate.Builder()
        builder.setHeader(
            Header.Builder()
                .setTitle(viewModel.generalSettingsDisplayMap[Settings.AvoidTrafficCar].toString())
                .setStartHeaderAction(Action.BACK).build()
        )

        val listBuilder = ItemList.Builder()
            .setSelectedIndex(selectedIndex)
            .setOnSelectedListener { index ->
                viewModel.onAvoidTrafficSelected(index)
                // Uses a mutable copy so "avoidTraffic" is set to the tapped index, whatever
                // serializeSettings returned.
                val json = viewModel.serializeSettings().toMutableMap()
                json["avoidTraffic"] = index
                AppBroadcastHandler.notifySettingsUpdated(carContext, json)
                screenManager.pop()
            }

        val items = viewModel.avoidTrafficSettingsListItems
        // With no items, only the loading state is set, since a ListTemplate cannot be loading and
        // have a list at once.
        if (items.isNotEmpty()) {
            // Rows are added in items order, so a row's position is the index passed back on
            // selection.
            items.forEach { item ->
                listBuilder.addItem(
                    Row.Builder().setTitle(
                        viewModel.avoidTrafficSettingsDisplayMap[item].toString()
                    ).build()
                )
            }
            builder.setLoading(false).setSingleList(listBuilder.build())
        } else {
            builder.setLoading(true)
        }

        return builder.build()
    }
}
