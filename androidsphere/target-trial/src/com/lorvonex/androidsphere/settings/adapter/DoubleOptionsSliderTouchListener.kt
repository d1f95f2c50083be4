package com.lorvonex.androidsphere.settings.adapter

import com.google.android.material.slider.Slider
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * Both callbacks toggle the same view, so releasing the slider always shows the value text again.
 */
class DoubleOptionsSliderTouchListener(private val vh: SettingsAdapter.DoubleOptionsListVH): Slider.OnSliderTouchListener {
    override fun onStartTrackingTouch(slider: Slider) {
        // Hide the current value text while the slider is being dragged.
        AppUtils.showView(vh.binding.currentValueText, false)
    }

    override fun onStopTrackingTouch(slider: Slider) {
        // Make sure we show the text again.
        AppUtils.showView(vh.binding.currentValueText, true)
    }
}
