package com.lorvonex.androidsphere.donate

import android.text.SpannableString

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lorvonex.androidsphere.app.GEMSdkCall

/**
 * Every text field starts empty and is filled from the native view inside GEMSdkCall.execute, so
 * it can still be empty if read before that block has run.
 */
class DonateViewModel(private val viewId: Long): ViewModel() {
    var title: String = ""
    var description: String = ""
    var footNote: String = ""
    var commendableWorkStr: String = ""
    var remarkableWorkStr: String = ""
    var exceptionalWorkStr: String = ""
    var customAmountStr: String = ""
    var minAmountStr: String = ""
    var paymentFailedWithError: String = ""
    var donationCompleted: String = ""

    var commendableWorkButtonText: SpannableString = SpannableString("")

    var remarkableWorkButtonText: SpannableString = SpannableString("")

    var exceptionalWorkButtonText: SpannableString = SpannableString("")

    /**
     * Starts as null, unlike noDataDescription, until the native text is posted.
     */
    val noDataText = MutableLiveData<String>(null)
    val noDataDescription = MutableLiveData<String>("")
    val customAmountEditTextValue = MutableLiveData<String>("")
    val isCustomAmountDonateButtonEnabled = MutableLiveData<Boolean>(false)

    var publicKey: String = ""

    init {
        // Fields are passed by enum ordinal, so reordering TDonateViewField changes which text
        // each call fetches.
        GEMSdkCall.execute {
            title = GEMDonateView.getText(viewId, GEMDonateView.TDonateViewField.ESupportUs.ordinal)
            description = GEMDonateView.getText(viewId, GEMDonateView.TDonateViewField.EMakeADonationText.ordinal)
            footNote = GEMDonateView.getText(viewId, GEMDonateView.TDonateViewField.EMakeADonationDescription.ordinal)
            commendableWorkStr = GEMDonateView.getText(viewId, GEMDonateView.TDonateViewField.ECommendableWork.ordinal)
            remarkableWorkStr = GEMDonateView.getText(viewId, GEMDonateView.TDonateViewField.ERemarkableWork.ordinal)
            exceptionalWorkStr = GEMDonateView.getText(viewId, GEMDonateView.TDonateViewField.EExceptionalWork.ordinal)
            customAmountStr = GEMDonateView.getText(viewId, GEMDonateView.TDonateViewField.ECustomAmount.ordinal)
            minAmountStr = GEMDonateView.getText(viewId, GEMDonateView.TDonateViewField.EMinimumPossibleAmount.ordinal)
            paymentFailedWithError = GEMDonateView.getText(viewId, GEMDonateView.TDonateViewField.EPaymentFailedWithError.ordinal)
            donationCompleted = GEMDonateView.getText(viewId, GEMDonateView.TDonateViewField.EDonationCompleted.ordinal)
            // postValue can be called from any thread; the value reaches observers later, on the
            // main thread.
            noDataText.postValue(GEMDonateView.getNoDataText(viewId))
            noDataDescription.postValue(GEMDonateView.getNoDataDescription(viewId))
        }
    }

    /**
     * The key is not returned here. It arrives through GEMDonateView.onPublicPaymentKeyReceived
     * for this viewId.
     */
    fun requestPublicKey(testMode: Boolean) = GEMSdkCall.execute {
        GEMDonateView.requestPublicKey(viewId, testMode)
    }
}
