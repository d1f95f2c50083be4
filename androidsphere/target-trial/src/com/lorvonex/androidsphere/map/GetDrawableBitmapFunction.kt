package com.lorvonex.androidsphere.map

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.R

import kotlin.jvm.internal.Ref

internal class GetDrawableBitmapFunction(
    private val activity: MapActivity
) : Function1<Int, BitmapDrawable?> {
    override fun invoke(imageId: Int): BitmapDrawable {
        val bmp = Ref.ObjectRef<Bitmap?>()
        // getDimension returns pixels as a float and toInt truncates them, so 56.7 becomes 56.
        val size =
            GEMApplication.appResources.getDimension(
                R.dimen.map_button_height
            )
                .toInt()
        GEMSdkCall.execute(
            DrawableBitmapLoader(
                bmp,
                imageId,
                size
            )
        )
        // bmp.element is read as soon as execute returns, so the loader's result has to be in
        // place by then.
        return BitmapDrawable(activity.getResources(), bmp.element)
    }
}
