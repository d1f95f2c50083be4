package com.lorvonex.sdk.util

/**
 * Ids of the images built into the engine's image database, grouped by where they are used.
 * An id is the group's base plus the image's index in it.
 */
object SdkImages {
    enum class Core(val value: Int) {
        GreenBall(0x1000),
        YellowBall(0x1001),
        RedBall(0x1002),
        Search_Results_Pin(0x1003);

        override fun toString(): String = value.toString()
    }

    enum class RoutePreviewBubble(val value: Int) {
        Icon_Toll(0x2000),
        Icon_Ferry(0x2001);

        override fun toString(): String = value.toString()
    }

    enum class Engine_Misc(val value: Int) {
        LocationDetails_FavouritePushPin(0x3000),
        LocationDetails_SendDetails(0x3001);

        override fun toString(): String = value.toString()
    }
}
