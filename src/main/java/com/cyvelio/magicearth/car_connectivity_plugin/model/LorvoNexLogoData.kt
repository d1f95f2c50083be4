/*
 * Wraps a logo bitmap as one kind of BasicShapeDrawerModel.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.model

import android.graphics.Bitmap

data class LorvoNexLogoData(val lorvoNexLogo: Bitmap) : BasicShapeDrawerModel()
