/*
 * Groups a titled page of nullable map style items with no-data text and a description.
 */
package com.lorvonex.androidsphere.map.model

data class MapStylesPageItem(
    var pageItems :MutableList<MapStyleItem?> = mutableListOf(),
    var noDataText :String = "",
    var noDataDescription :String = "",
    var title :String = "",
)
