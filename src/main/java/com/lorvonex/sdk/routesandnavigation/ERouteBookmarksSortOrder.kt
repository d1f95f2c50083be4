package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ERouteBookmarksSortOrder(val value: Int) {
    Name(0),
    Date(1);

    override fun toString(): String = value.toString()
}
