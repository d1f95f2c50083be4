package com.lorvonex.androidsphere.map.viewmodel

import android.graphics.Bitmap

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.map.GEMMapStylesView

interface MapStylesViewModel {
    /**
     * The result is whatever GEMSdkCall.execute returns for the title assignment.
     */
    fun loadTitle(viewId: Long): Unit? =
        GEMSdkCall.execute { title = GEMMapStylesView.getTitle(viewId) }

    companion object {
        var title: String? = ""
        /**
         * Stays 0 until set elsewhere, and is shared by every model that reads it.
         */
        var displayWidth: Int = 0
        val iconSize: Int =
            GEMApplication.appResources.getDimension(R.dimen.list_icon_size).toInt()
        // Used when a preview image could not be created
        val invalidBitmap: Bitmap =
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        /**
         * Null until the first load() with items builds it.
         */
        var emptyPreviewBmp: Bitmap? = null
    }
}
