package com.lorvonex.androidsphere.social

import android.view.View
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.map.MapActivity
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * The card over the map that shows a social event (a user report) the engine opens: its icon, text, description,
 * time and score. A tap on the score gives the event a thumb up.
 */
class SocialEventView(private val parent: MapActivity) {

    private var viewId: Long = -1

    fun openSocialEventView(viewId: Long) {
        this.viewId = viewId
        GEMSocialEventView.registerView(viewId, this)
        refresh()
        parent.contentMainBinding.socialEventView.apply {
            score.setOnClickListener {
                GEMSdk.post { GEMSocialEventView.didTapThumbUpButton(viewId) }
            }
            root.visibility = View.VISIBLE
        }
    }

    fun refresh() {
        val binding = parent.contentMainBinding.socialEventView
        val iconSize = parent.resources.getDimension(R.dimen.list_icon_size).toInt()
        GEMSdkCall.execute {
            arrayOf(
                GEMSocialEventView.getText(viewId),
                GEMSocialEventView.getDescription(viewId),
                GEMSocialEventView.getScore(viewId),
                GEMSocialEventView.getTime(viewId)
            ) to GEMSocialEventView.getImage(viewId, iconSize)
        }?.let { (texts, image) ->
            binding.text.text = texts[0]
            binding.description.text = texts[1]
            binding.description.visibility = if (texts[1].isEmpty()) View.GONE else View.VISIBLE
            binding.score.text = texts[2]
            binding.time.text = texts[3]
            binding.icon.setImageBitmap(AppUtils.createBitmap(image, iconSize, iconSize))
        }
    }

    fun close() {
        parent.contentMainBinding.socialEventView.root.visibility = View.GONE
    }
}
