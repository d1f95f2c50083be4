package com.lorvonex.androidsphere.map.model

import android.graphics.Bitmap

/**
 * Built with no arguments, it has no image, colour 0 and empty text.
 */
data class NavMenuItem(
    var itemImage : Bitmap? = null,
    var itemImageColor : Int = 0,
    var itemText : String = ""
)
