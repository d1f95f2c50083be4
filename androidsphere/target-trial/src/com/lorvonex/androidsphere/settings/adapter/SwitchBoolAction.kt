package com.lorvonex.androidsphere.settings.adapter

import com.lorvonex.androidsphere.settings.GEMSettingsView
import com.lorvonex.androidsphere.settings.model.SettingsListItem

class SwitchBoolAction(private val adapter: SettingsAdapter, private val listItem: SettingsListItem, private val isChecked: Boolean) :
    Function0<Unit> {
    /**
     * Sends the toggled value to the settings view, identified by view id, section and item index.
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
