package com.lorvonex.androidsphere.donate

import android.content.Intent

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall

object GEMDonateView {

    /**
     * Keyed by viewId. Native callbacks for an id with no registered activity are dropped.
     */
    private val donateActivitiesMap: HashMap<Long, DonateActivity> = hashMapOf()

    fun registerActivity(viewId: Long, donateActivity: DonateActivity) {
        donateActivitiesMap[viewId] = donateActivity
    }

    fun unregisterActivity(viewId: Long) {
        donateActivitiesMap.remove(viewId)
    }

    external fun didCloseView(viewId: Long)

    external fun didCompleteDonation(viewId: Long)

    external fun requestPublicKey(viewId: Long, testMode: Boolean)

    external fun requestSecretKey(viewId: Long, testMode: Boolean, amount: Double, currency: String)

    external fun getText(viewId: Long, field: Int): String

    external fun getNoDataText(viewId: Long): String

    external fun getNoDataDescription(viewId: Long): String

    fun onViewClosed(viewId: Long) {
        // didCloseView is sent only when no activity is registered for this id, so
        // unregisterActivity must run first.
        if (!donateActivitiesMap.containsKey(viewId)) {
            GEMSdkCall.execute{
                didCloseView(viewId)
            }
        }
    }

    // called from JNI
    @Suppress("unused")
    private fun open(viewId: Long) {
        // Posted to the UI handler. If topActivity is null when the post runs, nothing opens.
        GEMApplication.uiHandler.post {
            val intent = Intent(
                GEMApplication.applicationContext,
                DonateActivity::class.java
            )

            intent.putExtra("viewId", viewId)

            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    // called from JNI
    @Suppress("unused")
    private fun onPublicPaymentKeyReceived(viewId: Long, publicKey: String) {
        GEMApplication.uiHandler.post {
            // The lookup runs inside the post, so an activity unregistered before it runs never
            // gets the key.
            donateActivitiesMap[viewId]?.onPublicPaymentKeyReceived(publicKey)
        }
    }

    // called from JNI
    @Suppress("unused")
    private fun onSecretPaymentKeyReceived(viewId: Long, secretKey: String) {
        GEMApplication.uiHandler.post {
            donateActivitiesMap[viewId]?.onSecretPaymentKeyReceived(secretKey)
        }
    }

    // called from JNI
    @Suppress("unused")
    private fun refreshNoDataSection(viewId: Long, noDataText: String, noDataDescription: String) {
        GEMApplication.uiHandler.post {
            donateActivitiesMap[viewId]?.refreshNoDataSection(noDataText, noDataDescription)
        }
    }

    /**
     * The ordinal is the int passed to getText, so order must not change.
     */
    enum class TDonateViewField {
        ESupportUs,
        EMakeADonationText,
        EMakeADonationDescription,
        ECommendableWork,
        ERemarkableWork,
        EExceptionalWork,
        EDonate,
        ECustomAmount,
        EMinimumPossibleAmount,
        EPaymentFailedWithError,
        EDonationCompleted
    }

}
