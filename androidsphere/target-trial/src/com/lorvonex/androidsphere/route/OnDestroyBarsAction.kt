package com.lorvonex.androidsphere.route

import com.lorvonex.androidsphere.map.MapActivity
import kotlin.jvm.internal.Ref

/**
 * Heights are read when this runs, not when it is built, so the latest bar sizes are used.
 */
internal class OnDestroyBarsAction(private val mapActivity: MapActivity,
                                  private val topBarHeight: Ref.IntRef,
                                  private val bottomBarHeight: Ref.IntRef) : () -> Unit {
    override fun invoke() {
        // The side bar width is reset to 0.
        mapActivity.setBarsDimensions(topBarHeight.element, bottomBarHeight.element, 0)
    }
}
