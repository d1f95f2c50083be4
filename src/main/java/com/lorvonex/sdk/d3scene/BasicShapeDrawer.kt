package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.core.XyF
import com.lorvonex.sdk.routesandnavigation.EImageFileFormat
import com.lorvonex.sdk.util.GemNativeObj
import com.lorvonex.sdk.util.GemUtilImages
import java.nio.ByteBuffer

/**
 * The class represent a helper to draw basic shapes in a Canvas
 */
class BasicShapeDrawer private constructor(nativeRef: Long) :
    GemNativeObj(nativeRef) {

    /**
     * Instances come only from this native factory, because the constructor is private; each
     * drawer is bound to the Canvas it was produced for.
     */
    companion object {
        /**
         * Creates a [BasicShapeDrawer] instance for a [Canvas] instance.
         * @param canvas [Canvas]
         * @return [BasicShapeDrawer]
         */
        external fun produce(canvas: Canvas): BasicShapeDrawer
    }

    /**
     * Creates a texture from an [Image] for a specified width and height.
     * @param image Image
     * @param width max width
     * @param height max height
     * @return the identifier of the texture
     */
    fun createTexture(image: Image, width: Int, height: Int): Int {
        // Only the Image overload holds the shared reusable-bitmap lock, for the whole native
        // call, so it never runs at the same time as other code synchronized on that lock. The
        // ByteBuffer, ByteArray and file overloads do not take it.
        synchronized(GemUtilImages.lockReusableBitmap) {
            // Returning inside the synchronized block still releases the lock, including when the
            // native call throws.
            return nCreateTextureFromImage(image, width, height)
        }
    }

    /**
     * Creates a texture from data for a specified width and height.
     * @param image data containing the image
     * @param width max width
     * @param height max height
     * @param format image color format
     * @return the identifier of the texture
     */
    fun createTexture(image: ByteBuffer, width: Int, height: Int, format: EColorFormat): Int {
        // The buffer goes to native code unchanged. Nothing here checks that its size matches
        // width, height and format.
        return nCreateTexture(image, width, height, format.value)
    }

    /**
     * Creates a texture from data for a specified width and height.
     * @param image data containing the image
     * @param width max width
     * @param height max height
     * @param format image color format
     * @return the identifier of the texture
     */
    fun createTexture(image: ByteArray, width: Int, height: Int, format: EColorFormat): Int {
        // The array is copied into a direct buffer because JNI can only take a native address from
        // direct buffers, not from heap arrays. Capacity equals the array length, so an empty
        // array gives a zero-capacity buffer.
        val buffer = ByteBuffer.allocateDirect(image.size)
        // This copies every byte of the array. Each call allocates a new direct buffer, so large
        // or repeated images cost a full copy.
        buffer.put(image)

        // Width, height and format are passed separately from the data. A mismatch with the array
        // length is not detected on this side.
        return nCreateTexture(buffer, width, height, format.value)
    }

    /**
     * Creates a texture from the image file at the given path.
     * @param filepath specify the path of the file
     * @param fileFormat specify the format of the image in the file.
     * @param format image color format
     * @return the identifier of the texture
     */
    fun createTextureByFile(
        filepath: String, fileFormat: EImageFileFormat, format: EColorFormat
    ): Int {
        // Both enums cross JNI as their integer value fields. The path is passed as given, with no
        // existence check here.
        return nCreateTextureByFile(filepath, fileFormat.value, format.value)
    }

    /**
     * Deletes the texture specified by the textureId.
     * @param textureId specifies the texture id to be deleted.
     */
    external fun deleteTexture(textureId: Int)

    /**
     * Draws a circle
     * @param xCenter specifies the X coordinate of the center of the circle.
     * @param yCenter specifies the Y coordinate of the center of the circle.
     * @param radius specifies the radius of the circle in screen pixels.
     * @param color specifies the circle color
     * @param filled filled - true if the circle is filled
     */
    external fun drawCircle(
        xCenter: Float, yCenter: Float, radius: Float, color: Int, filled: Boolean = false
    )

    /**
     * Draws a line from (xStart, yStart) to (xEnd, yEnd) with the specified color and thickness.
     * @param xStart specifies the X coordinate for line start
     * @param yStart specifies the Y coordinate for line start
     * @param xEnd specifies the X coordinate for line end
     * @param yEnd specifies the Y coordinate for line end
     * @param color -  specifies the line color
     * @param thickness - specifies the line thickness
     */
    external fun drawLine(
        xStart: Float, yStart: Float, xEnd: Float, yEnd: Float, color: Int = 0, thickness: Float = 1f
    )

    /**
     * Draws a rectangle.
     * @param left specifies the left coordinate of the rectangle.
     * @param top specifies the top coordinate of the rectangle.
     * @param right specifies the right coordinate of the rectangle.
     * @param bottom specifies the bottom coordinate of the rectangle.
     * @param color specifies the rectangle color
     * @param filled - true if the rectangle is filled
     * @param thickness - specifies the line thickness
     */
    external fun drawRectangle(
        left: Float, top: Float, right: Float, bottom: Float,
        color: Int = 0, filled: Boolean = false, thickness: Float = 1f
    )

    /**
     * Draws a rounded rectangle.
     * @param left specifies the left coordinate of the rectangle.
     * @param top specifies the top coordinate of the rectangle.
     * @param right specifies the right coordinate of the rectangle.
     * @param bottom specifies the bottom coordinate of the rectangle.
     * @param color specifies the rectangle color
     * @param filled - true if the rectangle is filled
     * @param thickness - specifies the line thickness
     */
    external fun drawRoundedRectangle(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        color: Int = 0,
        filled: Boolean = false,
        thickness: Float = 1f
    )

    /**
     * Draws text to the screen at the position specified by xPos and yPos.
     * @param text specifies the given text
     * @param xPos specifies the X coordinate of the text
     * @param yPos specifies the Y coordinate of the text
     * @param style specifies the text formatting
     */
    external fun drawText(text: String, xPos: Float, yPos: Float, style: TextState)

    /**
     * Draws a textured rectangle
     * @param textureId specifies the texture id
     * @param left specifies the left coordinate of the rectangle.
     * @param top specifies the top coordinate of the rectangle.
     * @param right specifies the right coordinate of the rectangle.
     * @param bottom specifies the bottom coordinate of the rectangle.
     * @param color specifies the rectangle color
     * @param filled - true if the rectangle is filled
     * @param thickness - specifies the line thickness
     */
    external fun drawTexturedRectangle(
        textureId: Int,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        color: Int = 0,
        filled: Boolean = false,
        thickness: Float = 1f
    )

    /**
     * Returns the ascent of the text in display units.
     * @param style specifies the text formatting
     * @return the ascent in pixels
     */
    external fun getTextAscent(style: TextState): Int

    /**
     * Returns the descent of the text in display units.
     * @param style specifies the text formatting
     * @return the descent in pixels
     */
    external fun getTextDescent(style: TextState): Int

    /**
     * Returns the width of the text in display units.
     * @param text specifies the given text
     * @param style specifies the text formatting
     * @return the width in pixels
     */
    external fun getTextWidth(text: String, style: TextState): Int

    /**
     * Draws the shapes which are in a queue.
     * @param translationFactor the translation of the matrix model-view along x and y.
     * @param scaleFactor the scaling of the matrix model-view along x and y.
     */
    external fun renderShapes(translationFactor: XyF? = null, scaleFactor: XyF? = null)

    /**
     * The private bridges take plain ints. The public overloads are the only place where enums
     * become integers.
     */
    private external fun nCreateTextureByFile(
        filepath: String,
        fileFormat: Int,
        format: Int
    ): Int

    /**
     * The ByteBuffer and ByteArray paths share this bridge. They differ only in whether the
     * caller's buffer is used directly or copied first.
     */
    private external fun nCreateTexture(
        image: ByteBuffer,
        width: Int,
        height: Int,
        format: Int
    ): Int

    /**
     * This is called only under the reusable-bitmap lock taken in createTexture(Image, ...).
     */
    private external fun nCreateTextureFromImage(image: Image, width: Int, height: Int): Int

    /**
     * This frees the native drawer at the given address.
     */
    override protected external fun releaseNative(address: Long)
}
