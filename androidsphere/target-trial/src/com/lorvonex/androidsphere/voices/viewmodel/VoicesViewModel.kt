package com.lorvonex.androidsphere.voices.viewmodel

import android.graphics.Bitmap
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication

interface VoicesViewModel {

    /**
     * Ordinals are passed as image ids to getItemSecondImageById, so reordering changes which icon
     * is fetched.
     */
    enum class TGender {
        EMale,
        EFemale,
        EComputer
    }

    companion object {
        var deleteText: String = ""
        val iconSize = GEMApplication.appResources.getDimension(R.dimen.list_icon_size).toInt()
        /**
         * A 1x1 placeholder is cached in place of icons that fail to load.
         */
        val invalidBitmap: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        var femaleBmp: Bitmap? = null
        var maleBmp: Bitmap? = null
        var computerBmp: Bitmap? = null
    }
}
