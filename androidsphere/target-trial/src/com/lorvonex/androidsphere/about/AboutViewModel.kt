package com.lorvonex.androidsphere.about

import androidx.lifecycle.ViewModel

import com.lorvonex.androidsphere.app.GEMSdkCall

/**
 * All texts start empty and hold only what load last set.
 */
class AboutViewModel(val viewId: Long): ViewModel() {
    var title = ""

    var textAppVersion = ""

    var textMapVersion = ""

    var textOSMContributors = ""

    var textAppCopyright = ""

    var textThirdPartyLicenses = ""

    var textContactHint = ""

    var textContactEmail = ""

    var textWebsite = ""

    var notForCommercialUse = ""

    fun load() {
        // Every field is read inside one GEMSdkCall.execute block. The binding shows whatever
        // values the fields hold when it reads them.
        GEMSdkCall.execute {
            title = GEMAboutView.getText(viewId, GEMAboutView.TAboutViewField.ETitle.ordinal)
            // The version text is a format string whose placeholder is filled with the fixed
            // argument.
            textAppVersion = String.format(GEMAboutView.getText(viewId, GEMAboutView.TAboutViewField.EApplicationVersion.ordinal), "36A60BB6")
            textMapVersion = GEMAboutView.getText(viewId, GEMAboutView.TAboutViewField.EMapVersion.ordinal)
            textOSMContributors = GEMAboutView.getText(viewId, GEMAboutView.TAboutViewField.EOSMContributors.ordinal)
            textAppCopyright = GEMAboutView.getText(viewId, GEMAboutView.TAboutViewField.ECopyright.ordinal)
            textThirdPartyLicenses = GEMAboutView.getText(viewId, GEMAboutView.TAboutViewField.EThirdPartyLicenses.ordinal)
            textContactHint = GEMAboutView.getText(viewId, GEMAboutView.TAboutViewField.EContactUs.ordinal)
            textContactEmail = GEMAboutView.getText(viewId, GEMAboutView.TAboutViewField.ESupportEmail.ordinal)
            textWebsite = GEMAboutView.getText(viewId, GEMAboutView.TAboutViewField.EWebsite.ordinal)
            notForCommercialUse = GEMAboutView.getText(viewId, GEMAboutView.TAboutViewField.ENotForCommercialUse.ordinal)
        }
    }
}
