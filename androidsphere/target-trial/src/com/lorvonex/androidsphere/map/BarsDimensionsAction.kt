package com.lorvonex.androidsphere.map

import kotlin.jvm.internal.Ref

internal class BarsDimensionsAction(
    private val activity: MapActivity,
    private val topBarHeight: Int,
    private val bottomBarHeight: Ref.IntRef
) : () -> Unit {
    /**
     * An IntRef lets the caller change the bottom height until this runs. Bar width is always 0.
     */
    override fun invoke() {
        activity.setBarsDimensions(topBarHeight, bottomBarHeight.element, 0)
    }
}
