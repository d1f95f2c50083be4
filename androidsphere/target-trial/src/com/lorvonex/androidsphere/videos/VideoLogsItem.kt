package com.lorvonex.androidsphere.videos

import android.graphics.Bitmap

/**
 * Every property has a default, so VideoLogsItem() builds an empty item. All fields are mutable
 * and part of equals/hashCode, so changing one changes its hash.
 */
data class VideoLogsItem(
    var bmp: Bitmap? = null,
    var text: String = "",
    var path: String = "",
    var description: String = "",
    var departure: String = "",
    var destination: String = "",
    var duration: String = "",
    var statusBmp: Bitmap? = null,
    var statusText: String = "",
    var progressVisible: Boolean = false,
    var progress: Int = 0,
    var isOldFormat: Boolean = false,
    var isUploaded: Boolean = false,
    var isSelected: Boolean = false,
    var isExportingToAlbum: Boolean = false,
    var isExportedToAlbum: Boolean = false,
    var hasDeleteAction: Boolean = false,
    var hasUploadAction: Boolean = false,
    var hasCancelUploadAction: Boolean = false,
    var hasSaveAction: Boolean = false,
    var hasLockAction: Boolean = false
)
