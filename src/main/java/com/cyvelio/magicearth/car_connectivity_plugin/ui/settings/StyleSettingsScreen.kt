/*
 * Shows a car-screen list with two map-style toggles, elevation and satellite in day mode, both
 * backed by SettingsViewModel. onCreate collects the view model's two flows while the screen is at
 * least STARTED. It copies each emitted value into a field and calls invalidate, so onGetTemplate
 * rebuilds the rows from those fields. Toggle taps go only to view-model handlers, and a row
 * changes only when its flow emits.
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
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.cyvelio.magicearth.car_connectivity_plugin.ui.GemScreen
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings

import kotlinx.coroutines.launch

class StyleSettingsScreen(
    carContext: CarContext,
    private val viewModel: SettingsViewModel,
) : GemScreen(carContext) {

    /**
     * Both start false, so the toggles show unchecked until each flow emits its first value.
     */
    private var hasElevation = false
    private var satelliteInDayMode = false

    override fun onCreate() {
        super.onCreate()
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each collect runs in its own launch because collect suspends indefinitely; in
                // one coroutine the second flow would never be collected. repeatOnLifecycle
                // cancels both collectors below STARTED and restarts them on return.
                launch { viewModel.styleHasElevation.collect { hasElevation = it; invalidate() } }
                launch { viewModel.styleSatelliteInDayMode.collect { satelliteInDayMode = it; invalidate() } }
            }
        }
        // This runs once per onCreate, not on each lifecycle restart of the collectors.
        viewModel.loadStyleSettings()
    }

    override fun onGetTemplate(): Template {
        val itemList = ItemList.Builder()

        // Elevation enabled
        itemList.addItem(
            Row.Builder()
                .setTitle(AppStrings.elevation)
                .setToggle(
                    Toggle.Builder { viewModel.onStyleHasElevationChanged(it) }
                        .setChecked(hasElevation)
                        .setEnabled(true)
                        .build()
                )
                .build()
        )

        // Satellite in day mode only
        itemList.addItem(
            Row.Builder()
                .setTitle(AppStrings.satellite)
                .addText(AppStrings.satelliteDayOnlyDescription)
                .setToggle(
                    Toggle.Builder { viewModel.onStyleSatelliteInDayModeChanged(it) }
                        .setChecked(satelliteInDayMode)
                        .setEnabled(true)
                        .build()
                )
                .build()
        )

        // Loading is never set, so the list renders right away using the current field values.
        return ListTemplate.Builder()
            .setHeader(
                Header.Builder()
                    .setTitle(AppStrings.mapStyle)
                    .setStartHeaderAction(Action.BACK)
                    .build()
            )
            .setLoading(false)
            .setSingleList(itemList.build())
            .build()
    }
}
