package com.lorvonex.androidsphere.roadblock

/**
 * One field per TRoadblockItemField entry plus UI state; strings stay empty until set.
 */
data class RoadblockItem(
    var name: String = "",
    var lengthText: String = "",
    var lengthValue: String = "",
    var lengthUnit: String = "",
    var fromText: String = "",
    var fromValue: String = "",
    var toText: String = "",
    var toValue: String = "",
    var validFromText: String = "",
    var validFromValue: String = "",
    var validUntilText: String = "",
    var validUntilValue: String = "",
    var isSelected: Boolean = false,
    var hasDeleteAction: Boolean = false,
    var transportMode: Int = 0,
)
