package com.lorvonex.androidsphere.route.viewmodel

import com.lorvonex.androidsphere.route.GEMRangeFinderView

/**
 * Data-class equals and hashCode include isSelected, so toggling it changes equality.
 */
data class AvoidParameterListItem(
    var text: String,
    var type: GEMRangeFinderView.EAvoidParameters,
    var isSelected: Boolean,
    val transportTypes: List<GEMRangeFinderView.TTransportMode>
)
