package com.lorvonex.androidsphere.app

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.net.Uri

import com.lorvonex.androidsphere.R

class AppShortcuts {

    /**
     * Holds every shortcut built so far; setupDynamicShortcuts publishes the whole list at once.
     */
    private val shortcuts = mutableListOf<ShortcutInfo>()


//| ---------------------------------------------- Private Methods -----------------------------------------------|

    private fun setupShortcutWithUri(
        context: Context,
        shortcutName: String,
        shortcutIconRes: Int,
        shortcutUri: Uri
    ) {
        // Use the name without spaces as the shortcut id
        val id = shortcutName.replace(" ", "")

        // The id is the localized label without spaces, so it follows the device language; for
        // example a label "My Place" gives the id "MyPlace".
        ShortcutInfo.Builder(context, id)
            .setShortLabel(shortcutName)
            .setLongLabel(shortcutName)
            .setIcon(Icon.createWithResource(context, shortcutIconRes))
            .setIntent(Intent(Intent.ACTION_VIEW, shortcutUri))
            .build()
            .apply {
                // The built ShortcutInfo is kept only in this list.
                shortcuts += this
            }
    }

    /**
     * The call order sets the list order. setDynamicShortcuts replaces any dynamic shortcuts
     * published before.
     */
    fun setupDynamicShortcuts(context: Context, shortcutManager: ShortcutManager) {

        // Add shortcut to route home
        setupShortcutWithUri(
            context,
            context.getString(R.string.eStrHome),
            R.drawable.shortcut_home,
            Uri.parse("magicearth://?navigate_home&route_overview_policy=1")
        )

        // Add shortcut to route to work
        setupShortcutWithUri(
            context,
            context.getString(R.string.eStrWork),
            R.drawable.shortcut_work,
            Uri.parse("magicearth://?navigate_work&route_overview_policy=1")
        )

        // Add shortcut to share my position
        setupShortcutWithUri(
            context,
            context.getString(R.string.eStrSendMyLocation),
            R.drawable.shortcut_share,
            Uri.parse("magicearth://?share_my_position")
        )

        // Add shortcut to open search window
        setupShortcutWithUri(
            context,
            context.getString(R.string.eStrSearch),
            R.drawable.shortcut_search,
            Uri.parse("magicearth://?open_search")
        )

        // Register the shortcuts as dynamic shortcuts
        shortcutManager.setDynamicShortcuts(shortcuts)
    }
}
