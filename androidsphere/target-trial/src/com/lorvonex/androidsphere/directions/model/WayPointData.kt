package com.lorvonex.androidsphere.directions.model

import android.graphics.Bitmap

/**
 * Unlike ItemData, isEnabled defaults to true; mutating any field changes equals and hashCode.
 */
data class WayPointData(
    var wayPointBmp: Bitmap? = null,
    var text: String = "",
    var hint: String = "",
    var isMyPosition: Boolean = false,
    var isGpx: Boolean = false,
    var isFooter: Boolean = false,
    var isEnabled: Boolean = true,
    var isAddOrRemoveButtonVisible: Boolean = false
)
