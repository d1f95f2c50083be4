/*
 * Rect stores an integer rectangle in native memory, and every property read or write goes through
 * a native getter or setter. The edge-based constructors turn edges into width and height before
 * storing them, and the Xy-based constructors reuse the same setters.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

class Rect : GemNativeObj {


    external override fun nativeAlloc(): Long
    external override fun releaseNative(address: Long)

    private external fun x(): Int
    private external fun nSetX(_x: Int)

    private external fun y(): Int
    private external fun nSetY(_y: Int)

    private external fun width(): Int
    private external fun nSetWidth(_width: Int)

    private external fun height(): Int
    private external fun nSetHeight(_height: Int)

    private external fun right(): Int
    private external fun bottom(): Int
    private external fun center(): Xy
    private external fun dimensions(): Size

    external fun isEmpty(): Boolean
    external fun pointInRectangle(xy: Xy): Boolean
    external fun inflate(dx: Int, dy: Int)

    constructor() : super()

    /**
     * Each Number is truncated by toInt before use, so left 2.7, right 10.2 gives x 2 and width 8.
     */
    constructor(left: Number = 0, top: Number = 0, right: Number = 0, bottom: Number = 0) : super() {
        val x = left.toInt()
        val y = top.toInt()
        this.x = x
        this.y = y
        this.width = right.toInt() - x
        this.height = bottom.toInt() - y
    }

    constructor(pos: Xy, size: Size) : this() {
        this.x = pos.x
        this.y = pos.y
        this.width = size.width
        this.height = size.height
    }

    /**
     * Delegates to the edge constructor, so width is botRight.x minus topLeft.x.
     */
    constructor(topLeft: Xy, botRight: Xy) : this(topLeft.x, topLeft.y, botRight.x, botRight.y)

    // Used by native code
    private constructor(address: Long) : super(address)

    var x: Int
        get() = x()
        set(value) = nSetX(value)

    var y: Int
        get() = y()
        set(value) = nSetY(value)

    var width: Int
        get() = width()
        set(value) = nSetWidth(value)

    var height: Int
        get() = height()
        set(value) = nSetHeight(value)

    /**
     * Left and top alias x and y, while right and bottom are read from native code, not computed
     * here.
     */
    val left: Int
        get() = x

    val top: Int
        get() = y

    val right: Int
        get() = right()

    val bottom: Int
        get() = bottom()

    val center: Xy
        get() = center()

    val dimensions: Size
        get() = dimensions()

    /**
     * Makes four separate native reads: x, y, right() and bottom().
     */
    fun toRectF() = RectF(
        x.toFloat(),
        y.toFloat(),
        right.toFloat(),
        bottom.toFloat()
    )


}
