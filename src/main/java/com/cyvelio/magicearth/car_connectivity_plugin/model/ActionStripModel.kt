/*
 * Defines a closed set of action-strip buttons, each a singleton that carries only the drawable
 * resource id of its icon.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.model

import com.cyvelio.magicearth.car_connectivity_plugin.R

/**
 * Because the class is sealed, every subtype is listed here, so a when over it can be exhaustive
 * without an else branch.
 */
sealed class ActionStripModel(
    val iconId: Int
) {
    object Menu : ActionStripModel(R.drawable.ic_menu_24)
    object Close : ActionStripModel(R.drawable.ic_close_24)
    object Settings : ActionStripModel(R.drawable.ic_settings_24)

    object FollowPosition : ActionStripModel(R.drawable.ic_my_location_24)
    object RouteOverview : ActionStripModel(R.drawable.ic_route_24)

    /**
     * Sound and 2D/3D states are separate objects, so changing state means swapping the object
     * rather than setting a field.
     */
    object SoundOn : ActionStripModel(R.drawable.ic_volume_on_24)
    object SoundOff : ActionStripModel(R.drawable.ic_volume_off_24)
    object SoundAlert : ActionStripModel(R.drawable.ic_volume_alert_24)

    object TwoDimensional : ActionStripModel(R.drawable.ic_2d_24)
    object ThreeDimensional : ActionStripModel(R.drawable.ic_3d_24)

    object Search : ActionStripModel(R.drawable.ic_search_24)
    object Done : ActionStripModel(R.drawable.ic_check_24)
    object Alert : ActionStripModel(R.drawable.ic_report_24)

    object ZoomIn : ActionStripModel(R.drawable.ic_plus_24)
    object ZoomOut : ActionStripModel(R.drawable.ic_minus_24)
}
