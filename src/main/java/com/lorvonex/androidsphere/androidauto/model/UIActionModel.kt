package com.lorvonex.androidsphere.androidauto.model

import android.graphics.Bitmap
import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.CarIcon
import androidx.core.graphics.drawable.IconCompat

/**
 * One button of a car screen: a text and/or an icon (a bundled drawable by id, else a bitmap) and
 * what a tap does; or one of the host's standard actions (back, pan, app icon).
 */
class UIActionModel(
    var text: String? = null,
    var icon: Bitmap? = null,
    var iconId: Int? = null,
    var onClicked: (() -> Unit)? = null,
    private val standardAction: Action? = null
) {
    companion object {
        fun backModel() = UIActionModel(standardAction = Action.BACK)
        fun panModel() = UIActionModel(standardAction = Action.PAN)
        fun appIconModel() = UIActionModel(standardAction = Action.APP_ICON)
    }

    /** The host's action for this model; null when it has neither a text nor an icon to show. */
    fun toAction(context: CarContext): Action? {
        standardAction?.let { return it }

        val carIcon = iconId?.let { CarIcon.Builder(IconCompat.createWithResource(context, it)).build() }
            ?: icon?.let { CarIcon.Builder(IconCompat.createWithBitmap(it)).build() }
        if (text.isNullOrEmpty() && carIcon == null)
            return null

        return Action.Builder().apply {
            if (!text.isNullOrEmpty()) setTitle(text!!)
            if (carIcon != null) setIcon(carIcon)
            setOnClickListener { onClicked?.invoke() }
        }.build()
    }
}
