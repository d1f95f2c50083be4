package com.cyvelio.magicearth.car_connectivity_plugin.utils

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream

object ImageUtils {
  // Convert Bitmap to byte array with customizable format and quality
  fun bitmapToByteArray(
    bitmap: Bitmap,
    format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG,
    quality: Int = 100
  ): ByteArray {
    val stream = ByteArrayOutputStream()
    // Quality only affects lossy formats such as JPEG; PNG ignores it.
    bitmap.compress(format, quality, stream)
    return stream.toByteArray()
  }
}
