package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.core.Rgba
import com.lorvonex.sdk.util.GemNativeObj

/**
 * This class is the container for all the signposts details (image and structured text) of a container
 * signpost element. If a signpost details contain only an image then the Items will be empty.
 * When the information is text then the Items structure contains multiple Item objects ordered
 * after their appearance on the signpost image both left to right and top to down like in a table layout
 *
 * 这个类是一个容器信号柱细节(图片和结构化文字)容器的所有信号柱元素。如果信号柱细节只包含一个图像,然后Items将是空的。
 * 当信息是文本,然后结构Items包含多个Item对象订购后他们出现在信号柱图像的左和右向下像一个表布局
 */
class SignpostDetails : GemNativeObj {

    /**
     * Allocates through nativeAlloc. The private constructors wrap an existing native address, the
     * second also passing isReference to GemNativeObj.
     */
    constructor() : super()
    private constructor(address: Long) : super(address)
    private constructor(address: Long, isReference: Boolean) : super(address, isReference)

    /**
     * Each read returns a fresh native list. It is empty when the signpost holds only an image.
     */
    val items get() = items()
    /**
     * The color getters return a value even when none is set. Check hasBorderColor, hasTextColor
     * or hasBackgroundColor before using the matching color.
     */
    val borderColor get() = borderColor()
    val textColor get() = textColor()
    val backgroundColor get() = backgroundColor()
    val image get() = image()

    external override fun nativeAlloc(): Long
    external override fun releaseNative(address: Long)

    private external fun items(): ArrayList<SignpostItem>

    /** 获取路标边框颜色 */
    private external fun borderColor(): Rgba

    /** 获取路标文本颜色 */
    private external fun textColor(): Rgba

    /** 获取路标背景颜色 */
    private external fun backgroundColor(): Rgba

    /** 获取路标图像 */
    private external fun image(): SignpostImage

    /** Checks whether the signpost has a valid border color. */
    external fun hasBorderColor(): Boolean

    /** Checks whether the signpost has a valid text color. */
    external fun hasTextColor(): Boolean

    /** Checks whether the signpost has a valid background color. */
    external fun hasBackgroundColor(): Boolean
}
