package com.lorvonex.androidsphere.directions.model

import android.graphics.drawable.Drawable

/**
 * Every field has a default, so ChooseRouteTypeItem() is valid; bitmap may be null.
 */
data class ChooseRouteTypeItem(
    val title: String = "", val bitmap: Drawable? = null
)
