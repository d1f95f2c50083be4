package com.lorvonex.androidsphere.map.viewmodel

import android.graphics.Bitmap

import androidx.lifecycle.ViewModel

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.social.GEMSocialEventView
import com.lorvonex.androidsphere.utils.AppUtils

class SocialEventViewModel(var viewId: Long) : ViewModel() {
    var image: Bitmap? = null
    var thumpUpImage: Bitmap? = null
    var removeImage: Bitmap? = null
    var text: String = ""
    var description: String = ""
    var score: String = ""
    var time: String = ""
    /**
     * Resource dimensions are truncated to whole pixels.
     */
    private val bigImageSize: Int =
        GEMApplication.appResources.getDimension(R.dimen.nav_top_panel_big_img_size).toInt()
    private val imageSize: Int =
        GEMApplication.appResources.getDimension(R.dimen.map_button_height).toInt()

    /**
     * Until this runs, the strings stay empty and the images stay null.
     */
    fun load() {
        GEMSdkCall.execute {
            text = GEMSocialEventView.getText(viewId)
            description = GEMSocialEventView.getDescription(viewId)
            score = GEMSocialEventView.getScore(viewId)
            time = GEMSocialEventView.getTime(viewId)
            // All three images are square, using the requested size for both width and height.
            image = AppUtils.createBitmap(
                GEMSocialEventView.getImage(viewId, bigImageSize),
                bigImageSize,
                bigImageSize
            )
            thumpUpImage = AppUtils.createBitmap(
                GEMSocialEventView.getThumbUpImage(viewId, imageSize),
                imageSize,
                imageSize
            )
            removeImage = AppUtils.createBitmap(
                GEMSocialEventView.getRemoveImage(viewId, imageSize),
                imageSize,
                imageSize
            )
        }
    }
}
