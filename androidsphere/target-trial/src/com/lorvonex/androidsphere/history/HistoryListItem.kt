package com.lorvonex.androidsphere.history

import android.graphics.Bitmap

/**
 * General view item from list of elements data
 */
data class HistoryListItem(
    var bmp: Bitmap? = null,
    var itemImageType: Int = 0,
    var text: String = "",
    var description: String = "",
    var isSelected: Boolean = false,
    var hasEditAction: Boolean = false
)
