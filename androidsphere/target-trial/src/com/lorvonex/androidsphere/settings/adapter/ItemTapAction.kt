package com.lorvonex.androidsphere.settings.adapter

import com.lorvonex.androidsphere.settings.GEMSettingsView
import com.lorvonex.androidsphere.settings.model.SettingsListItem

class ItemTapAction(
    private val adapter: SettingsAdapter,
    private val listItem: SettingsListItem,
) : Function0<Unit> {
    /**
     * Reports a tap on this row to the settings view, keyed by section and item index.
     */
    override fun invoke() {
        GEMSettingsView.didTapItem(adapter.viewId, listItem.sectionIndex, listItem.itemIndex)
    }
}
