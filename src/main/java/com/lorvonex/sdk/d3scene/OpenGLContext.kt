/*
 * Supplies a default IOpenGLContext whose lifecycle and capability hooks do no work: they answer
 * true, except isInitialized, which answers false. Values that depend on the device come from the
 * optional Android Context. Dpi comes from the display metrics and the font scale from the
 * configuration, and each falls back when no context is set. Every other hook returns a fixed
 * value: a scale and pixel ratio of 1, no viewport or safe area, a zero system context, a common
 * display type and render-buffer output.
 */
package com.lorvonex.sdk.d3scene

import android.content.Context

import com.lorvonex.sdk.core.Rect
import com.lorvonex.sdk.core.enums.EImagePixelFormat

import kotlin.Pair

/**
 * context is a mutable property, so dpi and font scale reflect whichever context is set at the
 * moment each hook is called.
 */
open class OpenGLContext @JvmOverloads constructor(var context: Context? = null) :
    IOpenGLContext() {

    protected external override fun nativeAlloc(): Long
    override fun getCapability(qCap: ECapability): Boolean {
        return true
    }

    override fun doAction(act: EAction): Boolean {
        return true
    }

    override fun doneCurrent(): Boolean {
        return true
    }

    override fun initialize(): Boolean {
        return true
    }

    override fun isDelayedInitializationRequired(): Boolean {
        return true
    }

    override fun isInitialized(): Boolean {
        return false
    }

    override fun makeCurrent(): Boolean {
        return true
    }

    override fun needsRender() {
    }

    protected override fun encoding(): EImagePixelFormat {
        // Unknown lets the SDK pick the format
        return EImagePixelFormat.Unknown
    }

    protected override fun textureScaleFactor(): Float {
        return 1f
    }

    protected override fun pixelRatio(): Float {
        return 1f
    }

    /**
     * Any null link in the context-to-metrics chain returns 0, so the reported dpi stays 0 until a
     * context is supplied.
     */
    protected override fun dpi(): Int {
        return context?.resources?.displayMetrics?.densityDpi ?: 0
    }

    protected override fun systemContext(): Long {
        return 0
    }

    protected override fun displayType(): EDisplayType {
        return EDisplayType.Common
    }

    protected override fun viewport(): Rect? {
        return null
    }

    protected override fun safeArea(): Rect? {
        return null
    }

    protected override fun fontModifiers(): Pair<Float, Boolean> {
        // Font scale falls back to 1.0f without a context
        val fontScale = context?.resources?.configuration?.fontScale ?: 1f
        return Pair(fontScale, false)
    }

    protected override fun outputBufferType(): EOutputBufferType {
        return EOutputBufferType.RenderBuffer
    }
}
