package com.lorvonex.androidsphere.settings.adapter

import com.lorvonex.androidsphere.settings.GEMSettingsView
import com.lorvonex.androidsphere.settings.model.SettingsListItem

class DoubleTextUpdateAction(
    private val item: SettingsListItem,
    private val adapter: SettingsAdapter
) : () -> Unit {
    /**
     * Only stores the text on the item; nothing here notifies the adapter to redraw.
     */
    override fun invoke() {
        item.seekBarProgressDoubleText =
            GEMSettingsView.getDoubleTextValue(adapter.viewId, item.sectionIndex, item.itemIndex)

    }
}
