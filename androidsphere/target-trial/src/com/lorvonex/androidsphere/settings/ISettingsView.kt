package com.lorvonex.androidsphere.settings

/**
 * A settings screen driven by GEMSettingsView. Indices are chapter (section) and item positions.
 */
interface ISettingsView {
    fun refresh()
    fun refreshItemState(sectionIndex: Int, itemIndex: Int, enabled: Boolean)
    fun refreshItemValue(sectionIndex: Int, itemIndex: Int, value: String)
    fun refreshItemValue(sectionIndex: Int, itemIndex: Int, value: Boolean)
    fun refreshItemDescription(sectionIndex: Int, itemIndex: Int, value: String)

    /**
     * Empty defaults let screens that show no status image, badge or progress ignore these
     * updates.
     */
    fun refreshItemStatusImage(sectionIndex: Int, itemIndex: Int) {}
    fun refreshItemStatusBadge(sectionIndex: Int, itemIndex: Int, value: String) {}
    fun refreshItemStatusProgress(sectionIndex: Int, itemIndex: Int, progress: Float) {}

    fun finish()
}
