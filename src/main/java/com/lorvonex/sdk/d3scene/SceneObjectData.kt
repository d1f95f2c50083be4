/*
 * Wraps a native scene-object record that holds a data buffer and a file format. Each property
 * read or write goes straight to a native getter or setter, and nothing is cached on the Kotlin
 * side. The format getter turns the native integer back into an ESceneObjectFileFormat and fails
 * loudly when no constant matches.
 */
package com.lorvonex.sdk.d3scene

import android.util.Log
import com.lorvonex.sdk.core.DataBuffer
import com.lorvonex.sdk.util.GemNativeObj

class SceneObjectData : GemNativeObj {

    private constructor(address: Long) : super(address)

    /**
     * Only non-null arguments are written, so an omitted buffer or format keeps whatever value the
     * native side starts with.
     */
    constructor(
        buffer: DataBuffer? = null,
        format: ESceneObjectFileFormat? = null
    ) : super() {
        buffer?.let { this.buffer = it }
        format?.let { this.format = it }
    }

    /**
     * Gets the data buffer.
     */
    private external fun buff(): DataBuffer?

    /**
     * Sets the data buffer.
     */
    private external fun nSetBuff(value: DataBuffer?)

    var buffer: DataBuffer?
        get() = buff()
        set(value) = nSetBuff(value)

    /**
     * Gets the data format.
     */
    private external fun format(): Int

    /**
     * Sets the data format.
     */
    private external fun nSetFormat(value: Int)

    var format: ESceneObjectFileFormat
        get() {
            val value = format()
            // Looks up the constant whose string form equals the native value.
            val result: ESceneObjectFileFormat? = try {
                ESceneObjectFileFormat.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e(
                    "GEMSDK",
                    "EnumHelp.fromInt ERROR. Type: ${ESceneObjectFileFormat::class}, value: $value  !!"
                )
                null
            }
            // A native value with no matching constant has already been logged, and here it throws
            // NullPointerException.
            return result!!
        }
        set(value) = nSetFormat(value.value)

    override external fun nativeAlloc(): Long
    override external fun releaseNative(address: Long)
}
