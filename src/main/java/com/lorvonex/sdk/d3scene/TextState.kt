/*
 * Describes how text is drawn: inner and outer colors, outline width, scale, font size, style,
 * alignment and complex-script use, all kept in a native object. The constructor writes each given
 * option through its property setter. Every property then reads or writes the native value
 * directly.
 */
package com.lorvonex.sdk.d3scene

import android.util.Log
import com.lorvonex.sdk.core.Rgba
import com.lorvonex.sdk.util.GemNativeObj

class TextState(
    innerColor: Rgba? = null,
    outerColor: Rgba? = null,
    outerWidth: Float? = null,
    scale: Float? = null,
    fontSize: Int? = null,
    style: ETextStyle? = null,
    alignment: ETextAlignment? = null,
    useComplexScript: Boolean? = null
) : GemNativeObj() {

    /**
     * Runs after the GemNativeObj constructor, as Kotlin orders it. Null arguments are skipped, so
     * only the options given are written and the rest keep their native values.
     */
    init {
        innerColor?.let { this.innerColor = it }
        outerColor?.let { this.outerColor = it }
        outerWidth?.let { this.outerWidth = it }
        scale?.let { this.scale = it }
        fontSize?.let { this.fontSize = it }
        style?.let { this.style = it }
        alignment?.let { this.alignment = it }
        useComplexScript?.let { this.useComplexScript = it }
    }

    external override fun nativeAlloc(): Long
    external override fun releaseNative(address: Long)

    private external fun innerColor(): Rgba
    private external fun nSetInnerColor(value: Rgba)
    /**
     * Although the type is nullable, reading returns the native Rgba. Writing null stores
     * Rgba.noColor() rather than clearing the color.
     */
    var innerColor: Rgba?
        get() = innerColor()
        set(value) = nSetInnerColor(value ?: Rgba.noColor())

    private external fun outerColor(): Rgba
    private external fun nSetOuterColor(value: Rgba)
    /**
     * Same null handling as innerColor: null is written as Rgba.noColor().
     */
    var outerColor: Rgba?
        get() = outerColor()
        set(value) = nSetOuterColor(value ?: Rgba.noColor())

    private external fun outerWidth(): Float
    private external fun nSetOuterWidth(value: Float)
    var outerWidth: Float
        get() = outerWidth()
        set(value) = nSetOuterWidth(value)

    private external fun scale(): Float
    private external fun nSetScale(value: Float)
    var scale: Float
        get() = scale()
        set(value) = nSetScale(value)

    private external fun fontSize(): Int
    private external fun nSetFontSize(value: Int)
    var fontSize: Int
        get() = fontSize()
        set(value) = nSetFontSize(value)

    private external fun nStyle(): Int
    private external fun nSetStyle(value: Int)
    /**
     * A native integer that matches no ETextStyle constant, or a constant whose string form is not
     * a number, is logged and then throws NullPointerException from the !! below.
     */
    var style: ETextStyle
        get() {
            val value = nStyle()
            // Looks up the constant whose string form equals the native value.
            val result: ETextStyle? = try {
                ETextStyle.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e(
                    "GEMSDK",
                    "EnumHelp.fromInt ERROR. Type: ${ETextStyle::class}, value: $value  !!"
                )
                null
            }
            return result!!
        }
        set(value) = nSetStyle(value.value)

    private external fun nAlignment(): Int
    private external fun nSetAlignment(value: Int)
    /**
     * Decodes like style, with the same logging and exception when no ETextAlignment constant
     * matches.
     */
    var alignment: ETextAlignment
        get() {
            val value = nAlignment()
            // Looks up the constant whose string form equals the native value.
            val result: ETextAlignment? = try {
                ETextAlignment.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e(
                    "GEMSDK",
                    "EnumHelp.fromInt ERROR. Type: ${ETextAlignment::class}, value: $value  !!"
                )
                null
            }
            return result!!
        }
        set(value) = nSetAlignment(value.value)

    private external fun useComplexScript(): Boolean
    private external fun nSetUseComplexScript(value: Boolean)
    var useComplexScript: Boolean
        get() = useComplexScript()
        set(value) = nSetUseComplexScript(value)
}
