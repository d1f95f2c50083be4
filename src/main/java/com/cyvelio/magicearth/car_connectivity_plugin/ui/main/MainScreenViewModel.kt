/*
 * Holds the state for the main car screen. The state starts as Loading and becomes Completed with
 * three menu entries once init has run setupUIStrings. The class also builds the lists of action
 * strip buttons from the state passed in by the caller.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvelio.magicearth.car_connectivity_plugin.model.ActionStripModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.MainMenuListItem
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings
import com.lorvonex.sdk.d3scene.EMapViewPerspective
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MainScreenViewModel : ViewModel() {

    private val _mainScreenUiState =
        MutableStateFlow<MainScreenUiState>(MainScreenUiState.Loading)
    val mainScreenUiState: StateFlow<MainScreenUiState> = _mainScreenUiState

    init {
        setupUIStrings()
    }
    /**
     * Emits from a coroutine, so collectors may still see Loading first. The labels are read from
     * AppStrings each time this is called.
     */
    fun setupUIStrings() = viewModelScope.launch {
        _mainScreenUiState.emit(
            MainScreenUiState.Completed(
                listOf(
                    MainMenuListItem.MapSelect(AppStrings.map),
                    MainMenuListItem.History(AppStrings.history),
                    MainMenuListItem.Favorites(AppStrings.favorites)
                )
            )
        )

    }
    fun getHorizontalActionStripItems(): List<ActionStripModel> = listOf(
        ActionStripModel.Search,
        ActionStripModel.Settings,
        ActionStripModel.Alert
    )

    fun getVerticalActionStrip(
        hasLocationPermission:Boolean,
        isFollowingPosition: Boolean,
        isDefaultCameraState: Boolean,
        mapViewPerspective: EMapViewPerspective
    ): List<ActionStripModel> = mutableListOf<ActionStripModel>().apply {
        // The first slot holds either the follow-position button or a perspective toggle. Example:
        // with permission, following true and a moved camera, it holds FollowPosition. Without
        // permission in a 2D view, it offers ThreeDimensional. The result is always three items.
        add(
            if(hasLocationPermission && (!isFollowingPosition || !isDefaultCameraState))ActionStripModel.FollowPosition
            else when (mapViewPerspective) {
                EMapViewPerspective.TwoDimensional -> ActionStripModel.ThreeDimensional
                EMapViewPerspective.ThreeDimensional -> ActionStripModel.TwoDimensional
            }
        )
        add(ActionStripModel.ZoomIn)
        add(ActionStripModel.ZoomOut)
    }

}
