package com.lorvonex.androidsphere.gpx

/**
 * A data model class for an item shown in the gpx tracks list.
 */
data class GpxTracksListItem (
    var text: String = "",
    var description: String = "",
    var isSelected: Boolean = false
)
