package com.lorvonex.androidsphere.social

import android.graphics.Bitmap

/**
 * Both fields are mutable so the view model can fill default items in place.
 */
data class SocialReportItem(var icon: Bitmap? = null, var text: String = "")
