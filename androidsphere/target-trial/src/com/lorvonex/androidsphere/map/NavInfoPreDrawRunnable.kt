package com.lorvonex.androidsphere.map

import android.view.View
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.ContentMainBinding

/**
 * In portrait, once the top navigation panel is laid out, the map is told the height it covers at the top (down
 * to the panel's bottom, or to the demo text's when that shows) and the height of the menu panel at the bottom.
 */
internal class NavInfoPreDrawRunnable(
    private val topPanel: View,
    private val binding: ContentMainBinding,
    private val activity: MapActivity
) : Runnable {
    override fun run() {
        val topBarHeight =
            if (binding.navigationDemoText.visibility == View.VISIBLE) binding.navigationDemoText.bottom
            else topPanel.bottom
        val bottomBarHeight = activity.navigationMenuBottomPanelHeight
        GEMSdk.post { activity.setBarsDimensions(topBarHeight, bottomBarHeight, 0) }
    }
}
