package com.lorvonex.androidsphere.utils

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView

import androidx.databinding.BindingAdapter

@BindingAdapter("app:setBitmap")
fun ImageView.setBitmap(bitmap: Bitmap?) {
    setImageBitmap(bitmap)
}

/**
 * Overrides the framework visibility attribute so a bound Boolean is routed through
 * AppUtils.showView.
 */
@BindingAdapter("android:visibility")
fun View.setIsVisible(visible: Boolean) {
    AppUtils.showView(this, visible)
}
