/*
 * Maps occupancy codes 0 to 8 to constants; toString returns the code rather than the name.
 */
package com.lorvonex.sdk.d3scene

enum class PTOccupancyStatus(val value:Int) {
    Empty(0),
    ManySeatsAvailable(1),
    FewSeatsAvailable(2),
    StandingRoomOnly(3),
    CrushedStandingRoomOnly(4),
    Full(5),
    NotAcceptingPassengers(6),
    NoDataAvailable(7),
    NotBoardable(8);

    override fun toString(): String = value.toString()

    companion object {
        // Unmatched codes fall back to NoDataAvailable, not Empty.
        fun fromInt(value: Int) = PTOccupancyStatus.values().firstOrNull { it.value == value } ?: NoDataAvailable
    }
}
