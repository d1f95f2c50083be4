package com.lorvonex.androidsphere.map.viewmodel

import android.graphics.Bitmap

import androidx.lifecycle.ViewModel

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.map.GEMToolbarView
import com.lorvonex.androidsphere.map.model.BottomToolbarButtonData
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * Caches toolbar state read through GEMSdkCall.execute; the UI reads these plain fields after
 * calling the matching load method.
 */
class ToolbarViewModel : ViewModel() {
    var bottomToolbarButtonImage: Bitmap? = null
    var mapTopToolbarLeftButtonImage: Bitmap? = null
    var mapTopToolbarRightButtonImage: Bitmap? = null
    /**
     * Stays -1 until loadToolbarType has run.
     */
    var toolbarType = -1
    var bottomToolbarButtonsCount = 0
    /**
     * Stays -1 until a progress value has been loaded.
     */
    var bottomToolbarButtonProgress: Float = -1f
    var bottomToolbarButtonBadge: String = ""
    var bottomToolbarButtonList: MutableList<BottomToolbarButtonData> = mutableListOf()
    var mapTopToolbarSearchBarHint: String = ""
    var mapTopToolbarSearchBarText: String = ""
    var mapTopToolbarLeftButtonBadge = ""
    var mapTopToolbarLeftButtonProgress = -1f
    var addWaypointTitle: String = ""
    var routeOverviewTopToolbarLeftButtonText: String = ""
    var routeOverviewTopToolbarRightButtonText: String = ""
    var routeOverviewTopToolbarRightButtonIsEnabled = true
    var routeOverviewTopToolbarFromText: String = ""
    var routeOverviewTopToolbarToText: String = ""
    var routeOverviewTopToolbarVehicle: Bitmap? = null
    val routeOverviewTopToolbarVehicleMenuImages = mutableListOf<Bitmap?>()
    val routeOverviewTopToolbarVehicleMenuTexts = mutableListOf<String>()
    /**
     * Stays -1 until the vehicle menu has been loaded.
     */
    var routeOverviewTopToolbarVehicleMenuSelectedItem = -1
    var defineRoadblockTitle: String = ""
    /**
     * getDimension returns pixels as a float and toInt truncates it, so 36.7 becomes 36.
     */
    private val toolbarImageSize = GEMApplication.appResources.getDimension(R.dimen.toolbar_icon_size).toInt()
    private val searchBarIconSize = GEMApplication.appResources.getDimension(R.dimen.search_bar_icon_size).toInt()

    fun loadToolbarType(viewId: Long) {
        GEMSdkCall.execute {
            toolbarType = GEMToolbarView.getType(viewId)
        }
    }

    fun loadBottomToolbarButtons(viewId: Long, isRouteOverviewBottomBar: Boolean) {
        GEMSdkCall.execute {
            bottomToolbarButtonsCount = GEMToolbarView.getButtonsCount(viewId)

            // When the count is zero or negative, the previous bottomToolbarButtonList is kept
            // rather than emptied.
            if (bottomToolbarButtonsCount > 0) {
                // Obtain button types and statuses
                bottomToolbarButtonList =
                    MutableList(bottomToolbarButtonsCount) { BottomToolbarButtonData() }

                for (i in 0 until bottomToolbarButtonsCount) {
                    val button = bottomToolbarButtonList[i]
                    button.buttonType = GEMToolbarView.getButtonType(viewId, i)

                    // Outside the route overview bar, buttonIsEnabled keeps the default of
                    // BottomToolbarButtonData.
                    if (isRouteOverviewBottomBar)
                        button.buttonIsEnabled = GEMToolbarView.isButtonEnabled(viewId, i)
                }
            }
        }
    }

    /**
     * The single bottomToolbarButtonImage slot is overwritten on each call, so read it before
     * loading the next index.
     */
    fun loadBottomToolbarButtonImage(viewId: Long, index: Int) {
        GEMSdkCall.execute {
            bottomToolbarButtonImage =
                AppUtils.createBitmap(
                    GEMToolbarView.getButtonImage(
                        viewId,
                        index,
                        toolbarImageSize,
                        toolbarImageSize
                    ), toolbarImageSize, toolbarImageSize
                )
        }
    }

    /**
     * Progress and badge also go into single slots that the next index overwrites.
     */
    fun loadBottomToolbarButtonImageWithProgressAndBadge(viewId: Long, index: Int) {
        GEMSdkCall.execute {
            bottomToolbarButtonImage =
                AppUtils.createBitmap(
                    GEMToolbarView.getButtonImage(
                        viewId,
                        index,
                        toolbarImageSize,
                        toolbarImageSize
                    ), toolbarImageSize, toolbarImageSize
                )

            bottomToolbarButtonProgress = GEMToolbarView.getButtonProgress(viewId, index)
            bottomToolbarButtonBadge = GEMToolbarView.getButtonBadgeText(viewId, index)
        }
    }

