/*
 * Bitmap helper and shared log tag for the Android Auto code.
 */
package com.lorvonex.androidsphere.androidauto

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import kotlin.math.max

const val LOG_TAG = "AndroidAuto"

/**
 * Draws bmp over this bitmap at the top-left corner into a new bitmap that takes the larger width
 * and height; 100x50 with 60x80 gives 100x80.
 */
fun Bitmap.with(bmp: Bitmap): Bitmap {
    val result =
        Bitmap.createBitmap(max(width, bmp.width), max(height, bmp.height), this.config)
    val canvas = Canvas(result)
    canvas.drawBitmap(this, Matrix(), null)
    canvas.drawBitmap(bmp, Matrix(), null)
    return result
}
