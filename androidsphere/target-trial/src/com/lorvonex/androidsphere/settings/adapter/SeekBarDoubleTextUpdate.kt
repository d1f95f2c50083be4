package com.lorvonex.androidsphere.settings.adapter

import com.lorvonex.androidsphere.settings.GEMSettingsView
import com.lorvonex.androidsphere.settings.model.SettingsListItem

/**
 * Refreshes the item's secondary slider text from the settings view, keyed by view id, section and
 * item.
 */
class SeekBarDoubleTextUpdate(
    private val listItem: SettingsListItem,
    private val adapter: SettingsAdapter,
) : Function0<Unit> {
    override fun invoke() {
        listItem.seekBarProgressDoubleText =
            GEMSettingsView.getDoubleTextValue(
                adapter.viewId,
                listItem.sectionIndex, listItem.itemIndex
            )
    }
}
