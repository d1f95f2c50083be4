package com.lorvonex.androidsphere.driverbehavior

/**
 * One row per instantaneous item. All four values are read at the same item index.
 */
data class DriverBehaviorListItem(

    var label: String = "",
    var instantValue: Int = 0,
    var ongoingValue: Int = 0,
    var lastValue: Int = 0,
    var overallValue: Int = 0,

    var minColor: Int = 0,
    var maxColor: Int = 0

)
