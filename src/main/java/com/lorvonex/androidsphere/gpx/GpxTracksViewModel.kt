/*
 * Mirrors a native GPX tracks list view, identified by viewId, into LiveData for the UI. Each read
 * of item text, description, selection, action text or toolbar data goes through
 * GEMSdkCall.execute to query GEMGpxTracksView by index. loadGpxTracksList runs at construction
 * and rebuilds the whole list. loadItem and loadGpxTracksItemsSelection then refresh entries in
 * place. Toolbar images mix native-rendered select/deselect-all bitmaps, cached in base class
 * fields, with app drawables.
 */
package com.lorvonex.androidsphere.gpx

import android.graphics.Bitmap
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.MutableLiveData
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListEditButtonsViewModel
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.utils.AppUtils

class GpxTracksViewModel(val viewId: Long) : ListEditButtonsViewModel() {
    var areItemsSelectable = false
    var hasDeleteAction = false
    var hasRenameAction = false
    var hasShareAction = false
    var deleteText = ""
    var renameText = ""
    var shareText = ""
    /**
     * Pixel size from a dimension resource, truncated to Int, and used as both width and height of
     * the native-rendered toolbar images.
     */
    private val toolbarIconSize = GEMApplication.appResources.getDimension(R.dimen.small_icon_size).toInt()
    /**
     * Lazy because gpxTracksList is declared below. The first access happens in loadGpxTracksList
     * after the list is filled. The LiveData holds that same list instance, so in-place edits
     * change what observers read without emitting a new value.
     */
    val gpxTracksListMLD: MutableLiveData<List<GpxTracksListItem>> by lazy {
        MutableLiveData(gpxTracksList)
    }
    /**
     * One list instance is kept for the view model's life: it is cleared and refilled, never
     * replaced.
     */
    var gpxTracksList = mutableListOf<GpxTracksListItem>()

    init {
        loadGpxTracksList()
    }

    override fun getButtonsCount(): Int {
        return GEMGpxTracksView.getEditButtonsCount(viewId)
    }

    override fun getEditButtonType(index: Int): Int {
        return GEMGpxTracksView.getEditButtonType(viewId, index)
    }

    override fun loadBitmaps() {
        // Each bitmap is built only while its field is still null, so repeated toolbar loads reuse
        // it.
        if (selectAllBmp == null) {
            selectAllBmp =
                AppUtils.createBitmap(
                    GEMGpxTracksView.getEditButtonImage(
                        viewId = viewId,
                        ListView.TEditButtonType.ESelectAll.ordinal,
                        toolbarIconSize
                    ), toolbarIconSize, toolbarIconSize
                )
        }
        if (deselectAllBmp == null) {
            deselectAllBmp =
                AppUtils.createBitmap(
                    GEMGpxTracksView.getEditButtonImage(
                        viewId = viewId,
                        ListView.TEditButtonType.EDeselectAll.ordinal,
                        toolbarIconSize
                    ), toolbarIconSize, toolbarIconSize
                )
        }
        if (searchBarHint.isEmpty()) {
            // A null hint is stored as "", so the hint is queried again on the next call.
            searchBarHint = GEMGpxTracksView.getFilterHint(viewId) ?: ""
        }
    }

    fun loadGpxTracksList() {
        // Cleared before the SDK call, so the list is empty until the block adds the new items.
        gpxTracksList.clear()
        GEMSdkCall.execute {
            // The three action texts are fetched together, keyed only on deleteText. If delete
            // text comes back null or empty, all three are re-read on the next load.
            if (deleteText.isEmpty()) {
                deleteText =
                    GEMGpxTracksView.getActionText(viewId, ListView.TActionType.EATDelete.ordinal)
                        ?: ""
                renameText =
                    GEMGpxTracksView.getActionText(viewId, ListView.TActionType.EATRename.ordinal)
                        ?: ""
                shareText =
                    GEMGpxTracksView.getActionText(viewId, ListView.TActionType.EATShare.ordinal)
                        ?: ""
            }
            // Items are read by position 0 until count, so list index i always matches native
            // index i.
            for (i in 0 until GEMGpxTracksView.getItemsCount(viewId)) {
                gpxTracksList.add(
                    GpxTracksListItem(
                        GEMGpxTracksView.getItemText(viewId, i),
                        GEMGpxTracksView.getItemDescription(viewId, i),
                        GEMGpxTracksView.isItemSelected(viewId, i)
                    )
                )
            }
        }
        // The LiveData value setter must run on the main thread, so this method has to be called
        // from it.
        gpxTracksListMLD.value = gpxTracksList
    }

