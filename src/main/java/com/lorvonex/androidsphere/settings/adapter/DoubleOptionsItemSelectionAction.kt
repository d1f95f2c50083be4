/*
 * Records a picked option in the view model list, then asks GEMSdkCall to report the tap to the
 * native side.
 */
package com.lorvonex.androidsphere.settings.adapter

import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.settings.model.DialogListItem
import com.lorvonex.androidsphere.settings.model.SettingsListItem

class DoubleOptionsItemSelectionAction(
    private val adapter: SettingsAdapter,
    private val item: SettingsListItem
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        val currentList = adapter.viewModel.settingsList
        // item must still be in settingsList; indexOf finds the first entry equal to it.
        val index = currentList.indexOf(item)
        // The copy replaces the list entry, so the original item object keeps its old selected
        // index.
        val settingsListItem = item.copy(
            optionsListSelectedItemIndex = position
        )
        currentList[index] = settingsListItem
        GEMSdkCall.execute(OptionsListItemTapAction(adapter, item, position))
    }
}
