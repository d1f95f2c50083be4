package com.lorvonex.androidsphere.route.model

import com.lorvonex.androidsphere.route.GEMRangeFinderView

/**
 * Row of an avoid list; text and selection can change, type cannot.
 */
data class AvoidParameterListItem(
    var text: String,
    val type: GEMRangeFinderView.TRangeFinderText,
    var isSelected: Boolean
)
