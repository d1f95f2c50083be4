package com.lorvonex.androidsphere.map

import android.graphics.Bitmap

import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.androidsphere.utils.AppUtils

import kotlin.jvm.internal.Ref

internal class CompassIconLoader(
    private val sensorsOn: Boolean,
    private val bmp: Ref.ObjectRef<Bitmap?>,
    private val activity: MapActivity,
    private val size: Int
) : Function0<Unit> {
    /**
     * Overwrites bmp.element on every call, so the holder only keeps the most recent icon.
     */
    override fun invoke() {
        if (sensorsOn) {
            // Picks one of four images: sensor on or off, each in a night and a day variant. The
            // image is square, size pixels per side.
            bmp.element =
                if (activity.isNightThemeOn) {
                    AppUtils.createBitmap(
                        Native.getUIImage(
                            Native.TUIImage.ECompassSensorOnNight.ordinal,
                            size
                        ),
                        size,
                        size
                    )
                } else {
                    AppUtils.createBitmap(
                        Native.getUIImage(
                            Native.TUIImage.ECompassSensorOn.ordinal,
                            size
                        ),
                        size,
                        size
                    )
                }
        } else {
            bmp.element =
                if (activity.isNightThemeOn) {
                    AppUtils.createBitmap(
                        Native.getUIImage(
                            Native.TUIImage.ECompassSensorOffNight.ordinal,
                            size
                        ),
                        size,
                        size
                    )
                } else {
                    AppUtils.createBitmap(
                        Native.getUIImage(
                            Native.TUIImage.ECompassSensorOff.ordinal,
                            size
                        ),
                        size,
                        size
                    )
                }
        }
    }
}
