package com.lorvonex.androidsphere.settings.adapter

import com.lorvonex.androidsphere.settings.GEMSettingsView
import com.lorvonex.androidsphere.settings.model.SettingsListItem

class IntTextUpdateAction(
    private val item: SettingsListItem,
    private val adapter: SettingsAdapter
) : () -> Unit {
    /**
     * Only stores the text on the item; nothing here notifies the adapter to redraw.
     */
    override fun invoke() {
        item.seekBarProgressIntText =
            GEMSettingsView.getIntTextValue(adapter.viewId, item.sectionIndex, item.itemIndex)
    }
}
