package com.lorvonex.androidsphere.maps.viewmodel

import android.graphics.Bitmap

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication

interface MapsViewModel {

    companion object {
        /**
         * Read once when the companion is first used; getDimension gives pixels as a float and
         * toInt truncates.
         */
        val iconSize = GEMApplication.appResources.getDimension(R.dimen.list_icon_size).toInt()
        val statusIconSize = GEMApplication.appResources.getDimension(R.dimen.status_icon_size).toInt()

        /**
         * Shared 1x1 ARGB placeholder for an image that could not be produced.
         */
        val invalidBitmap: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        /**
         * Mutable and shared by every implementation.
         */
        var emptyPreviewBmp: Bitmap? = null
        var deleteText: String = ""
    }

    /**
     * Loads the contents of a list of operation buttons.
     * @param chapter The chapter which must be used.
     * @param index The index of the map.
     * @return false by default.
     */
    fun loadActions(chapter: Int, index: Int): Boolean {
        // Default for views without actions; false means nothing was loaded.
        return false
    }

    /**
     * Loads the contents of a list of operation buttons.
     * @param page The page which must be used.
     * @param chapter The chapter which must be used.
     * @param index The index of the map.
     * @return false by default.
     */
    fun loadActions(page: Int, chapter: Int, index: Int): Boolean {
        return false
    }
}
