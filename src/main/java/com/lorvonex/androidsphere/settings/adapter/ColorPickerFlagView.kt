/*
 * A flag floating over the color picker that shows a swatch and the uppercased hex code of the
 * selected color.
 */
package com.lorvonex.androidsphere.settings.adapter

import android.annotation.SuppressLint
import com.google.android.material.textview.MaterialTextView
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.settings.BaseSettingsActivity
import com.skydoves.colorpickerview.AlphaTileView
import com.skydoves.colorpickerview.ColorEnvelope
import com.skydoves.colorpickerview.flag.FlagView

/**
 * Built only in code from an activity and a layout, so the standard view constructors are not
 * provided.
 */
@SuppressLint("ViewConstructor")
class ColorPickerFlagView(activity: BaseSettingsActivity, layoutRes: Int) : FlagView(activity, layoutRes) {
    /**
     * The layout passed as layoutRes must contain both flag_color_layout and flag_color_code.
     */
    val alphaTileView: AlphaTileView = findViewById(R.id.flag_color_layout)
    val textView: MaterialTextView = findViewById(R.id.flag_color_code)

    override fun onRefresh(colorEnvelope: ColorEnvelope?) {
        // A null envelope leaves the previous swatch and text unchanged.
        if (colorEnvelope != null) {
            alphaTileView.setPaintColor(colorEnvelope.color)
            textView.text = colorEnvelope.hexCode.uppercase()
        }
    }

    /**
     * The picker turns a flipped flag upside down; the hex text is turned back so that it reads.
     */
    override fun onFlipped(isFlipped: Boolean?) {
        textView.rotation = if (isFlipped == true) 180f else 0f
    }
}
