package com.lorvonex.androidsphere.map

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall

object GEMVideoSliderView {

    private val sliderViewsMap = HashMap<Long, VideoSliderView>()

    fun registerView(viewId: Long, sliderView: VideoSliderView) {
        sliderViewsMap[viewId] = sliderView

    }

    private fun unregisterView(viewId: Long) {
        sliderViewsMap.remove(viewId)
    }

    private fun open(viewId: Long, isPlaying: Boolean, maxValue: Long, currentValue: Long, speed: Float) {
        // Opening goes through baseMapActivity's slider, while close and refresh act only on a
        // slider registered for this viewId.
        GEMApplication.uiHandler.post { GEMApplication.baseMapActivity?.videoSliderView?.showVideoSliderView(viewId,
                                                                               isPlaying,
                                                                               maxValue,
                                                                               currentValue,
                                                                               speed) }
    }

    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            sliderViewsMap[viewId]?.hideViewSliderView()
        }

    }

    private fun refresh(viewId: Long, currentValue: Long) {
        GEMApplication.uiHandler.post {
            sliderViewsMap[viewId]?.refresh(currentValue)
        }
    }

    external fun didTapPlayPauseButton(viewId: Long)
    external fun didChangeValue(viewId: Long, value: Long)
    external fun didChangeSpeed(viewId: Long, speed: Float)
    external fun didCloseView(viewId: Long)

    /**
     * The view is unregistered before native is notified, so later close or refresh posts for this
     * id do nothing.
     */
    fun onViewClosed(viewId: Long) {
        unregisterView(viewId)
        GEMSdkCall.execute { didCloseView(viewId) }
    }
}
