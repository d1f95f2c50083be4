package com.lorvonex.androidsphere.route

import android.widget.SeekBar

class SeekBarChangeListener(
    private val minValue: Double,
    private val stepsNumber: Int,
    private val maxValue: Double,
    private val onProgressChanged: (Double, Boolean) -> Unit
) : SeekBar.OnSeekBarChangeListener {

    // Maps the seek bar step to a value between minValue and maxValue
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // For example, min 0, max 100 and 20 steps at progress 5 give 25. Progress equal to
        // stepsNumber gives maxValue. The step fraction is a Float.
        onProgressChanged(minValue + ((progress * (1f / stepsNumber)) * (maxValue - minValue)), fromUser)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {}

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
}
