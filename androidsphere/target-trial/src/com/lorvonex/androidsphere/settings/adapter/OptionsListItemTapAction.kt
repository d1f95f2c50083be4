package com.lorvonex.androidsphere.settings.adapter

import com.lorvonex.androidsphere.settings.GEMSettingsView
import com.lorvonex.androidsphere.settings.model.SettingsListItem

/**
 * Reports the picked option position to the native view, keyed by section and item index.
 */
class OptionsListItemTapAction (
    private val adapter: SettingsAdapter,
    private val item: SettingsListItem,
    private val selectedPosition: Int
) : () -> Unit {
    override fun invoke() {
        GEMSettingsView.didTapOptionsListItem(adapter.viewId, item.sectionIndex, item.itemIndex, selectedPosition)
    }
}
