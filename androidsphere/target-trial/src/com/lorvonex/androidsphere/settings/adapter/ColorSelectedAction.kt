package com.lorvonex.androidsphere.settings.adapter

import com.lorvonex.androidsphere.settings.GEMSettingsView
import com.lorvonex.androidsphere.settings.model.SettingsListItem

/**
 * Sends the chosen color to the native settings view as an int value for one item.
 */
class ColorSelectedAction(
    private val adapter: SettingsAdapter,
    private val item: SettingsListItem,
    private val color: Int
) : () -> Unit {
    override fun invoke() {
        GEMSettingsView.didChooseNewIntValue(adapter.viewId, item.sectionIndex, item.itemIndex, color)
    }
}
