/*
 * Each method wraps one Android framework call or constructor and is marked @DoNotInline, so that
 * call stays inside its own method and is not inlined into callers. Arguments pass straight
 * through, the platform object comes back, and no state is kept between calls.
 */
package com.lorvonex.sdk.util

import android.content.Context
import android.media.ImageReader
import android.media.MediaParser
import android.media.MediaRecorder
import android.os.Binder
import android.view.AttachedSurfaceControl
import android.view.Surface
import android.view.SurfaceControl
import android.window.OnBackInvokedDispatcher
import androidx.annotation.DoNotInline
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.android.FlutterView

internal object UtilExternalSyntheticApiModelOutline0 {
    @DoNotInline
    fun read(inputReader: MediaParser.InputReader, buffer: ByteArray, offset: Int, length: Int): Int {
        return inputReader.read(buffer, offset, length)
    }

    @DoNotInline
    fun createImageReaderBuilder(width: Int, height: Int): ImageReader.Builder {
        return ImageReader.Builder(width, height)
    }

    @DoNotInline
    fun newMediaRecorder(context: Context?): MediaRecorder {
        // A null context fails here with NullPointerException from the !! before any recorder is
        // built.
        return MediaRecorder(context!!)
    }

    @DoNotInline
    fun newBinder(descriptor: String?): Binder {
        return Binder(descriptor)
    }

    /**
     * Has no body and returns at once, like noop2 and noop3.
     */
    @DoNotInline
    fun noop1() {
    }

    @DoNotInline
    fun rootSurfaceControl(flutterView: FlutterView?): AttachedSurfaceControl {
        // The view and its root surface control must both be non-null, or this throws
        // NullPointerException.
        return flutterView!!.rootSurfaceControl!!
    }

    @DoNotInline
    fun newSurface(surfaceControl: SurfaceControl?): Surface {
        // A null surfaceControl throws NullPointerException instead of reaching the Surface
        // constructor.
        return Surface(surfaceControl!!)
    }

    @DoNotInline
    fun newSurfaceControlBuilder(): SurfaceControl.Builder {
        return SurfaceControl.Builder()
    }

    @DoNotInline
    fun newSurfaceControlTransaction(): SurfaceControl.Transaction {
        return SurfaceControl.Transaction()
    }

    @DoNotInline
    fun onBackInvokedDispatcher(flutterActivity: FlutterActivity?): OnBackInvokedDispatcher {
        // A null activity throws NullPointerException here.
        return flutterActivity!!.onBackInvokedDispatcher
    }

    @DoNotInline
    fun noop2() {
    }

    @DoNotInline
    fun noop3() {
    }
}
