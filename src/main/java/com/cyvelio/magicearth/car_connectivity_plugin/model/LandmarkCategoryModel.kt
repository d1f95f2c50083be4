/*
 * Landmark category entry; defaults give id -1, empty name, no image, not imported.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.model

import android.graphics.Bitmap

data class LandmarkCategoryModel(
    val categoryId: Int = -1,
    val categoryName: String = "",
    val image: Bitmap? = null,
    val isImportedStore: Boolean = false,
)
