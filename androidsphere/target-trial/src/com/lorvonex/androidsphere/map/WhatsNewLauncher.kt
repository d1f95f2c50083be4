package com.lorvonex.androidsphere.map

import android.content.Intent
import androidx.preference.PreferenceManager

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.whatsnew.WhatsNewActivity

/**
 * Launch the "What's New" screen when no version has been stored yet (not in demo mode).
 */
internal class WhatsNewLauncher(private val activity: MapActivity) : () -> Unit {
    override fun invoke() {
        // Demo mode skips both storing the version and showing the screen.
        if (GEMApplication.runInDemoMode) return
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val appVersion = sharedPrefs.getInt(PREF_WHATS_NEW_VERSION_KEY, PREF_WHATS_NEW_VERSION_NA)
        var triggerWhatsNew = false

        // Any negative value triggers, including the -1 default. Once 0 is stored, the screen is
        // not shown again.
        if (appVersion == PREF_WHATS_NEW_VERSION_NA || appVersion < 0) {
            triggerWhatsNew = true
        }

        if (triggerWhatsNew) {
            // Save the shown version
            val editor = sharedPrefs.edit()
            // The version is stored before the launch and apply writes it asynchronously.
            editor.putInt(PREF_WHATS_NEW_VERSION_KEY, 0)
            editor.apply()

            // Start the What's New activity
            val whatsNewActivityIntent = Intent(activity, WhatsNewActivity::class.java)
            // Without a top activity the launch is skipped, yet the stored version stays, so the
            // screen does not show later.
            GEMApplication.topActivity?.startActivity(whatsNewActivityIntent)
        }
    }
}
