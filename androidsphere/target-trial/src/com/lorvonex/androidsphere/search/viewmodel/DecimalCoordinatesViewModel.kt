package com.lorvonex.androidsphere.search.viewmodel

import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.search.GEMSearchCoordinatesView

class DecimalCoordinatesViewModel internal constructor(viewId: Long) : CoordinatesFragmentViewModel(viewId) {
    var quickInputStr = ""
    var exampleStr = ""
    var latLongHint = ""
    var latLongText = ""
    var orStr = ""
    var latHint = ""
    var latValueText = ""
    var longHint = ""
    var longValueText = ""

    /**
     * Sample values are fixed; only the prefix before them comes from the view.
     */
    private val latExampleValue = "24.42505"
    private val longExampleValue = "-122.64457"

    fun load() {
        GEMSdkCall.execute {
            // Repeats loadLatLong, so load() alone fills every field of the screen.
            latStr = GEMSearchCoordinatesView.getText(viewId, GEMSearchCoordinatesView.TSearchFieldType.ELatitude.ordinal)
            longStr = GEMSearchCoordinatesView.getText(viewId, GEMSearchCoordinatesView.TSearchFieldType.ELongitude.ordinal)
            GEMSearchCoordinatesView.getText(
                viewId, GEMSearchCoordinatesView.TSearchFieldType.EExempliGratia.ordinal
            ).run {
                // With prefix P this gives "P 24.42505"; exampleStr below gives "P 24.42505,
                // -122.64457".
                latHint = "%s %s".format(this, latExampleValue)
                longHint = "%s %s".format(this, longExampleValue)
                exampleStr = "%s %s, %s".format(this, latExampleValue, longExampleValue)
            }

            quickInputStr = GEMSearchCoordinatesView.getText(viewId, GEMSearchCoordinatesView.TSearchFieldType.EQuickInput.ordinal)
            latLongHint = GEMSearchCoordinatesView.getText(viewId, GEMSearchCoordinatesView.TSearchFieldType.ELatitudeLongitude.ordinal)
            // orStr holds the EDetailedInput text.
            orStr = GEMSearchCoordinatesView.getText(viewId, GEMSearchCoordinatesView.TSearchFieldType.EDetailedInput.ordinal)
        }
    }
}
