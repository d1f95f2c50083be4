package com.lorvonex.androidsphere.route.model

import android.graphics.Bitmap

/**
 * Route instruction row; icon stays null and texts empty until assigned.
 */
data class RouteInstructionItem(
    var icon: Bitmap? = null,
    var simpleText: String = "",
    var detailText: String = "",
    var simpleStatusText: String = "",
    var detailStatusText: String = ""
)
