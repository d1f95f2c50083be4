package com.lorvonex.androidsphere.upload

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvonex.androidsphere.app.GEMSdkCall
import java.util.Locale

class UploadViewModel(val viewId: Long) : ViewModel() {
    var title: String = ""
    var uploadInfoText: String = ""
    var uploadButtonText: String = ""

    var nameString: String = ""
    var nameText: String = ""
    var nameHint: String = ""

    var emailString: String = ""
    var emailText: String = ""
    var emailHint: String = ""
    var emailExplanationString: String = ""

    var issueDescriptionString: String = ""
    var issueDescriptionText: String = ""
    var issueDescriptionHint: String = ""
    /**
     * Seeded on first access with whatever nameText holds then. Later assignments to nameText do
     * not reach the LiveData.
     */
    val nameValue: MutableLiveData<String> by lazy { MutableLiveData(nameText) }
    val emailValue: MutableLiveData<String> by lazy { MutableLiveData(emailText) }

    init {
        // Every label, value and hint is fetched inside one SDK call for this viewId.
        GEMSdkCall.execute {
            title = GEMUploadView.getTitle(viewId)
            uploadInfoText = GEMUploadView.getUploadInfo(viewId)
            uploadButtonText = GEMUploadView.getUploadString(viewId)
            nameString = GEMUploadView.getNameString(viewId)
            nameText = GEMUploadView.getName(viewId)
            nameHint = GEMUploadView.getNameHint(viewId)
            emailString = GEMUploadView.getEmailString(viewId)
            emailText = GEMUploadView.getEmail(viewId)
            // Normalises casing, e.g. "EMAIL ADDRESS" becomes "Email address". Locale.ROOT keeps
            // the result independent of the device language's case rules.
            emailHint = GEMUploadView.getEmailHint(viewId).lowercase(Locale.ROOT).replaceFirstChar {
                it.toString().uppercase(Locale.ROOT)
            }
            emailExplanationString = GEMUploadView.getEmailExplanationString(viewId)
            issueDescriptionString = GEMUploadView.getIssueDescriptionString(viewId)
            issueDescriptionText = GEMUploadView.getIssueDescription(viewId)
            issueDescriptionHint = GEMUploadView.getIssueDescriptionHint(viewId)
        }
    }
}
