/*
 * Wraps a native OpenGL rendering context. Display properties such as viewport, dpi, pixel ratio,
 * safe area and pixel format come from protected open externals behind public get methods, while
 * initialize, makeCurrent, doneCurrent and needsRender go straight to native code. Enum values
 * cross the boundary as Int codes, and each nested enum prints as its code so the shared
 * toString().toInt() lookup can map codes back to entries. Capability queries and actions take an
 * enum and send its value to a private native method. Their deprecated Int variants first map the
 * code to an entry, which validates it.
 */
package com.lorvonex.sdk.d3scene

import android.util.Log
import com.lorvonex.sdk.core.Rect
import com.lorvonex.sdk.core.enums.EImagePixelFormat
import com.lorvonex.sdk.util.GemNativeObj

open class IOpenGLContext : GemNativeObj {
    /**
     * Each nested enum overrides toString to return its numeric code, e.g. FboMultiSample prints
     * as "1", which is the string the lookup loops parse with toInt().
     */
    enum class EAction(val value: Int) {
        FboDownSample(0), FboMultiSample(1);

        override fun toString(): String {
            return value.toString()
        }
    }

    enum class ECapability(val value: Int) {
        MsaaPixelFormat(0), MsaaFbo(1);

        override fun toString(): String {
            return value.toString()
        }
    }

    enum class EOutputBufferType(val value: Int) {
        RenderBuffer(0), FrameBuffer(1);

        override fun toString(): String {
            return value.toString()
        }
    }

    protected constructor() : super()

    //This class does not provide a public constructor
    private constructor(address: Long) : super(address)

    /**
     * An unmatched native format code is logged and then throws through the !!, so the method
     * never returns null.
     */
    protected open fun encoding(): EImagePixelFormat {
        val value = nEncoding()
        // Looks up the enum entry whose string form equals the native value
        val result: EImagePixelFormat? = try {
            EImagePixelFormat.values().first { it.toString().toInt() == value }
        } catch (e: Exception) {
            Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EImagePixelFormat::class}, value: $value  !!")
            null
        }
        return result!!
    }

    /**
     * Goes through encoding(), so only codes with a matching entry come back; any other code
     * throws.
     */
    @Deprecated("Internal use only. Will be private/internal asap.")
    protected fun encodingInt(): Int {return encoding().value}

    protected open external fun viewport(): Rect?

    protected open external fun systemContext(): Long
        
    
    
    protected open external fun dpi(): Int

    protected open external fun pixelRatio(): Float

    /**
     * Uses the same lookup as encoding; an unmatched code is logged and then throws a
     * NullPointerException.
     */
    protected open fun displayType(): EDisplayType {
        val value = nDisplayType()
        val result: EDisplayType? = try {
            EDisplayType.values().first { it.toString().toInt() == value }
        } catch (e: Exception) {
            Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EDisplayType::class}, value: $value  !!")
            null
        }
        return result!!
    }

    @Deprecated("Internal use only. Will be private/internal asap.")
    protected fun displayTypeInt(): Int {return displayType().value}

    protected open external fun fontModifiers(): Pair<Float, Boolean>

    open external fun initialize(): Boolean
    
    
    protected open external fun textureScaleFactor(): Float

    
    
    protected open external fun safeArea(): Rect?

    open external fun makeCurrent(): Boolean
    
    open external fun doneCurrent(): Boolean

    open external fun needsRender(): Unit

    open external fun isInitialized(): Boolean

    open external fun isDelayedInitializationRequired(): Boolean

    /**
     * Maps the native code to RenderBuffer for 0 or FrameBuffer for 1 through their toString
     * overrides; any other code throws after logging.
     */
    protected open fun outputBufferType(): EOutputBufferType {
        val value = nOutputBufferType()
        val result: EOutputBufferType? = try {
            EOutputBufferType.values().first { it.toString().toInt() == value }
        } catch (e: Exception) {
            Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EOutputBufferType::class}, value: $value  !!")
            null
        }
        return result!!
    }

    @Deprecated("Internal use only. Will be private/internal asap.")
    protected fun outputBufferTypeInt(): Int {return outputBufferType().value}

    /**
     * Sends the capability's code to native code, e.g. MsaaFbo sends 1.
     */
    open fun getCapability(qCap: ECapability): Boolean {
        return nGetCapability(qCap.value)
    }

    private external fun nGetCapability(qCap: Int): Boolean

    /**
     * Maps the raw Int to an ECapability before querying, so 0 and 1 reach native code, but any
     * other value is logged and then throws a NullPointerException instead of being forwarded.
     */
    @Deprecated("Internal use only. Will be private/internal asap.")
    protected fun getCapabilityAsInt(qCap: Int): Boolean {
        val result: ECapability? = try {
            ECapability.values().first { it.toString().toInt() == qCap }
        } catch (e: Exception) {
            Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${ECapability::class}, value: $qCap  !!")
            null
        }
        return getCapability(result!!)
    }

    /**
     * Sends the action's code to native code, e.g. FboDownSample sends 0.
     */
    open fun doAction(act: EAction): Boolean {
        return nDoAction(act.value)
    }

    private external fun nDoAction(act: Int): Boolean

    /**
     * Validates the same way as getCapabilityAsInt: 0 resolves to FboDownSample and calls doAction
     * with it, while 2 is logged and then throws.
     */
    @Deprecated("Internal use only. Will be private/internal asap.")
    protected fun doActionAsInt(act: Int): Boolean {
        val result: EAction? = try {
            EAction.values().first { it.toString().toInt() == act }
        } catch (e: Exception) {
            Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EAction::class}, value: $act  !!")
            null
        }
        return doAction(result!!)
    }

    fun getEncoding(): EImagePixelFormat {
        return encoding()
    }

    fun getViewport(): Rect? {
        return viewport()
    }

    fun getSystemContext(): Long {
        return systemContext()
    }

    fun getDpi(): Int {
        return dpi()
    }

    fun getPixelRatio(): Float {
        return pixelRatio()
    }

    fun getDisplayType(): EDisplayType {
        return displayType()
    }

    fun getFontModifiers(): Pair<Float, Boolean> {
        return fontModifiers()
    }

    fun getTextureScaleFactor(): Float {
        return textureScaleFactor()
    }

    fun getSafeArea(): Rect? {
        return safeArea()
    }

    fun getOutputBufferType(): EOutputBufferType {
        return outputBufferType()
    }

    protected override external fun releaseNative(address: Long)

    private external fun nEncoding(): Int

    private external fun nDisplayType(): Int

    private external fun nOutputBufferType(): Int
}
