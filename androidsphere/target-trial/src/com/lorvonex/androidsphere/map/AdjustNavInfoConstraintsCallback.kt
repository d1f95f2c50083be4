package com.lorvonex.androidsphere.map

import kotlin.jvm.internal.Ref

/**
 * In landscape the navigation panel takes a column on the left: the map is told the height used at the top and
 * the width of that column.
 */
internal class AdjustNavInfoConstraintsCallback(
    private val activity: MapActivity,
    private val usedHeight: Ref.IntRef,
    private val navInfoPanelWidth: Double
) : () -> Unit {
    override fun invoke() {
        activity.setBarsDimensions(usedHeight.element, 0, navInfoPanelWidth.toInt())
    }
}
