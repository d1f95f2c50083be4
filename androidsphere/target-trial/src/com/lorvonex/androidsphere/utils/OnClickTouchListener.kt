package com.lorvonex.androidsphere.utils

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * The onClickTouchListener with default methods
 * @param context context application
 */
open class OnClickTouchListener(context: Context) : View.OnTouchListener {

    /**
     * The gestureDetector to detect the click
     */
    private val gestureDetector = GestureDetector(context, GestureListener())

    /**
     * @suppress
     */
    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        // A null event is not consumed.
        return if (event != null) gestureDetector.onTouchEvent(event) else false
    }

    /**
     * default method for single click
     */
    open fun onClick() {}

    /**
    * Gesture listener implementation class
    */
    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * @suppress
         */
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // Runs on the first tap-up, without waiting to rule out a double tap. onDown is not
            // overridden here, so the down event itself is not claimed by this listener.
            onClick()
            return true
        }
    }
}
