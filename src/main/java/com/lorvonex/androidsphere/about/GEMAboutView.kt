/*
 * Links native about-view ids to AboutActivity instances through a registry map. It declares JNI
 * functions that read field texts, report taps and report a closed view. Private helpers launch
 * the screen and compose a support email on the UI handler. Field numbers crossing the native
 * boundary are TAboutViewField ordinals. The close notice is sent only when no activity is
 * registered under the id.
 */
package com.lorvonex.androidsphere.about

import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.Toast

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.utils.AppUtils

object GEMAboutView {
    /**
     * Holds at most one activity per id. A later registerActivity with the same id replaces the
     * earlier entry.
     */
    private val aboutActivitiesMap = HashMap<Long, AboutActivity>()

    fun registerActivity(viewId: Long, aboutActivity: AboutActivity) {
        aboutActivitiesMap[viewId] = aboutActivity
    }

    fun unregisterActivity(viewId: Long) {
        aboutActivitiesMap.remove(viewId)
    }

    /**
     * Callers pass ordinal values, so the declaration order here fixes the integers sent to the
     * native functions.
     */
    enum class TAboutViewField {
        ETitle, // The about screen title.

        EApplicationVersion, // The application version.

        EMapVersion, // The last map update version.

        EOSMContributors, // Text regarding OSM contributors.

        ECopyright, // Text regarding application copyright information.

        EThirdPartyLicenses, // Text regarding third-party licenses.

        EContactUs, // Text regarding how to contact us.

        ESupportEmail, // The support email address.

        EWebsite, // Web site url name.

        ENotForCommercialUse // Text regarding Not for Commercial use warning.
    }

    /**
     * Implemented in native code through JNI. It returns the text for one field of the given view.
     */
    external fun getText(viewId: Long, field: Int): String

    external fun didTapField(viewId: Long, field: Int)

    external fun didCloseView(viewId: Long)

    /**
     * Starting needs a top activity when the posted block runs. Without one, nothing opens.
     */
    private fun open(viewId: Long) {
        GEMApplication.uiHandler.post {
            val intent = Intent(GEMApplication.applicationContext, AboutActivity::class.java)
            intent.putExtra("viewId", viewId)
            val activity = GEMApplication.topActivity ?: return@post
            activity.startActivity(intent)
        }
    }

    private fun sendEmail(viewId: Long, subject: String) {
        // The address is read through GEMSdkCall before posting. A null result becomes an empty
        // recipient.
        val emailAddress = GEMSdkCall.execute { getText(viewId, TAboutViewField.ESupportEmail.ordinal) } ?: ""
        GEMApplication.uiHandler.post {
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "message/rfc822"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress))
            // The subject is treated as a format pattern and gets the same fixed argument as the
            // version text.
            val subjectFinal = String.format(subject, "36A60BB6")
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectFinal)
            try {
                // The chooser is launched from the activity registered for this id. If none is
                // registered, the email is dropped.
                val activity = aboutActivitiesMap[viewId] ?: return@post
                activity.startActivity(Intent.createChooser(emailIntent, AppUtils.getSelectString()))
            } catch (ignored: ActivityNotFoundException) {
                Toast.makeText(aboutActivitiesMap[viewId], "There are no email clients installed.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun onViewClosed(viewId: Long) {
        // The native close call is skipped when a new activity is already registered under this
        // id.
        if (!aboutActivitiesMap.containsKey(viewId)) {
            GEMSdkCall.execute {
                didCloseView(viewId)
            }
        }
    }
}
