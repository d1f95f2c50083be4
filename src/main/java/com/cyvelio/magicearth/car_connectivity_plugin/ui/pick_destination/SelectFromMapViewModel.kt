/*
 * Supplies fixed button lists in display order: zoom in and out for the map strip, and Close then
 * Done for the main strip.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.pick_destination

import androidx.lifecycle.ViewModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.ActionStripModel

class SelectFromMapViewModel: ViewModel() {

    fun getVerticalActionStripItems(): List<ActionStripModel> {
        return listOf(
            ActionStripModel.ZoomIn,
            ActionStripModel.ZoomOut,
        )
    }

    fun getHorizontalActionStripItems(): List<ActionStripModel> {
        return listOf(
            ActionStripModel.Close,
            ActionStripModel.Done,
        )
    }
}
