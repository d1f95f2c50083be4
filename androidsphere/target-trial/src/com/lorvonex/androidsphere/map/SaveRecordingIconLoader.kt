package com.lorvonex.androidsphere.map

import android.graphics.Bitmap

import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.androidsphere.utils.AppUtils

import kotlin.jvm.internal.Ref

/**
 * Renders the save-recording icon as a size-by-size bitmap and leaves it in bmp for the caller to
 * read.
 */
internal class SaveRecordingIconLoader(
    private val bmp: Ref.ObjectRef<Bitmap?>,
    private val size: Int
) : Function0<Unit> {
    override fun invoke() {
        bmp.element =
            AppUtils.createBitmap(
                Native.getUIImage(
                    Native.TUIImage.ESaveRecording.ordinal,
                    size
                ),
                size,
                size
            )
    }
}
