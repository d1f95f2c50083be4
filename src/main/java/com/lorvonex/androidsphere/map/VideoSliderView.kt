/*
 * Runs the video slider panel in the map activity's layout. showVideoSliderView registers the view
 * with GEMVideoSliderView, shows the position, speed and play state, and connects the speed
 * button, play button and slider so that user changes are reported to the SDK. refresh moves the
 * slider and timer to a new position, and hideViewSliderView hides the panel and reports its id as
 * closed. Speed and play state live in locals captured by the listeners, so every show call starts
 * them again from its arguments.
 */
package com.lorvonex.androidsphere.map

import android.view.View
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall

class VideoSliderView(val parent: MapActivity) {
    private var viewId = 0L

    fun showVideoSliderView(viewId: Long, isPlaying: Boolean, duration: Long, position: Long, speed: Float) {
        this.viewId = viewId
        GEMVideoSliderView.registerView(viewId, this)

        var videoSpeed = speed
        var isVideoPlaying = isPlaying
        val binding = parent.contentMainBinding

        binding.videoSliderView.run {
            root.visibility = View.VISIBLE

            speedButton.setOnClickListener {
                // Cycles the speed by doubling: 0.125 → 0.25 → 0.5 → 1 → 2 → 4 → 8, and from 8
                // back to 0.125. The loose bounds absorb float error; a speed outside these
                // ranges, such as 5, stays unchanged.
                if (videoSpeed > 0.124 && videoSpeed < 4.001) {
                    videoSpeed *= 2.0f
                } else if (videoSpeed > 7.999) {
                    videoSpeed = 0.125f
                }

                speedButton.text = getPlaySpeedText(videoSpeed)

                GEMSdk.post {
                    GEMVideoSliderView.didChangeSpeed(viewId, videoSpeed)
                }
            }
            playPauseButton.setOnClickListener {
                isVideoPlaying = !isVideoPlaying
                playPauseButton.setIconResource(getPlayPauseIcon(isVideoPlaying))

                GEMSdk.post {
                    GEMVideoSliderView.didTapPlayPauseButton(viewId)
                }
            }

            playPauseButton.setIconResource(getPlayPauseIcon(isVideoPlaying))
            timerTextView.text = getTimerString(position)
            speedButton.text = getPlaySpeedText(videoSpeed)
            videoSlider.apply {
                valueFrom = 0f
                valueTo = duration.toFloat()
                value = position.toFloat()
            }

            // Clearing first keeps repeated show calls from stacking slider listeners; the click
            // listeners above are replaced by each set call.
            videoSlider.clearOnChangeListeners()
            videoSlider.addOnChangeListener { _, value, fromUser ->
                if (fromUser) {
                    var timerText = ""
                    // The SDK is notified and the timer text is built inside the
                    // GEMSdkCall.execute block; the label is then set from timerText after execute
                    // returns.
                    GEMSdkCall.execute {
                        GEMVideoSliderView.didChangeValue(viewId, value.toLong())
                        timerText = getTimerString(value.toLong())
                    }
                    timerTextView.text = timerText
                }
            }
        }
    }

    fun hideViewSliderView() {
        parent.contentMainBinding.run {
            videoSliderView.root.visibility = View.GONE

            GEMVideoSliderView.onViewClosed(viewId)
        }
    }

    fun refresh(position: Long) {
        parent.contentMainBinding.run {
            videoSliderView.run {
                videoSlider.value = position.toFloat()
                timerTextView.text = getTimerString(position)
            }
        }
    }

    /**
     * The float keys match exactly because doubling these powers of two gives exact values; any
     * other speed is shown as "1x".
     */
    private fun getPlaySpeedText(speed: Float): String {
        return when (speed) {
            1.0f -> "1x"
            2.0f -> "2x"
            4.0f -> "4x"
            8.0f -> "8x"
            0.125f -> "1/8x"
            0.25f -> "1/4x"
            0.5f -> "1/2x"
            else -> "1x"
        }
    }

    /**
     * True means playing, which shows the pause icon; false shows the play icon.
     */
    private fun getPlayPauseIcon(progress: Boolean): Int {
        return if (progress) R.drawable.pause_green else R.drawable.play_arrow_green
    }

    /**
     * Treats the value as seconds, e.g. 7185 gives hrs 1, min (7185 − 3600) / 60 = 59 and sec 45,
     * giving "01:59:45". Fields below 10 are padded with a zero, and hours of 100 or more are
     * printed in full.
     */
    fun getTimerString(duration: Long): String {
        // Calculate hrs, min and sec
        val hrs = duration / 3600
        val min = (duration - hrs * 3600) / 60
        val sec = (duration - hrs * 3600 - min * 60)
        val hours: Any = if (hrs < 10) "0$hrs" else hrs
        val minutes: Any = if (min < 10) "0$min" else min
        val seconds: Any = if (sec < 10) "0$sec" else sec

        // Format the string (Sample 01:59:45)
        return "$hours:$minutes:$seconds"
    }
}
