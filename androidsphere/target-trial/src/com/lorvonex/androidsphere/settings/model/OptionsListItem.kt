package com.lorvonex.androidsphere.settings.model

import android.graphics.Bitmap

/**
 * selectedItemIndex starts at 0, the first position, until another is chosen.
 */
data class OptionsListItem(
    var icon: Bitmap? = null,
    var text: String = "",
    var description: String = "",
    var selectedItemIndex: Int = 0,
)
