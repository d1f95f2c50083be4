package com.lorvonex.androidsphere.settings.adapter

import com.lorvonex.androidsphere.settings.GEMSettingsView

class ProgressItemTapAction (
    private val adapter: SettingsAdapter,
    private val vh: SettingsAdapter.ProgressVH
) : () -> Unit {
    /**
     * The position is read when the action runs, so it targets the row bound to the holder at that
     * moment.
     */
    override fun invoke() {
        GEMSettingsView.didTapItem(
            adapter.viewId,
            adapter.currentList[vh.bindingAdapterPosition].sectionIndex,
            adapter.currentList[vh.bindingAdapterPosition].itemIndex
        )
    }
}
