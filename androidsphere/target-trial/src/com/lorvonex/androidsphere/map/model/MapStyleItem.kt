package com.lorvonex.androidsphere.map.model

import android.graphics.Bitmap

/**
 * Every field is a var in a data class, so mutating one changes equals and hashCode.
 */
data class MapStyleItem(
    var previewBmp :Bitmap? = null,
    var imageId :Int = 0,
    var text :String = "",
    var itemStatus :Int = 0,
    var statusBmp :Bitmap? = null,
    var statusColor :Int = 0,
    var progressVisible: Boolean = false,
    var progress: Int = 0,
    var hasDeleteAction :Boolean = false,
    var isSelected :Boolean = false,
    var isSelectable :Boolean = false,
)
