/*
 * Main screen state is either Loading or Completed, which carries the main menu list items.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.main

import com.cyvelio.magicearth.car_connectivity_plugin.model.MainMenuListItem

sealed class MainScreenUiState {
    object Loading : MainScreenUiState()
    data class Completed(val menuListItems: List<MainMenuListItem>) : MainScreenUiState()
}
