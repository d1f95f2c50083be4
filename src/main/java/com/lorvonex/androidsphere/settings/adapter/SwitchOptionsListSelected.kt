/*
 * Callback for the index picked in an option-row list: it swaps the row in settingsList for a copy
 * carrying that index as optionsListSelectedItemIndex, then reports it through GEMSdkCall.execute.
 */
package com.lorvonex.androidsphere.settings.adapter

import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.settings.GEMSettingsView
import com.lorvonex.androidsphere.settings.model.DialogListItem
import com.lorvonex.androidsphere.settings.model.SettingsListItem

class SwitchOptionsListSelected(
    private val adapter: SettingsAdapter,
    private val listItem: SettingsListItem,
) : Function1<Int, Unit> {
    override fun invoke(which: Int) {
        adapter.viewModel.settingsList.apply {
            // The position comes from indexOf on the captured row object.
            val index = indexOf(listItem)
            set(
                index,
                listItem.copy(
                    optionsListSelectedItemIndex = which
                )
            )
        }

        // The report is queued only after the list already holds the updated copy.
        GEMSdkCall.execute {
            GEMSettingsView.didTapOptionsListItem(
                adapter.viewId,
                listItem.sectionIndex,
                listItem.itemIndex,
                which
            )
        }
    }
}
