package com.lorvonex.androidsphere.weather

/**
 * One name/value row; both fields default to empty strings.
 */
data class CurrentConditionsExtraInfoItem(var name: String = "", var value: String = "")
