package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EPTSortingStrategy(val value: Int) {
    Default(0),
    BestTime(1),
    LeastWalk(2),
    LeastTransfers(3);

    override fun toString(): String = value.toString()
}
