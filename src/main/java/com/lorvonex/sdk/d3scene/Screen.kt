/*
 * Wraps a native screen bound to an OpenGL context. produce creates it with a rendering rule, and
 * touch, scroll, resize and render calls are then passed to native code. Enums cross the boundary
 * as their integer value. The viewport, context, canvases and views are fetched from native code
 * on every read rather than stored in Kotlin.
 */
package com.lorvonex.sdk.d3scene

import android.util.Log
import com.lorvonex.sdk.core.Rect
import com.lorvonex.sdk.core.Size
import com.lorvonex.sdk.core.Xy
import com.lorvonex.sdk.core.XyF
import com.lorvonex.sdk.util.GemNativeObj
import java.util.ArrayList

class Screen private constructor(address: Long) : GemNativeObj(address) {

    companion object {
        /**
         * Defaults to on-demand rendering, and the rule is passed on as its integer value.
         */
        fun produce(
            context: IOpenGLContext,
            renderRule: ERenderRule = ERenderRule.OnDemand
        ): Screen {
            return nProduce(context, renderRule.value)
        }

        private external fun nProduce(context: IOpenGLContext, renderRule: Int): Screen
    }

    private external fun nRenderingRule(): Int
    private external fun nSetRenderingRule(renderRule: Int)

    var renderingRule: ERenderRule
        get() {
            val value = nRenderingRule()
            // Looks up the constant whose string form equals the native value.
            val result: ERenderRule? = try {
                ERenderRule.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e(
                    "GEMSDK",
                    "EnumHelp.fromInt ERROR. Type: ${ERenderRule::class}, value: $value  !!"
                )
                null
            }
            // An integer that matches no ERenderRule constant is logged and then fails with
            // NullPointerException instead of returning a default.
            return result!!
        }
        set(value) = nSetRenderingRule(value.value)

    /**
     * Passes the native addresses of this screen and of the touch point rather than the objects,
     * so tXy must still hold a live native object at call time.
     */
    fun handleTouchEvent(event: ETouchEvent, touchId: Int, tXy: Xy) {
        nHandleTouchEvent(this.address, event.value, touchId, tXy.address)
    }

    private external fun nHandleTouchEvent(addr: Long, event: Int, touchId: Int, tXyAddr: Long)

    private external fun viewPort(): Rect
    val viewport: Rect
        get() = viewPort()

    external fun hitTestInt(tXy: Xy): Canvas
    external fun hitTestFloat(xy: XyF): Canvas

    external fun resize(size: Size)

    fun render() = nRender(this.address)

    private external fun nRender(address: Long)

    external fun needsRender()

    external fun resetContext()
    external fun resetContextTrue()

    private external fun openGLContext(): IOpenGLContext
    val openGLContext: IOpenGLContext
        get() = openGLContext()

    external fun scrollEvent(delta: Int, tXy: Xy)

    private external fun canvases(): ArrayList<Canvas>
    val canvases: ArrayList<Canvas>
        get() = canvases()

    private external fun views(): ArrayList<MapView>
    val views: ArrayList<MapView>
        get() = views()

    external override fun releaseNative(address: Long)
}
