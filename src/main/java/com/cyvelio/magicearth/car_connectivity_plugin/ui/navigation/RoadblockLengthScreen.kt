/*
 * Offers a list of roadblock lengths, each shown in the user's unit system, for a driver in
 * Android Auto. The lengths are computed once when the screen is built, and onGetTemplate turns
 * each one into a tappable row. Tapping a row sends its meter value to NavigationRepository and
 * pops the screen stack back to the screen marked "navigation".
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.navigation

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.Header
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.car.app.navigation.model.MapWithContentTemplate
import androidx.lifecycle.ViewModelProvider

import com.cyvelio.magicearth.car_connectivity_plugin.AndroidAutoSession
import com.cyvelio.magicearth.car_connectivity_plugin.MapViewModel
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.NavigationRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import com.cyvelio.magicearth.car_connectivity_plugin.ui.GemScreen
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings
import com.lorvonex.sdk.core.EUnitSystem
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.GemUtil

/**
 * Selects the length of a roadblock placed on the route ahead. The meter lengths are unit-aware:
 * 250/1000/5000 m metric, 352/1609/8046 m imperial. Choosing one places the roadblock and returns
 * to the navigation screen.
 */
class RoadblockLengthScreen(
    carContext: CarContext,
    private val session: AndroidAutoSession,
) : GemScreen(carContext) {

    /**
     * Scoped to the session rather than the screen, so every screen that asks the same session
     * gets the same MapViewModel instance; lazy defers the lookup until onCreate first uses it.
     */
    private val mapViewModel: MapViewModel by lazy {
        ViewModelProvider(session)[MapViewModel::class.java]
    }

    private data class LengthOption(val meters: Int, val label: String)

    /**
     * Runs once at construction. If GemCall.execute returns null, options is empty and the list
     * shows no rows.
     */
    private val options: List<LengthOption> = GemCall.execute {
        val unit = SettingsRepository.unitSystem
        val lengths = if (unit == EUnitSystem.Metric) {
            listOf(250, 1000, 5000)
        } else {
            listOf(352, 1609, 8046)
            // 352 m, 1609 m (1 mi), 8046 m (5 mi)
        }
        lengths.map { meters ->
            val (value, unitName) = GemUtil.getDistText(meters, unit)
            // The label is the formatted value and unit name from GemUtil.getDistText, joined by a
            // space, while meters keeps the raw value passed to the repository.
            LengthOption(meters, "$value $unitName")
        }
    } ?: emptyList()

    override fun onCreate() {
        super.onCreate()
        mapViewModel.setIsTopScreenNavigationTemplate(false)
    }

    override fun onGetTemplate(): Template {
        val listBuilder = ItemList.Builder()
        options.forEach { option ->
            listBuilder.addItem(
                Row.Builder()
                    .setTitle(option.label)
                    .setOnClickListener {
                        // The roadblock is set before popping, so the navigation screen it returns
                        // to already sees the new roadblock.
                        NavigationRepository.getInstance().setNavigationRoadBlock(option.meters)
                        screenManager.popTo("navigation")
                    }
                    .build()
            )
        }

        val contentTemplate = ListTemplate.Builder()
            .setHeader(
                Header.Builder()
                    .setStartHeaderAction(Action.BACK)
                    .setTitle(AppStrings.roadBlock)
                    .build()
            )
            .setSingleList(listBuilder.build())
            .build()

        return MapWithContentTemplate.Builder()
            .setContentTemplate(contentTemplate)
            .build()
    }
}
