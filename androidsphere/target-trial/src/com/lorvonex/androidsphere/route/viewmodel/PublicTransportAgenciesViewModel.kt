package com.lorvonex.androidsphere.route.viewmodel

import androidx.lifecycle.ViewModel
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.route.GEMPublicTransportRouteDescriptionView
import com.lorvonex.androidsphere.route.model.AgencyListItem

class PublicTransportAgenciesViewModel : ViewModel() {
    val publicTransportAgenciesList = mutableListOf<AgencyListItem>()
    var title = ""
    /**
     * getDimension returns pixels as a float; toInt truncates, so 40.7 becomes 40.
     */
    private val iconSize = GEMApplication.appResources.getDimension(R.dimen.list_icon_size).toInt()

    init {
        // The title and agencies are read only once, at construction.
        GEMSdkCall.execute {
            title = GEMPublicTransportRouteDescriptionView.getAgencyText()
            // One item per agency index, in index order; a zero count leaves the list empty.
            for (i in 0 until GEMPublicTransportRouteDescriptionView.getAgenciesCount()) {
                publicTransportAgenciesList.add(
                    AgencyListItem(
                        GEMPublicTransportRouteDescriptionView.getAgencyName(i),
                        GEMPublicTransportRouteDescriptionView.getAgencyURL(i),
                        GEMPublicTransportRouteDescriptionView.getAgencyFareURL(i),
                        GEMPublicTransportRouteDescriptionView.getAgencyPhone(i)
                    )
                )
            }
        }
    }
}
