/*
 * Callable that forwards one touch, with the pointer id read at index, to the view's current
 * Screen; without a Screen it does nothing.
 */
package com.lorvonex.sdk.core

import android.view.MotionEvent
import com.lorvonex.sdk.d3scene.ETouchEvent

internal class TouchEventDispatchFirst(
    val view: GemSurfaceView,
    val evt: ETouchEvent,
    val event: MotionEvent,
    val index: Int,
    val x: Int,
    val y: Int,
) : () -> Unit {
    override fun invoke() {
        view.gemScreen?.handleTouchEvent(evt, event.getPointerId(index), Xy(x, y))
    }
}