    fun loadMapTopToolbar(viewId: Long) {
        GEMSdkCall.execute {
            mapTopToolbarSearchBarHint = GEMToolbarView.getSearchBarHint(viewId)
            mapTopToolbarSearchBarText = GEMToolbarView.getSearchBarText(viewId)
            mapTopToolbarLeftButtonImage =
                AppUtils.createBitmap(
                    GEMToolbarView.getLeftButtonImage(
                        viewId,
                        toolbarImageSize,
                        toolbarImageSize
                    ), toolbarImageSize, toolbarImageSize
                )
            mapTopToolbarLeftButtonProgress = GEMToolbarView.getLeftButtonProgress(viewId)
            mapTopToolbarLeftButtonBadge = GEMToolbarView.getLeftButtonBadgeText(viewId)
            mapTopToolbarRightButtonImage =
                AppUtils.createBitmap(
                    GEMToolbarView.getRightButtonImage(
                        viewId,
                        toolbarImageSize,
                        toolbarImageSize
                    ), toolbarImageSize, toolbarImageSize
                )
        }
    }

    fun loadRouteOverviewTopToolbar(viewId: Long) {
        GEMSdkCall.execute {
            routeOverviewTopToolbarLeftButtonText = GEMToolbarView.getLeftButtonText(viewId)
            routeOverviewTopToolbarRightButtonText = GEMToolbarView.getRightButtonText(viewId)
            routeOverviewTopToolbarRightButtonIsEnabled = GEMToolbarView.isRightButtonEnabled(viewId)
            routeOverviewTopToolbarFromText = GEMToolbarView.getFromText(viewId)
            routeOverviewTopToolbarToText = GEMToolbarView.getToText(viewId)
            // The vehicle icon is sized with searchBarIconSize, not toolbarImageSize.
            routeOverviewTopToolbarVehicle =
                AppUtils.createBitmap(
                    GEMToolbarView.getVehicleImage(viewId, searchBarIconSize, searchBarIconSize),
                    searchBarIconSize,
                    searchBarIconSize
                )

            loadVehicleMenuItems(viewId)
        }
    }

    /**
     * Has no GEMSdkCall.execute of its own, so callers must already be inside one, as both callers
     * are.
     */
    private fun loadVehicleMenuItems(viewId: Long) {
        // Both lists are cleared and then filled at the same index i, so an image and its text
        // always share a position.
        routeOverviewTopToolbarVehicleMenuImages.clear()
        routeOverviewTopToolbarVehicleMenuTexts.clear()
        val vehicleMenuItems = GEMToolbarView.getVehicleMenuItemsCount(viewId)

        for (i in 0 until vehicleMenuItems) {
            routeOverviewTopToolbarVehicleMenuImages.add(
                i, AppUtils.createBitmap(
                    GEMToolbarView.getVehicleMenuImage(
                        viewId,
                        i,
                        searchBarIconSize
                    ), searchBarIconSize, searchBarIconSize
                )
            )
            routeOverviewTopToolbarVehicleMenuTexts.add(
                i,
                GEMToolbarView.getVehicleMenuText(viewId, i)
            )
        }

        // Read after the lists are rebuilt, so the selection is matched against the current items.
        routeOverviewTopToolbarVehicleMenuSelectedItem = GEMToolbarView.getVehicleMenuSelectedItem(viewId)
    }

    fun refreshRouteOverviewToolbarVehicleIcon(viewId: Long) {
        GEMSdkCall.execute {
            routeOverviewTopToolbarVehicle =
                AppUtils.createBitmap(
                    GEMToolbarView.getVehicleImage(viewId, searchBarIconSize, searchBarIconSize),
                    searchBarIconSize,
                    searchBarIconSize
                )
        }
    }

    /**
     * The expression body returns whatever GEMSdkCall.execute returns.
     */
    fun refreshVehicleMenu(viewId: Long) =
        GEMSdkCall.execute {
            loadVehicleMenuItems(viewId)
        }

    fun loadAddWaypointTopToolbar(viewId: Long) {
        GEMSdkCall.execute {
            addWaypointTitle = GEMToolbarView.getTitle(viewId)
        }
    }

    fun loadDefineRoadblockTopToolbar(viewId: Long) {
        GEMSdkCall.execute {
            defineRoadblockTitle = GEMToolbarView.getTitle(viewId)
        }
    }
}