    /**
     * index must lie within the current list; the item at that position is overwritten field by
     * field.
     */
    fun loadItem(index: Int) {
        GEMSdkCall.execute {
            with(gpxTracksList[index]) {
                this?.text = GEMGpxTracksView.getItemText(viewId, index)
                this?.description = GEMGpxTracksView.getItemDescription(viewId, index)
                this?.isSelected = GEMGpxTracksView.isItemSelected(viewId, index)
            }
        }
    }

    /**
     * Only selection flags are refreshed, for as many indexes as the current list holds.
     */
    fun loadGpxTracksItemsSelection() {
        GEMSdkCall.execute {
            for (i in 0 until gpxTracksList.count()) {
                gpxTracksList[i]?.isSelected = GEMGpxTracksView.isItemSelected(viewId, i)
            }
        }
    }

    /**
     * Results for one item go into shared fields, so each call replaces the previous item's flags.
     */
    fun loadActions(index: Int) {
        GEMSdkCall.execute {
            hasDeleteAction =
                GEMGpxTracksView.itemHasAction(viewId, index, ListView.TActionType.EATDelete.ordinal)
            hasRenameAction =
                GEMGpxTracksView.itemHasAction(viewId, index, ListView.TActionType.EATRename.ordinal)
            hasShareAction =
                GEMGpxTracksView.itemHasAction(viewId, index, ListView.TActionType.EATShare.ordinal)
        }
    }

    fun loadToolbar() =
        GEMSdkCall.execute { getToolbarButtons() }

    /**
     * Example: buttons [EPen, ESelectAll, EDone] give [edit icon, selectAllBmp, done icon]. A type
     * not matched below leaves its slot null.
     */
    override fun getToolbarButtons() {
        loadBitmaps()
        val buttonsCount = getButtonsCount()
        // A negative count leaves toolbarButtonsList unchanged.
        if (buttonsCount >= 0) {
            // One empty slot per button, filled in below by button type
            val list = ArrayList<Bitmap?>(buttonsCount)
            for (i in 0 until buttonsCount) {
                list.add(null)
            }
            toolbarButtonsList = list
            for (i in 0 until buttonsCount) {
                when (getEditButtonType(i)) {
                    ListView.TEditButtonType.EPen.ordinal -> {
                        toolbarButtonsList[i] = AppCompatResources.getDrawable(
                            GEMApplication.applicationContext,
                            R.drawable.ic_mode_edit_white
                        )?.toBitmap()
                    }
                    ListView.TEditButtonType.EDelete.ordinal -> {
                        toolbarButtonsList[i] = AppCompatResources.getDrawable(
                            GEMApplication.applicationContext,
                            R.drawable.ic_trash_white
                        )?.toBitmap()
                    }
                    ListView.TEditButtonType.EDone.ordinal -> {
                        toolbarButtonsList[i] = AppCompatResources.getDrawable(
                            GEMApplication.applicationContext,
                            R.drawable.ic_done_white
                        )?.toBitmap()
                    }
                    ListView.TEditButtonType.ESelectAll.ordinal -> {
                        // Bitmap cached by the loadBitmaps call at the top of this method.
                        toolbarButtonsList[i] = selectAllBmp
                    }
                    ListView.TEditButtonType.EDeselectAll.ordinal -> {
                        toolbarButtonsList[i] = deselectAllBmp
                    }
                }
            }
        }
    }
}
