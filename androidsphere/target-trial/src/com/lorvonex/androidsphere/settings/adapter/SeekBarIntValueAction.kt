package com.lorvonex.androidsphere.settings.adapter

import com.lorvonex.androidsphere.settings.GEMSettingsView
import com.lorvonex.androidsphere.settings.model.SettingsListItem

class SeekBarIntValueAction(
    private val adapter: SettingsAdapter,
    private val item: SettingsListItem,
    private val value: Float
) : () -> Unit {
    /**
     * toInt truncates toward zero: 3.9 becomes 3, -2.7 becomes -2.
     */
    override fun invoke() {
        GEMSettingsView.didChooseNewIntValue(adapter.viewId, item.sectionIndex, item.itemIndex, value.toInt())
    }
}
