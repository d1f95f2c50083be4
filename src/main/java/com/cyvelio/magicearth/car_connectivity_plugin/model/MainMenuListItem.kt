/*
 * Main menu entries; each variant fixes its icon and passes its title to the base.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.model

import com.cyvelio.magicearth.car_connectivity_plugin.R

/**
 * itemTitle is mutable; changing it leaves the variant's title unchanged.
 */
sealed class MainMenuListItem(val iconId: Int, var itemTitle: String = "") {
    data class Favorites(val title: String) : MainMenuListItem(R.drawable.ic_star_24, title)
    data class History(val title: String) : MainMenuListItem(R.drawable.ic_history_24, title)
    data class MapSelect(val title: String) : MainMenuListItem(R.drawable.ic_location_pin_24, title)
}
