/*
 * Shows a car-screen list for picking the preferred vehicle from the options the view model holds.
 * While the screen is at least started, each selected index the view model emits is stored and the
 * template is rebuilt. On creation the screen asks the view model to load its initial settings.
 * Choosing a row records the choice, broadcasts the serialized settings and closes the screen.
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

class PreferredVehicleSettingsScreen(carContext: CarContext, private val viewModel: SettingsViewModel) :
    GemScreen(carContext) {
    /**
     * Holds the last collected selection and starts at 0, so until a value arrives the first row
     * is highlighted.
     */
    private var selectedIndex = 0

    override fun onCreate() {
        super.onCreate()
        lifecycleScope.launch {
            // Collection stops when the screen drops below STARTED and resumes when it returns, so
            // no rebuild is requested while the screen is stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.preferredVehicleSelectedIndex.collect {
                        selectedIndex = it
                        invalidate()
                    }
                }
            }
        }
        viewModel.loadInitialPreferredVehicleSettings()
    }

    override fun onGetTemplate(): Template {
        val templateBuilder = ListTemplate.Builder()

        val header = Header.Builder().apply {
            setStartHeaderAction(Action.BACK)
            setTitle(viewModel.generalSettingsDisplayMap[Settings.AndroidAutoPreferredVehicle].toString())
        }.build()
        templateBuilder.setHeader(header)

        val settingsListBuilder = ItemList.Builder()
        settingsListBuilder.setSelectedIndex(selectedIndex)
        // The view model is updated before serializeSettings, so the broadcast map includes the
        // new choice; the screen is popped afterwards.
        settingsListBuilder.setOnSelectedListener {
            viewModel.onPreferredVehicleSelected(it)
            val settingsMap = viewModel.serializeSettings()
            AppBroadcastHandler.notifySettingsUpdated(carContext, settingsMap)
            screenManager.pop()
        }

        val listItems = viewModel.preferredVehicleSettingsListItems
        // An empty item list means the options are not loaded yet, so a loading template without a
        // list is returned until a later invalidate rebuilds it.
        return if (listItems.isNotEmpty()) {
            for (settings in listItems) {
                settingsListBuilder.addItem(
                    Row.Builder().setTitle(viewModel.preferredVehicleSettingsDisplayMap[settings].toString()).build()
                )
            }
            templateBuilder.setLoading(false).setSingleList(settingsListBuilder.build()).build()
        } else {
            templateBuilder.setLoading(true).build()
        }
    }
}
