package com.lorvonex.androidsphere.maps.model

/**
 * Each default instance gets its own list, but copy() shares it.
 */
data class MapsPagerItem (var pageItems: MutableList<MapsListItem> = ArrayList(), var headerButtonText: String = "", var isHeaderButtonEnabled: Boolean = false, var noDataText: String = "", var noDataDescription: String = "", var filterHint: String = "", var sectionCount: Int = 0)
