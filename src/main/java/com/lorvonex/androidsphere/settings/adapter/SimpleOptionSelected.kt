/*
 * Callback taking the chosen option index: it first replaces the row in the view model's
 * settingsList with a copy whose optionsListSelectedItemIndex is that index, then hands the report
 * of the choice to GEMSdkCall.execute.
 */
package com.lorvonex.androidsphere.settings.adapter

import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.settings.GEMSettingsView
import com.lorvonex.androidsphere.settings.model.DialogListItem
import com.lorvonex.androidsphere.settings.model.SettingsListItem

class SimpleOptionSelected(
    private val adapter: SettingsAdapter,
    private val listItem: SettingsListItem,
) : Function1<Int, Unit> {
    override fun invoke(which: Int) {
        adapter.viewModel.settingsList.apply {
            // The row is located by indexOf using the object captured at construction, so the
            // replacement lands at that row's position.
            val index = indexOf(listItem)
            set(
                index,
                listItem.copy(
                    optionsListSelectedItemIndex = which
                )
            )
        }

        // The local list is updated before this call is wrapped, so the stored selection changes
        // first.
        GEMSdkCall.execute {
            GEMSettingsView.didTapOptionsListItem(
                adapter.viewId,
                listItem.sectionIndex,
                listItem.itemIndex,
                which,
            )
        }
    }
}
