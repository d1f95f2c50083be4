package com.lorvonex.androidsphere.maps.model

import android.graphics.Bitmap

/**
 * One row of the update maps list; status overlay starts hidden at zero progress.
 */
data class UpdateMapsItem(
    var bmp: Bitmap? = null,
    var text: String = "",
    var description: String = "",
    var statusBmp: Bitmap? = null,
    var statusProgress: Int = 0,
    var statusVisible: Boolean = false
)
