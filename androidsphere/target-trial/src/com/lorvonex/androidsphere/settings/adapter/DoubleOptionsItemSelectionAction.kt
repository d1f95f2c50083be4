package com.lorvonex.androidsphere.settings.adapter

import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.settings.model.DialogListItem
import com.lorvonex.androidsphere.settings.model.SettingsListItem

class DoubleOptionsItemSelectionAction(
    private val adapter: SettingsAdapter,
    private val item: SettingsListItem
) : (position: Int) -> Unit {
    override fun invoke(position: Int) {
        val currentList = adapter.viewModel.settingsList
        // The item must still be in the list; indexOf returns -1 otherwise and the assignment
        // below throws.
        val index = currentList.indexOf(item)
        // An entry that is not a DialogListItem leaves an empty subtitle.
        val settingsListItem = item.copy(
            subTitle = (item.optionsList[position] as DialogListItem?)?.text.orEmpty(),
            selectedOptionsIndex = position
        )
        currentList[index] = settingsListItem
        GEMSdkCall.execute(OptionsListItemTapAction(adapter, item, position))
    }
}
