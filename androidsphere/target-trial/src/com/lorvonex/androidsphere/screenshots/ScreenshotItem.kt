package com.lorvonex.androidsphere.screenshots

import android.graphics.Bitmap

/**
 * A placeholder row until loaded: bmp stays null until the image loader decodes the file at path.
 */
data class ScreenshotItem(
   var bmp: Bitmap? = null,
   var text: String = "",
   var path: String = "",
   var isSelected: Boolean = false,
   var hasDeleteAction: Boolean = false
)
