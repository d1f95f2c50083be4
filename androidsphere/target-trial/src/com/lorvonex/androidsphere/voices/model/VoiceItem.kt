package com.lorvonex.androidsphere.voices.model

import android.graphics.Bitmap

/**
 * Every field is mutable; adapters set isSelected and isSelectable in place and then rebind the
 * row.
 */
data class VoiceItem (
    var itemImageId: String = "",
    var bmp: Bitmap? = null,
    var gender: Int = 0,
    var text: String = "",  // main item text
    var description: String? = "",
    var itemStatus: Int = 0,
    var statusBmp: Bitmap? = null,
    var statusColor: Int = 0,
    var progressVisible: Boolean = false,
    var progress: Int = 0,
    var hasDeleteAction: Boolean = false,

    var noDataText: String = "",
    var noDataDescription: String = "",

    var isSelected: Boolean = false,
    var isSelectable: Boolean = false
)
