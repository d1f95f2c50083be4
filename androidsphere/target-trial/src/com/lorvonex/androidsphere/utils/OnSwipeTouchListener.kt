package com.lorvonex.androidsphere.utils

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * The type On Touch Listener
 */
open class OnSwipeTouchListener(context: Context) : View.OnTouchListener {

    /**
     * On swipe left.
     */
    open fun onSwipeLeft() {}

    /**
     * On swipe right.
     */
    open fun onSwipeRight() {}

    /**
     * On swipe up.
     */
    open fun onSwipeUp() {}

    /**
     * On swipe down.
     */
    open fun onSwipeDown() {}

    /**
     * On click.
     */
    open fun onClick() {}

    /**
     * Overrides the onTouch
     */
    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        // A null event is not consumed.
        return if (event != null) gestureDetector.onTouchEvent(event) else false
    }

    /**
     * The gesture detector to detect the swipe directions.
     */
    private val gestureDetector = GestureDetector(context, GestureListener())

    /**
     * The type Listener to listen to the swipe direction.
     */
    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event keeps the rest of the gesture coming to the detector. Without
        // it, onFling would not be reached.
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        /**
         * Overrides the onFling method inherits from GestureDetector.SimpleOnGestureListener
         * to trigger the onSwipeLeft or onSwipeRight or onSwipeUp of onSwipeDown method by
         * tracking the swipe direction.
         */
        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent?,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // The start event can be null when the detector did not see the down.
            if (e1 == null || e2 == null) {
                return false
            }
            val distanceX = e2.x - e1.x
            val distanceY = e2.y - e1.y
            // The horizontal axis must be strictly longer than the vertical one. Equal distances
            // match neither branch and return false. For example, dx=150, dy=40, vx=300 gives a
            // right swipe, and dx=-150 gives a left one.
            if (abs(distanceX) > abs(distanceY) && abs(distanceX) > SWIPE_DISTANCE_THRESHOLD && abs(
                    velocityX
                ) > SWIPE_VELOCITY_THRESHOLD
            ) {
                if (distanceX > 0) {
                    onSwipeRight()
                } else {
                    onSwipeLeft()
                }
                return true
            }
            if (abs(distanceY) > abs(distanceX) && abs(distanceY) > SWIPE_DISTANCE_THRESHOLD && abs(
                    velocityY
                ) > SWIPE_VELOCITY_THRESHOLD
            ) {
                // Screen y grows downward, so a positive distance is a swipe down.
                if (distanceY > 0) {
                    onSwipeDown()
                } else {
                    onSwipeUp()
                }
                return true
            }
            return false
        }

        /**
         * Overrides the onSingleTapUp method inherits from GestureDetector.SimpleOnGestureListener
         * to trigger the OnClick when the user click the screen
         */
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            onClick()
            return true
        }
    }

    /**
     * Distances are raw pixels and velocities are pixels per second, so the same physical swipe
     * counts differently on denser screens.
     */
    companion object {
        /**
         * Represents the minimum distance to start a swipe
         */
        private const val SWIPE_DISTANCE_THRESHOLD = 100

        /**
         * Represents the minimum velocity to start a swipe
         */
        private const val SWIPE_VELOCITY_THRESHOLD = 100
    }
}
