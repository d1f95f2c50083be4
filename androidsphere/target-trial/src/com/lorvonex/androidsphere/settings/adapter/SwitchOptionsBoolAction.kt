package com.lorvonex.androidsphere.settings.adapter

import com.lorvonex.androidsphere.settings.GEMSettingsView
import com.lorvonex.androidsphere.settings.model.SettingsListItem

class SwitchOptionsBoolAction(
    private val adapter: SettingsAdapter,
    private val listItem: SettingsListItem,
    private val isChecked: Boolean,
) : Function0<Unit> {
    /**
     * Passes the switch's new checked state to the settings view for this section and item.
     */
    override fun invoke() {
        GEMSettingsView.didChooseNewBoolValue(
            adapter.viewId,
            listItem.sectionIndex,
            listItem.itemIndex,
            isChecked
        )
    }
}
