package com.lorvonex.androidsphere.weather

import android.graphics.Bitmap

/**
 * image stays null when no bitmap is set; the text fields default to empty strings.
 */
data class DailyItem(var day: String = "", var date: String = "", var image: Bitmap? = null, var highTemperature: String = "", var lowTemperature: String = "")
