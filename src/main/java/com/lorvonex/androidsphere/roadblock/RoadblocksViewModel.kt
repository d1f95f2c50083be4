/*
 * Mirrors a native roadblocks list, identified by viewId, into Kotlin state for the list screen.
 * Each public loader runs its GEMRoadblocksView queries inside GEMSdkCall.execute. loadItems
 * rebuilds roadblocksList from scratch. loadActions and refreshItemsSelection only patch entries
 * that already exist, so they depend on loadItems having run first. The overrides supply the
 * ListEditButtonsViewModel base with the edit-button count, their types and the cached select-all
 * and deselect-all bitmaps.
 */
package com.lorvonex.androidsphere.roadblock

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListEditButtonsViewModel
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.utils.AppUtils

class RoadblocksViewModel(val viewId: Long) : ListEditButtonsViewModel() {

    /**
     * Read once at construction and truncated to Int; used both as the size requested from the
     * native view and as the width and height of the resulting bitmaps.
     */
    private val toolbarIconSize = GEMApplication.appResources.getDimension(R.dimen.small_icon_size).toInt()
    var title: String = ""
    /**
     * The element type is nullable, but loadItems fills every slot with a non-null RoadblockItem;
     * the ?. calls elsewhere are the only null handling.
     */
    var roadblocksList: MutableList<RoadblockItem?> = arrayListOf()

    fun loadInitialData() {
        GEMSdkCall.execute {
            loadTitle()
            getToolbarButtons()
        }
    }

    fun loadItems() {
        GEMSdkCall.execute {
            val roadblocksCount = GEMRoadblocksView.getItemsCount(viewId)
            // A negative count leaves the previous list untouched, while zero yields an empty
            // list.
            if (roadblocksCount >= 0) {
                // Replaces the list object rather than clearing it, so a holder of the old
                // reference keeps the stale items. A count of 3 gives three fresh items filled at
                // indices 0, 1 and 2.
                roadblocksList = MutableList(roadblocksCount) { RoadblockItem() }
                repeat(roadblocksCount) { index ->
                    roadblocksList[index]?.apply {
                        // Every field is a separate native call keyed by the enum ordinal, so the
                        // TRoadblockItemField order is what selects each native field.
                        name = GEMRoadblocksView.getItemText(viewId, index, GEMRoadblocksView.TRoadblockItemField.EName.ordinal)
                        lengthText = GEMRoadblocksView.getItemText(viewId, index, GEMRoadblocksView.TRoadblockItemField.ELengthText.ordinal)
                        lengthValue = GEMRoadblocksView.getItemText(viewId, index, GEMRoadblocksView.TRoadblockItemField.ELengthValue.ordinal)
                        lengthUnit = GEMRoadblocksView.getItemText(viewId, index, GEMRoadblocksView.TRoadblockItemField.ELengthUnit.ordinal)
                        fromText = GEMRoadblocksView.getItemText(viewId, index, GEMRoadblocksView.TRoadblockItemField.EFromText.ordinal)
                        fromValue = GEMRoadblocksView.getItemText(viewId, index, GEMRoadblocksView.TRoadblockItemField.EFromValue.ordinal)
                        toText = GEMRoadblocksView.getItemText(viewId, index, GEMRoadblocksView.TRoadblockItemField.EToText.ordinal)
                        toValue = GEMRoadblocksView.getItemText(viewId, index, GEMRoadblocksView.TRoadblockItemField.EToValue.ordinal)
                        validFromText = GEMRoadblocksView.getItemText(viewId, index, GEMRoadblocksView.TRoadblockItemField.EValidFromText.ordinal)
                        validFromValue = GEMRoadblocksView.getItemText(viewId, index, GEMRoadblocksView.TRoadblockItemField.EValidFromValue.ordinal)
                        validUntilText = GEMRoadblocksView.getItemText(viewId, index, GEMRoadblocksView.TRoadblockItemField.EValidUntilText.ordinal)
                        validUntilValue = GEMRoadblocksView.getItemText(viewId, index, GEMRoadblocksView.TRoadblockItemField.EValidUntilValue.ordinal)
                        isSelected = GEMRoadblocksView.isItemSelected(viewId, index)
                        hasDeleteAction = GEMRoadblocksView.itemHasAction(viewId, index, ListView.TActionType.EATDelete.ordinal)
                        transportMode = GEMRoadblocksView.getItemTransportMode(viewId, index)
                    }
                }
            }
        }
    }

    fun loadActions(index: Int) {
        GEMSdkCall.execute {
            // Out-of-range indices, such as one from before a reload, are silently ignored.
            if (index in roadblocksList.indices)  {
                roadblocksList[index]?.apply {
                    hasDeleteAction = GEMRoadblocksView.itemHasAction(viewId, index, ListView.TActionType.EATDelete.ordinal)
                }
            }
        }
    }

    fun refreshItemsSelection() {
        GEMSdkCall.execute {
            // Only re-reads selection for the current list size; if the native item count changed
            // since loadItems, the mismatch goes unnoticed.
            repeat(roadblocksList.size) { index ->
                roadblocksList[index]?.apply {
                    isSelected = GEMRoadblocksView.isItemSelected(viewId, index)
                }
            }
        }
    }

    fun loadToolbar() {
        GEMSdkCall.execute {
            getToolbarButtons()
        }
    }

    private fun loadTitle() {
        title = GEMRoadblocksView.title(viewId)
    }

    override fun loadBitmaps() {
        // Each bitmap is fetched only while its cached value is null, so repeated calls reuse the
        // first result.
        if (selectAllBmp == null) {
            val bitmap = GEMRoadblocksView.getEditButtonImage(viewId, ListView.TEditButtonType.ESelectAll.ordinal, toolbarIconSize)
            selectAllBmp = AppUtils.createBitmap(bitmap, toolbarIconSize, toolbarIconSize)
        }
        if (deselectAllBmp == null) {
            val bitmap = GEMRoadblocksView.getEditButtonImage(viewId, ListView.TEditButtonType.EDeselectAll.ordinal, toolbarIconSize)
            deselectAllBmp = AppUtils.createBitmap(bitmap, toolbarIconSize, toolbarIconSize)
        }
    }

    /**
     * Counts and types come straight from the native view on every call, with no caching.
     */
    override fun getButtonsCount(): Int {
        return GEMRoadblocksView.getEditButtonsCount(viewId)
    }

    override fun getEditButtonType(index: Int): Int {
        return GEMRoadblocksView.getEditButtonType(viewId, index)
    }
}
