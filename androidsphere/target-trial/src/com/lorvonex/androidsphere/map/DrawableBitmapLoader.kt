package com.lorvonex.androidsphere.map

import android.graphics.Bitmap

import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.androidsphere.utils.AppUtils

import kotlin.jvm.internal.Ref

/**
 * Renders any UI image id as a square bitmap, size pixels per side, into bmp.
 */
internal class DrawableBitmapLoader(
    private val bmp: Ref.ObjectRef<Bitmap?>,
    private val imageId: Int,
    private val size: Int
) : Function0<Unit> {
    override fun invoke() {
        bmp.element =
            AppUtils.createBitmap(
                Native.getUIImage(
                    imageId,
                    size
                ),
                size,
                size
            )
    }
}
