package com.lorvonex.androidsphere.login

import androidx.lifecycle.ViewModel
import com.lorvonex.androidsphere.app.GEMSdkCall

class LoginViewModel(val viewId: Long) : ViewModel() {
    var activationKeyHint: String = ""
    var activationKeyText: String = ""
    var activationButtonText: String = ""
    var activationKeyUrl: String = ""

    /**
     * All four values are read inside one GEMSdkCall block; until it runs, the fields keep their
     * empty defaults.
     */
    fun load() {
        GEMSdkCall.execute {
            activationKeyHint = GEMLoginView.getActivationKeyHint(viewId)
            activationKeyText = GEMLoginView.getActivationKeyText(viewId)
            activationButtonText = GEMLoginView.getActivationButtonText(viewId)
            activationKeyUrl = GEMLoginView.getActivationKeyURL(viewId)
        }
    }
}
