package com.lorvonex.androidsphere.whatsnew

/**
 * One page: a title and a list of Int entries, both empty by default so it can be filled later.
 */
data class WhatsNewPageItem(
    var title: String = "",
    var pageItems: MutableList<Int> = mutableListOf()
)
