/*
 * Holds highlight styling in a native object: every property reads through a private external
 * getter and writes through an nSet external setter, so no value is cached on the Kotlin side.
 * Construction pushes the options, both colors and both sizes into the native object from the init
 * block. Image size, text size, text color, line type and image position keep whatever the native
 * side holds until they are set. Enum-typed properties cross the boundary as Int codes and are
 * mapped back to enum entries on each read.
 */
package com.lorvonex.sdk.d3scene

import android.util.Log
import com.lorvonex.sdk.core.Rgba
import com.lorvonex.sdk.util.GemNativeObj

/**
 * The primary constructor takes options as an Int bit mask; the default joins the ShowLandmark and
 * Selectable flag values with a bitwise or.
 */
class HighlightRenderSettings(
    options: Int = EHighlightOptions.ShowLandmark.value or EHighlightOptions.Selectable.value,
    innerColor: Rgba = Rgba(0xff, 0x62, 0x00, 0xff),
    outerColor: Rgba = Rgba(0xff, 0x62, 0x00, 0xff),
    innerSize: Double = 1.5,
    outerSize: Double = 0.0
) : GemNativeObj() {
    var options: Int
        get() = options()
        set(value) {
            nSetOptions(value)
        }

    var innerColor: Rgba?
        get() = innerColor()
        set(value) {
            nSetInnerColor(value)
        }

    var outerColor: Rgba?
        get() = outerColor()
        set(value) {
            nSetOuterColor(value)
        }

    var innerSize: Double
        get() = innerSize()
        set(value) {
            nSetInnerSize(value)
        }

    var outerSize: Double
        get() = outerSize()
        set(value) {
            nSetOuterSize(value)
        }

    var imageSize: Double
        get() = imageSize()
        set(value) {
            nSetImageSize(value)
        }

    var textSize: Double
        get() = textSize()
        set(value) {
            nSetTextSize(value)
        }

    var textColor: Rgba?
        get() = textColor()
        set(value) {
            nSetTextColor(value)
        }

    /**
     * Each read fetches the Int again from native code and searches the entries. If no entry
     * matches, or an entry's string form is not numeric, the exception is logged, result stays
     * null and the trailing !! throws a NullPointerException, so callers never receive null.
     */
    var lineType: EHighlightLineType
        get() {
            val value = lineType()
            // Looks up the enum entry whose string form equals the native value
            val result: EHighlightLineType? = try {
                EHighlightLineType.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EHighlightLineType::class}, value: $value  !!")
                null
            }
            return result!!
        }
        set(value) {
            // Writes the entry's numeric value, which is the code the getter later matches
            // against.
            nSetLineType(value.value)
        }


    /**
     * Same lookup as lineType: an unmatched native code is logged and then throws through the !!.
     */
    var imagePosition: EHighlightImagePosition
        get() {
            val value = imagePosition()
            val result: EHighlightImagePosition? = try {
                EHighlightImagePosition.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EHighlightImagePosition::class}, value: $value  !!")
                null
            }
            return result!!
        }
        set(value) {
            nSetImagePosition(value.value)
        }

    /**
     * The constructor parameters shadow the properties, so the this. prefix is what selects each
     * property and runs its native setter.
     */
    init {
        this.options = options
        this.innerColor = innerColor
        this.outerColor = outerColor
        this.innerSize = innerSize
        this.outerSize = outerSize
    }

    /**
     * Secondary constructor for a single flag: that option's value becomes the whole mask instead
     * of the default two-flag combination.
     */
    constructor(option: EHighlightOptions,
                innerColor: Rgba = Rgba(0xff, 0x62, 0x00, 0xff),
                outerColor: Rgba = Rgba(0xff, 0x62, 0x00, 0xff),
                innerSize: Double = 1.5,
                outerSize: Double = 0.0) : this(option.value, innerColor, outerColor, innerSize, outerSize)

    private external fun imagePosition(): Int

    private external fun nSetImagePosition(imagePosition: Int)

    private external fun imageSize(): Double

    private external fun nSetImageSize(imageSize: Double)

    private external fun innerColor(): Rgba?

    private external fun nSetInnerColor(innerColor: Rgba?)

    private external fun innerSize(): Double

    private external fun nSetInnerSize(innerSize: Double)

    private external fun lineType(): Int

    private external fun nSetLineType(lineType: Int)

    private external fun nSetOptions(options: Int)

    private external fun options(): Int

    private external fun nSetOuterColor(outerColor: Rgba?)

    private external fun outerColor(): Rgba?

    private external fun outerSize(): Double

    private external fun nSetOuterSize(outerSize: Double)


    private external fun textColor(): Rgba?

    private external fun textSize(): Double

    private external fun nSetTextColor(textColor: Rgba?)

    private external fun nSetTextSize(textSize: Double)

    /**
     * Both overrides of GemNativeObj members are implemented in native code.
     */
    override external fun releaseNative(address: Long)

    override external fun nativeAlloc() : Long
}
