package com.lorvonex.androidsphere.route

/**
 * One row of the route profile's climb table, as the engine words it.
 */
data class Climb(
    val rating: String,
    val startEndPoints: String,
    val length: String,
    val startEndElevation: String,
    val avgGrade: String
)
