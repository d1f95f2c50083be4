package com.lorvonex.androidsphere.map.model

/**
 * Both fields are var, so equals and hashCode change when either one is reassigned.
 */
data class BottomToolbarButtonData(
	var buttonType: Int = 0,
	var buttonIsEnabled: Boolean = true
)
