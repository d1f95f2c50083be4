package com.cyvelio.magicearth.car_connectivity_plugin.model

import android.graphics.Bitmap

// Model class holding the icon of a map pin
data class MapPinData(
    val pinImage: Bitmap,
) : BasicShapeDrawerModel()
