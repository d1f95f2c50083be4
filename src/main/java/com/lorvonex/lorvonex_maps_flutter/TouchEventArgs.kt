/*
 * Decodes a touch event that arrives as a four-element IntArray into TouchEventArgs. Any other
 * argument type, a different length or an unknown touch type returns null.
 */
package com.lorvonex.lorvonex_maps_flutter

internal data class TouchEventArgs(
    val x: Float,
    val y: Float,
    val touchType: Int,
    val pointerIndex: Int,
)

internal const val TOUCH_TYPE_DOWN = 0
internal const val TOUCH_TYPE_MOVE = 1
internal const val TOUCH_TYPE_UP = 2
internal const val TOUCH_TYPE_CANCEL = 3

private const val FIELD_COUNT = 4
private const val FIELD_X = 0
private const val FIELD_Y = 1
private const val FIELD_TOUCH_TYPE = 2
private const val FIELD_POINTER_INDEX = 3

internal fun parseTouchEventArgs(arguments: Any?): TouchEventArgs? {
    // Coordinates arrive as whole numbers, so x and y only ever hold integral float values.
    val values = arguments as? IntArray ?: return null
    if (values.size != FIELD_COUNT) return null

    val touchType = values[FIELD_TOUCH_TYPE]
    // Only types 0..3 are accepted, so an array with 4 at index 2 returns null.
    if (touchType !in TOUCH_TYPE_DOWN..TOUCH_TYPE_CANCEL) return null

    return TouchEventArgs(
        x = values[FIELD_X].toFloat(),
        y = values[FIELD_Y].toFloat(),
        touchType = touchType,
        pointerIndex = values[FIELD_POINTER_INDEX],
    )
}
