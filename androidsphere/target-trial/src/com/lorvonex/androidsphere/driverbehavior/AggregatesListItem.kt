package com.lorvonex.androidsphere.driverbehavior

/**
 * One aggregate entry; AggregatesMarkerView shows its label for the matching index.
 */
data class AggregatesListItem(

    var label: String = "",
    var value: Int = 0,

)
