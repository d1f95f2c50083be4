package com.lorvonex.androidsphere.route.model

import android.graphics.Bitmap

/**
 * The bitmap is nullable and defaults to null; every other field has a non-null default.
 */
data class RouteDescriptionListItem(
    var bmp: Bitmap? = null,
    var text: String = "",
    var description: String = "",
    var descriptionColor: Int = 0,
    var statusText: String = "",
    var statusDescription: String = ""
)
