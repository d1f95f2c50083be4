/*
 * Holds report data whose fields all have defaults, so SocialReportModel() with no arguments is
 * valid.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.model

import android.graphics.Bitmap

data class SocialReportModel(
    val image: Bitmap? = null,
    val text: String = "",
    val categoryId: Int = -1,
    val hasSubcategories: Boolean = false
)
