package com.lorvonex.androidsphere.history

/**
 * List element structure
 */
data class HistoryPageItem(
    var pageItems: MutableList<HistoryListItem> = mutableListOf()
)
