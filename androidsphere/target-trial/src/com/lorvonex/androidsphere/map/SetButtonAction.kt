package com.lorvonex.androidsphere.map

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View

import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.map.MapActivity.TMapButtonType
import com.lorvonex.androidsphere.R

import kotlin.jvm.internal.Ref

/**
 * Styles a map button for one type: tag, background tint, icon, icon size and click handler. The
 * same button is returned so calls can be chained.
 */
internal class SetButtonAction(
    private val type: Int,
    private val activity: MapActivity,
    private val cancelButton: Ref.BooleanRef,
    private val iconDrawable: Drawable?
) : Function1<MaterialButton, MaterialButton?> {
    override fun invoke(button: MaterialButton): MaterialButton {
        button.setTag(type)
        // Microphone on is red and microphone off is green. Cancel, close, remove, exit, share and
        // go-to-GPS buttons follow the night theme. Every other type uses the primary light
        // colour.
        button.setBackgroundTintList(
            if (type == TMapButtonType.EMicrophoneOn.ordinal) {
                ContextCompat.getColorStateList(
                    activity,
                    R.color.microphone_button_red
                )
            } else if (type == TMapButtonType.EMicrophoneOff.ordinal) {
                ContextCompat.getColorStateList(
                    activity,
                    R.color.microphone_button_green
                )
            } else if (type == TMapButtonType.ECancelRouting.ordinal ||
                type == TMapButtonType.ECancelRoadblockDefinition.ordinal ||
                type == TMapButtonType.ECloseLocationDetails.ordinal ||
                type == TMapButtonType.ERemoveLandmarksGroup.ordinal ||
                type == TMapButtonType.ERemovePolyline.ordinal ||
                type == TMapButtonType.EExitPlaybackMode.ordinal ||
                type == TMapButtonType.EShareRoute.ordinal ||
                type == TMapButtonType.EGoToGpsPosition.ordinal
            ) {
                ContextCompat.getColorStateList(
                    activity,
                    if (activity.isNightThemeOn) {
                        R.color.map_button_color_dark
                    } else {
                        R.color.map_button_color
                    }
                )
            } else {
                ContextCompat.getColorStateList(activity, R.color.light_color_primary)
            }
        )
        // The icon is tinted red only when cancelButton is set. Otherwise null clears any tint
        // left from an earlier styling of this button.
        button.setIconTint(if (cancelButton.element) ColorStateList.valueOf(Color.RED) else null)
        button.setIcon(iconDrawable)
        button.setIconSize(
            button.getResources().getDimension(R.dimen.maps_status_icon_size).toInt()
        )
        button.setVisibility(View.VISIBLE)
        // The click reads the type back from the tag and is posted through GEMSdk.post.
        button.setOnClickListener { view ->
            GEMSdk.post(SetButtonClickAction(activity, view))
        }
        return button
    }
}
