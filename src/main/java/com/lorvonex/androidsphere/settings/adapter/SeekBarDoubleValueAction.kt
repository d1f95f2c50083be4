/*
 * Reports a seek bar value to the native settings view as a Double; the Float is widened, so 0.1f
 * arrives as 0.10000000149011612.
 */
package com.lorvonex.androidsphere.settings.adapter

import com.lorvonex.androidsphere.settings.GEMSettingsView
import com.lorvonex.androidsphere.settings.model.SettingsListItem

class SeekBarDoubleValueAction(
    private val adapter: SettingsAdapter,
    private val item: SettingsListItem,
    private val value: Float
) : () -> Unit {
    override fun invoke() {
        GEMSettingsView.didChooseNewDoubleValue(adapter.viewId, item.sectionIndex, item.itemIndex, value.toDouble())
    }
}
