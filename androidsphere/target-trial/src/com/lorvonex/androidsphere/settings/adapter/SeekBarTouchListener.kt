package com.lorvonex.androidsphere.settings.adapter

import com.google.android.material.slider.Slider
import com.lorvonex.androidsphere.utils.AppUtils

class SeekBarTouchListener(private val vh: SettingsAdapter.SeekBarVH) : Slider.OnSliderTouchListener {
    override fun onStartTrackingTouch(slider: Slider) {
        // The value label hides while the thumb is dragged and reappears once the touch ends.
        AppUtils.showView(vh.binding.currentValueText, false)
    }

    override fun onStopTrackingTouch(slider: Slider) {
        AppUtils.showView(vh.binding.currentValueText, true)
    }
}
