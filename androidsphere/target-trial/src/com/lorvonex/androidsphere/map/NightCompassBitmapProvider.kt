package com.lorvonex.androidsphere.map

import android.graphics.Bitmap

import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * Night variant. The bitmap is square, with size used for the image request and both dimensions.
 */
internal class NightCompassBitmapProvider(private val size: Int) : () -> Bitmap? {
    override fun invoke(): Bitmap? {
        return AppUtils.createBitmap(
            Native.getUIImage(Native.TUIImage.ECompassSensorOffNight.ordinal, size), size, size
        )
    }
}
