package com.lorvonex.androidsphere.map

import android.graphics.Bitmap

import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * Day variant of the compass image. The bitmap is square, with size used for the request and both
 * dimensions.
 */
internal class CompassBitmapProvider(private val size: Int) : () -> Bitmap? {
    override fun invoke(): Bitmap? {
        return AppUtils.createBitmap(
            Native.getUIImage(
                Native.TUIImage.ECompassSensorOff.ordinal,
                size,
            ),
            size,
            size,
        )
    }
}
