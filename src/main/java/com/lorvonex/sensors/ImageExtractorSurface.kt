/*
 * Wraps an ImageReader whose surface a camera can draw into, and hands each newest frame to
 * onNewImage on the main thread. Construction starts delivery. stop raises a flag that makes the
 * listener ignore frames, then closes the reader.
 */
package com.lorvonex.sensors

import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.Looper
import android.view.Surface
import java.util.concurrent.atomic.AtomicBoolean

class ImageExtractorSurface(
    val width: Int,
    val height: Int,
    private val imageFormat: Int,
    val onNewImage: (image: Image) -> Unit
) : CameraSensor.ISurfaceWrapper() {
    /**
     * The reader holds at most two images at once.
     */
    private val mImageReader: ImageReader = ImageReader.newInstance(width, height, imageFormat, 2)
    private val mIsReleasing = AtomicBoolean()
    private var mHandler: Handler? = null

    private val mSurfaceListener = ImageReader.OnImageAvailableListener { reader ->
        if (!mIsReleasing.get()) {
            var image: Image? = null
            try {
                // acquireLatestImage drops any older queued frames, and a null result means
                // nothing is ready.
                image = reader.acquireLatestImage() ?: return@OnImageAvailableListener

                onNewImage(image)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // The image is closed as soon as the callback returns, so onNewImage must copy
                // what it needs and not keep the Image.
                image?.close()
            }
        }
    }

    init {
        start()
    }

    fun finalize() {
        stop()
    }

    fun start() {
        mHandler = Handler(Looper.getMainLooper())
        mIsReleasing.set(false)
        mImageReader.setOnImageAvailableListener(mSurfaceListener, mHandler)
    }

    fun stop() {
        mIsReleasing.set(true)
        mImageReader.close()
        mHandler = null
    }

    override fun getSurface(): Surface {
        return mImageReader.surface
    }
}
