package com.lorvonex.androidsphere.directions.model

import android.graphics.Bitmap

/**
 * isEnabled defaults to false; mutable fields change hashCode, so don't mutate inside hashed
 * collections.
 */
data class ItemData(
    var itemBmp: Bitmap? = null,
    var text: String = "",
    var description: String = "",
    var isEnabled: Boolean = false
) {}
