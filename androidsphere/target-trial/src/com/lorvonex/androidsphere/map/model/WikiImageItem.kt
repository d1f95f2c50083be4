package com.lorvonex.androidsphere.map.model

import android.graphics.Bitmap

/**
 * Both fields are nullable, so an entry can hold just an image or just a description.
 */
data class WikiImageItem(
    var bitmap: Bitmap?,
    var description: String?
)
