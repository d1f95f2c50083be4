package com.lorvonex.androidsphere.map

import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.CornerFamily

/**
 * Rounds every corner of a map button by the same radius (half the height makes a round button).
 */
object SetupShapeAppearanceModelUtil {
    fun setupCornerRadius(cornerRadius: Int, button: MaterialButton) {
        button.shapeAppearanceModel = button.shapeAppearanceModel.toBuilder()
            .setAllCorners(CornerFamily.ROUNDED, cornerRadius.toFloat())
            .build()
    }
}
