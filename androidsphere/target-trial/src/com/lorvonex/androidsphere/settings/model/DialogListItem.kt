package com.lorvonex.androidsphere.settings.model

import android.graphics.Bitmap

/**
 * A row in an options list; icon may be null, texts default empty.
 */
data class DialogListItem(
    var icon: Bitmap? = null,
    var text: String = "",
    var description: String = ""
)
