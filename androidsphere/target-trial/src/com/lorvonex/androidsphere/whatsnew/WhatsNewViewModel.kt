package com.lorvonex.androidsphere.whatsnew

import android.content.res.Configuration
import android.content.res.Resources
import androidx.lifecycle.ViewModel
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.native_.Native

class WhatsNewViewModel : ViewModel() {
    var whatsNewPagesCount: Int = 0
    /**
     * Entry i belongs to page i. The second value is the image's orientation, which drives the
     * fragment's sizing.
     */
    var whatsNewImagesList: MutableList<Pair<Int, Int>> = mutableListOf(
        Pair(R.drawable.screen_shot_image, Configuration.ORIENTATION_PORTRAIT),
        Pair(R.drawable.auto_image, Configuration.ORIENTATION_LANDSCAPE),
        Pair(R.drawable.gpx_image, Configuration.ORIENTATION_PORTRAIT),
        Pair(R.drawable.video_log_image, Configuration.ORIENTATION_LANDSCAPE),
        Pair(R.drawable.driver_behaviour_image, Configuration.ORIENTATION_PORTRAIT),
        Pair(R.drawable.range_image, Configuration.ORIENTATION_PORTRAIT),
        Pair(R.mipmap.ic_launcher, Configuration.ORIENTATION_LANDSCAPE))
    var titlesList: MutableList<String> = mutableListOf()
    var titlesDescriptionList: MutableList<String> = mutableListOf()

    fun loadTitleDescriptions(resources: Resources) {
        // Each call appends and never clears, so a second call duplicates every entry.
        GEMSdkCall.execute {
            with(titlesList) {
                add(resources.getString(R.string.welcome_title))
                add(Native.getUIString(Native.TUIString.EAndroidAuto.ordinal))
                add(Native.getUIString(Native.TUIString.EGPXTracks.ordinal))
                add(Native.getUIString(Native.TUIString.EVideoLogs.ordinal))
                add(Native.getUIString(Native.TUIString.EDriverBehavior.ordinal))
                add(Native.getUIString(Native.TUIString.ERange.ordinal))
                // Must stay the last title. The fragment matches this text to show the linked
                // message.
                add(resources.getString(R.string.other))
                whatsNewPagesCount = size
            }
        }
        with(titlesDescriptionList) {
            add(resources.getString(R.string.welcome_message))
            add(resources.getString(R.string.android_auto_message))
            add(resources.getString(R.string.gpx_tracks_message))
            add(resources.getString(R.string.video_logs_message))
            add(resources.getString(R.string.driver_behaviour_message))
            add(resources.getString(R.string.range_message))
            // The fragment never shows this entry as is. It formats other_message itself with the
            // site link.
            add(resources.getString(R.string.other_message))
        }
    }
}
