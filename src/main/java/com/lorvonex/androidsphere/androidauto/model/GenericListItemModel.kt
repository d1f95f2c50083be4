package com.lorvonex.androidsphere.androidauto.model

import android.graphics.Bitmap

/**
 * One row of a car list: texts, icon, place, whether it opens a further list, an optional toggle,
 * and what a tap or a toggle change does.
 */
class GenericListItemModel {
    var title: String? = null
    var description: String? = null
    var distanceInMeters: Int = 0
    var icon: Bitmap? = null
    var lat: Double = 0.0
    var lon: Double = 0.0
    var browsable: Boolean = false

    /** The same flag as [browsable], under the name some screens use. */
    var isBrowsable: Boolean
        get() = browsable
        @JvmName("setIsBrowsable") set(value) {
            browsable = value
        }

    var hasToggle: Boolean = false
    var toggleChecked: Boolean = false
    var onToggleChanged: ((Boolean) -> Unit)? = null
    var onClicked: (() -> Unit)? = null
}
