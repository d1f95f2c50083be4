package com.lorvonex.androidsphere.route.viewmodel

/**
 * Ordinals follow declaration order: TRANSPORT 0, TRAVEL_MODE 1, BIKE 2.
 */
enum class CurrentSpinner {
    TRANSPORT, TRAVEL_MODE, BIKE
}
