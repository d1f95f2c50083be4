package com.lorvonex.androidsphere.weather

import android.graphics.Bitmap

/**
 * isDuringDay defaults to false; image stays null when no bitmap is set.
 */
data class HourlyItem(var hour: String = "", var date: String = "", var image: Bitmap? = null, var temperature: String = "", var isDuringDay: Boolean = false)
