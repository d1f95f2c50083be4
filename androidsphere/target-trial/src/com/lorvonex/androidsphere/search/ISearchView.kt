package com.lorvonex.androidsphere.search

/**
 * close, the busy indicator and the header/item refreshes must be implemented. The other members
 * default to empty bodies, so an implementer may ignore those callbacks.
 */
internal interface ISearchView {
    fun close()
    
    fun showBusyIndicator()
    fun hideBusyIndicator()
    
    fun refreshToolbarButtonState(btnType: Int, enabled: Boolean) {}

    fun refreshHeader()
    fun refreshItems()
    fun refreshItem(index: Int)

    fun refreshFilterImage(appRunsOnline: Boolean) {}
    fun refreshFilterText(filterText: String) {}

    fun popToView() {}
    fun openContactsView() {}
    fun scrollToIndex(index: Int) {}

    fun refreshEditButtons() {}
    fun refreshItemsSelection() {}
    fun refreshNoDataSection(text: String, description: String) {}
    fun enableItemsSelection() {}
    fun disableItemsSelection() {}
}
